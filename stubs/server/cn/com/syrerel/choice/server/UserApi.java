/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): what a user does and
 * owns - profile updates, collects, likes, comments, subscriptions, product lists, messages,
 * scores and tasks, activity sign-ups, counters.
 */
package cn.com.syrerel.choice.server;

import cn.com.syrerel.choice.server.ChoiceServer.Req;
import cn.com.syrerel.choice.server.ChoiceServer.Res;
import cn.com.syrerel.choice.server.Store.AssistMsg;
import cn.com.syrerel.choice.server.Store.Comment;
import cn.com.syrerel.choice.server.Store.Inventory;
import cn.com.syrerel.choice.server.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cn.com.syrerel.choice.server.ChoiceServer.obj;
import static cn.com.syrerel.choice.server.Store.n;
import static cn.com.syrerel.choice.server.Store.s;

/**
 * Registers request handlers that read and change per-user state kept in the shared Store: profile
 * fields, collects and up/down votes keyed as "type:id", comments numbered by floor,
 * subscriptions, product lists, activity sign-ups, messages, task scores and hit counters. Most
 * handlers that need a user return the status -1 login object when the request resolves to none.
 * Several list handlers walk the stored entries from last added to first and pass the result to
 * ContentApi.paged. A comment that replies to another user's floor adds an assistant message to
 * that user's list, which the message list and count handlers then read. Task progress is a
 * four-slot long array per user and task (day, today's times, streak days, finished), read by the
 * task index handler and changed by updateTask, both against Store.today.
 */
class UserApi {

    private static final String APP = "/app/";
    private static final String X = "/x/choice-choice/app/";
    private static final JsonObject NOT_LOGGED_IN = obj("status", -1, "msg", "请先登录");

    static void routes(ChoiceServer s, Store st) {
        // profile
        s.on(APP + "addUser.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            if (u.appUser) {
                return obj("status", 1, "msg", "用户已存在");
            }
            u.appUser = true;
            if (u.nickName.isEmpty() && !r.p("nickName").isEmpty()) {
                u.nickName = r.p("nickName");
            }
            return obj("status", 0, "msg", "添加成功");
        });
        s.on(APP + "reportStartUp.jsp", r -> {
            st.startups.add(r.p("token"));
            return obj("status", 0);
        });
        s.on(APP + "syncNickName.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            String name = r.p("nickName");
            if (name.isEmpty() || name.length() > 20) {
                return obj("status", 1, "msg", "昵称应为1-20个字");
            }
            for (User other : st.users.values()) {
                if (other != u && name.equals(other.nickName)) {
                    return obj("status", 2, "msg", "昵称已被使用");
                }
            }
            u.nickName = name;
            return obj("status", 0, "msg", "修改成功");
        });
        s.on(APP + "account/uploadAccountInfo.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            if (r.params.containsKey("sex")) {
                if (!r.p("sex").matches("[12]")) {
                    return obj("status", 1, "msg", "性别不正确");
                }
                u.sex = Integer.parseInt(r.p("sex"));
            }
            if (r.params.containsKey("city")) {
                u.city = r.p("city");
            }
            if (r.params.containsKey("birthday")) {
                try {
                    LocalDate.parse(r.p("birthday"));
                } catch (Exception e) {
                    return obj("status", 1, "msg", "生日格式不正确");
                }
                u.birthday = r.p("birthday");
            }
            return obj("status", 0, "msg", "保存成功");
        });

        // collects and likes
        s.on(APP + "collect.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            int type = r.i("type", 1);
            String id = r.p("ID");
            if (!exists(st, type, id)) {
                return obj("status", -1, "msg", "内容不存在");
            }
            LinkedHashMap<String, Long> mine = st.collects.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            String key = type + ":" + id;
            if (r.i("sp", 1) == 1) {
                if (mine.containsKey(key)) {
                    return obj("status", 1, "msg", "已收藏过了");
                }
                mine.put(key, System.currentTimeMillis());
                return obj("status", 0, "msg", "收藏成功");
            }
            if (mine.remove(key) == null) {
                return obj("status", 1, "msg", "还没有收藏");
            }
            return obj("status", 0, "msg", "取消收藏成功");
        });
        s.on(X + "isCollected.jsp", r -> {
            int type = r.i("type", 1);
            String id = r.p("ID");
            if (!exists(st, type, id)) {
                return obj("status", -1, "msg", "内容不存在");
            }
            return obj("status", 0, "hasCollected", st.collected(r.user(), type, id) ? 1 : 0,
                    "collectCount", st.collectCount(type, id),
                    "commentCount", st.commentCount(type == 1 ? "article" : "activity", id));
        });
        s.on(APP + "support.jsp", r -> {
            String key = r.i("type", 1) + ":" + r.p("ID");
            if (!exists(st, r.i("type", 1), r.p("ID"))) {
                return obj("status", -1, "msg", "内容不存在");
            }
            int sp = r.i("sp", 1);
            if (sp != 1 && sp != 2) {
                return obj("status", -1, "msg", "参数错误");
            }
            Map<String, Integer> votes = st.supports.computeIfAbsent(key, k -> new HashMap<>());
            String voter = voter(r);
            // The same button again takes the vote back; the other one replaces it.
            if (Integer.valueOf(sp).equals(votes.get(voter))) {
                votes.remove(voter);
            } else {
                votes.put(voter, sp);
            }
            return obj("status", 0, "msg", "操作成功");
        });
        s.on(X + "supportState.jsp", r -> {
            int type = r.i("type", 1);
            JsonObject a = type == 1 ? st.article(r.i("ID", -1)) : st.activity(r.p("ID"));
            if (a == null) {
                return obj("status", -1, "msg", "内容不存在");
            }
            Map<String, Integer> votes = st.supports.getOrDefault(type + ":" + r.p("ID"), new HashMap<>());
            int up = n(a, "supportCount");
            int down = n(a, "opposeCount");
            for (int v : votes.values()) {
                if (v == 1) {
                    up++;
                } else {
                    down++;
                }
            }
            Integer mine = votes.get(voter(r));
            return obj("status", 0, "supportCount", String.valueOf(up), "opposeCount", String.valueOf(down),
                    "state", mine == null ? 0 : mine);
        });

        // comments
        s.on("/action/comment/create_utf8.jsp", r -> comment(st, r));
        s.on("/action/comment/support_json.jsp", r -> {
            Comment c = commentById(st, r.i("cid", -1));
            if (c == null) {
                return obj("status", -2, "msg", "评论不存在");
            }
            User u = r.user();
            String voter = u != null ? "user:" + u.id : "ip:" + r.remote;
            if (!c.supporters.add(voter)) {
                return obj("status", -1, "msg", "您已对该评论点赞，不可重复点赞");
            }
            return obj("status", 0, "supportCount", c.supporters.size());
        });

        // subscriptions
        s.on(APP + "subscribeSpecial.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            int id = r.i("secondarySpecialID", -1);
            if (st.secondary(id) == null) {
                return obj("status", -1, "msg", "专题不存在");
            }
            LinkedHashMap<Integer, Long> subs = st.subscriptions.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
            if (subs.remove(id) != null) {
                return obj("status", 0, "msg", "已取消订阅");
            }
            subs.put(id, System.currentTimeMillis());
            return obj("status", 0, "msg", "已成功订阅");
        });
        s.on(X + "isSpecialSubscribed.jsp", r -> {
            User u = r.user();
            boolean subscribed = u != null && st.subscriptionsOf(u.id).contains(r.i("secondarySpecialID", -1));
            return obj("status", 0, "hasSubscribed", subscribed ? "1" : "0");
        });
        s.on(X + "subscribedSpecialList.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            List<JsonObject> items = new ArrayList<>();
            List<Integer> ids = st.subscriptionsOf(u.id);
            for (int i = ids.size() - 1; i >= 0; i--) {
                JsonObject sec = st.secondaryJson(st.secondary(ids.get(i)));
                items.add(obj("specialID", ids.get(i), "secondarySpecialID", ids.get(i),
                        "specialName", sec.get("secondarySpecialName"), "imageUrl", sec.get("imageUrl"),
                        "articleCount", sec.get("articleCount"), "followCount", sec.get("followCount")));
            }
            return ContentApi.paged(r, items);
        });
        s.on(X + "subscribedArticleList.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            st.subscriptionsViewed.put(u.id, st.today);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : subscribedArticles(st, u)) {
                JsonObject item = st.articleItem(a, u);
                item.add("specialName", item.get("secondarySpecialName"));
                items.add(item);
            }
            return ContentApi.paged(r, items);
        });
        s.on(X + "newArticleCount.jsp", r -> {
            User u = r.user();
            return u == null ? NOT_LOGGED_IN : obj("status", 0, "count", newSubscribed(st, u));
        });
        s.on(X + "myCollection.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            List<JsonObject> items = new ArrayList<>();
            List<String> keys = st.collectsOf(u.id);
            for (int i = keys.size() - 1; i >= 0; i--) {
                String[] k = keys.get(i).split(":", 2);
                if (r.i("type", 0) == 0 && k[0].equals("1")) {
                    items.add(st.articleItem(st.article(Integer.parseInt(k[1])), u));
                } else if (r.i("type", 0) == 1 && k[0].equals("2")) {
                    items.add(st.activityItem(st.activity(k[1]), u));
                }
            }
            return ContentApi.paged(r, items);
        });

        // product lists
        s.on(X + "inventory/inventoryList.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            List<JsonObject> items = new ArrayList<>();
            for (Inventory inv : st.lists(u.id)) {
                JsonArray images = new JsonArray();
                for (int pid : inv.products.subList(0, Math.min(4, inv.products.size()))) {
                    images.add(s(st.product(pid), "productImageUrl"));
                }
                items.add(obj("listID", inv.listID, "listTitle", inv.title, "listDesc", inv.desc,
                        "num", inv.products.size(), "listImageUrls", images));
            }
            if (r.i("isAll", 0) == 1) {
                return obj("status", 0, "pageNo", 1, "total", items.size(), "data", items);
            }
            return ContentApi.paged(r, items);
        });
        s.on(X + "inventory/productList.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            Inventory inv = st.list(u, r.i("listID", -1));
            if (inv == null) {
                return obj("status", -1, "msg", "清单不存在");
            }
            List<JsonObject> items = new ArrayList<>();
            for (int i = inv.products.size() - 1; i >= 0; i--) {
                items.add(st.productJson(st.product(inv.products.get(i)), u));
            }
            return ContentApi.paged(r, items, "msg", "", "shareImageUrl",
                    items.isEmpty() ? "" : items.get(0).get("productImageUrl").getAsString());
        });
        s.on(APP + "inventory/inventoryEdit.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            String title = r.p("listTitle");
            if (title.isEmpty()) {
                return obj("status", 1, "msg", "清单名称不能为空");
            }
            Inventory inv = r.params.containsKey("listID") ? st.list(u, r.i("listID", -1)) : null;
            if (r.params.containsKey("listID") && inv == null) {
                return obj("status", -1, "msg", "清单不存在");
            }
            for (Inventory other : st.lists(u.id)) {
                if (other != inv && other.title.equals(title)) {
                    return obj("status", 2, "msg", "清单名称已存在");
                }
            }
            boolean created = inv == null;
            if (created) {
                inv = new Inventory();
                inv.listID = st.nextListId++;
                st.lists(u.id).add(inv);
            }
            inv.title = title;
            inv.desc = r.p("listDesc");
            return obj("status", 0, "msg", created ? "创建成功" : "更新成功", "listID", inv.listID);
        });
        s.on(APP + "inventory/growGrass.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            int pid = r.i("productID", -1);
            if (st.product(pid) == null) {
                return obj("status", -1, "msg", "单品不存在");
            }
            int type = r.i("type", 1);
            if (type == 2) {
                // 除草: out of every list
                for (Inventory inv : st.lists(u.id)) {
                    inv.products.remove(Integer.valueOf(pid));
                }
                return obj("status", 0, "msg", "已除草");
            }
            Inventory to = r.params.containsKey("listID") ? st.list(u, r.i("listID", -1)) : st.lists(u.id).get(0);
            if (to == null) {
                return obj("status", -1, "msg", "清单不存在");
            }
            if (type == 3) {
                Inventory from = st.list(u, r.i("oldListID", -1));
                if (from == null || !from.products.remove(Integer.valueOf(pid))) {
                    return obj("status", -1, "msg", "原清单里没有这个单品");
                }
            } else if (to.products.contains(pid)) {
                return obj("status", 1, "msg", "已在清单中");
            }
            if (!to.products.contains(pid)) {
                to.products.add(pid);
            }
            return obj("status", 0, "msg", type == 3 ? "移动成功" : "种草成功");
        });
        s.on(APP + "inventory/batchDelete.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            Inventory inv = st.list(u, r.i("listID", -1));
            if (inv == null) {
                return obj("status", -1, "msg", "清单不存在");
            }
            for (int pid : ids(r.p("productIDs"))) {
                inv.products.remove(Integer.valueOf(pid));
            }
            // Deleting a list takes its products with it; the default list itself stays.
            if (st.lists(u.id).indexOf(inv) > 0) {
                st.lists(u.id).remove(inv);
            }
            return obj("status", 0, "msg", "删除成功");
        });
        s.on(APP + "inventory/batchMove.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            Inventory from = st.list(u, r.i("listID", -1));
            Inventory to = st.list(u, r.i("goalListID", -1));
            if (from == null || to == null) {
                return obj("status", -1, "msg", "清单不存在");
            }
            for (int pid : ids(r.p("productIDs"))) {
                if (from.products.remove(Integer.valueOf(pid)) && !to.products.contains(pid)) {
                    to.products.add(pid);
                }
            }
            // The app moves a list's products out when it deletes that list.
            if (from != to && st.lists(u.id).indexOf(from) > 0) {
                st.lists(u.id).remove(from);
            }
            return obj("status", 0, "msg", "移动成功");
        });

        // activities
        s.on(APP + "activity/activityApply.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            JsonObject a = st.activity(r.p("activityID"));
            String bad = applyProblem(st, a, u);
            if (bad != null) {
                return obj("status", -1, "msg", bad);
            }
            if (full(st, a)) {
                return obj("status", 1, "msg", "名额已满");
            }
            JsonArray form = a.has("form") ? a.getAsJsonArray("form") : new JsonArray();
            if (form.size() == 0) {
                st.signups.computeIfAbsent(s(a, "activityID"), k -> new LinkedHashMap<>()).put(u.id, new HashMap<>());
            }
            // With a form the sign-up is stored when the form comes back (activityCollectInformation).
            return obj("status", 0, "title", s(a, "applyTitle"), "message", s(a, "applyMessage"), "data", form);
        });
        s.on(APP + "activity/activityCollectInformation.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            JsonObject a = st.activity(r.p("activityID"));
            String bad = applyProblem(st, a, u);
            if (bad != null) {
                return obj("status", 2, "msg", bad);
            }
            if (full(st, a)) {
                return obj("status", 1, "msg", "名额已满");
            }
            Map<String, String> answers = new LinkedHashMap<>();
            for (JsonElement e : a.has("form") ? a.getAsJsonArray("form") : new JsonArray()) {
                String param = s(e.getAsJsonObject(), "params");
                String value = r.p(param);
                if (value.isEmpty()) {
                    return obj("status", 3, "msg", "请填写" + s(e.getAsJsonObject(), "name"));
                }
                if (value.length() > n(e.getAsJsonObject(), "length")
                        || ("phone".equals(param) && !value.matches("1\\d{10}"))
                        || ("age".equals(param) && !value.matches("\\d{1,3}"))
                        || ("sex".equals(param) && !value.matches("[12]"))) {
                    return obj("status", 3, "msg", s(e.getAsJsonObject(), "name") + "格式不正确");
                }
                answers.put(param, value);
            }
            st.signups.computeIfAbsent(s(a, "activityID"), k -> new LinkedHashMap<>()).put(u.id, answers);
            return obj("status", 0, "msg", "报名成功");
        });

        // messages
        s.on("/s/choice/my/getSysMessage.xsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject m : st.sysMessages) {
                items.add(obj("title", s(m, "title"), "messageContent", s(m, "messageContent"),
                        "time", String.valueOf(m.get("time").getAsLong()), "imageUrl", s(m, "imageUrl"),
                        "url", s(m, "url"), "linkType", n(m, "linkType"), "contentId", s(m, "contentId"),
                        "activityType", s(m, "activityType")));
            }
            return ContentApi.paged(r, items);
        });
        s.on("/intf/sysnotice.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            if ("readAll".equals(r.p("act"))) {
                for (int i = 0; i < st.sysMessages.size(); i++) {
                    st.sysRead.computeIfAbsent(u.id, k -> new HashSet<>()).add(i);
                }
            }
            return obj("status", 0);
        });
        s.on(X + "account/interactionMessageList.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            // Page 1 holds the newest messages; each page is in time order.
            List<AssistMsg> all = st.messagesOf(u.id);
            List<JsonObject> newest = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0; i--) {
                AssistMsg m = all.get(i);
                newest.add(obj("type", m.type, "msgType", m.msgType, "message", m.message, "imageUrl", m.imageUrl,
                        "time", m.time, "link", m.link));
            }
            JsonObject o = ContentApi.paged(r, newest);
            JsonArray page = o.getAsJsonArray("data");
            JsonArray ordered = new JsonArray();
            for (int i = page.size() - 1; i >= 0; i--) {
                ordered.add(page.get(i));
            }
            o.add("data", ordered);
            return o;
        });
        s.on(APP + "account/readMessage.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            for (AssistMsg m : st.messagesOf(u.id)) {
                m.read = true;
            }
            return obj("status", 0);
        });
        s.on(APP + "account/sendMessage.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            int msgType = r.i("msgType", 1);
            if (msgType == 1 ? r.p("message").isEmpty() : r.p("imageURL").isEmpty()) {
                return obj("status", 1, "msg", "消息不能为空");
            }
            AssistMsg m = new AssistMsg();
            m.type = 2;
            m.msgType = msgType;
            m.message = r.p("message");
            m.imageUrl = r.p("imageURL");
            m.time = System.currentTimeMillis();
            m.read = true;
            st.messagesOf(u.id).add(m);
            return obj("status", 0, "msg", "发送成功");
        });
        s.on("/s/choice/my/getMsgCount.xsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            int unread = 0;
            for (AssistMsg m : st.messagesOf(u.id)) {
                if (!m.read) {
                    unread++;
                }
            }
            int sys = st.sysMessages.size() - st.sysRead.getOrDefault(u.id, new HashSet<>()).size();
            return obj("status", 0, "subCount", newSubscribed(st, u), "msgTotal", unread, "sysTotal", sys);
        });

        // scores and tasks
        s.on("/syrerel/choice/duiba/index.jsp", r -> {
            User u = r.user();
            JsonArray tasks = new JsonArray();
            for (JsonObject t : st.tasks) {
                long[] state = u == null ? new long[4] : taskState(st, u, n(t, "taskId"));
                boolean today = state[0] == st.today.toEpochDay();
                int type = n(t, "taskType");
                int todayTimes = today ? (int) state[1] : 0;
                boolean finished = type == 2 ? state[3] == 1 : today && todayTimes >= n(t, "dailyLimit");
                // keepDays is the progress toward maxSchedule: days in a row for streaks, today's
                // times for daily tasks, 1 once a novice task is done.
                tasks.add(obj("taskId", n(t, "taskId"), "taskName", s(t, "taskName"), "taskScore", n(t, "taskScore"),
                        "taskType", type, "isFinished", finished ? 1 : 0, "isToday", today ? 1 : 0,
                        "keepDays", type == 3 ? (int) state[2] : type == 1 ? todayTimes : finished ? 1 : 0,
                        "maxSchedule", n(t, "maxSchedule"), "todayTimes", todayTimes,
                        "dailyLimit", n(t, "dailyLimit")));
            }
            String shop = "https://mdata.portal.example/syrerel/choice/duiba/shop.jsp"
                    + (u == null ? "" : "?uid=" + u.id);
            return obj("status", 0, "url", shop, "score", u == null ? 0 : u.score, "taskList", tasks);
        });
        s.on("/syrerel/choice/duiba/updateTask.jsp", r -> {
            User u = r.user();
            if (u == null) {
                return NOT_LOGGED_IN;
            }
            JsonObject t = Store.find(st.tasks, "taskId", r.p("taskId"));
            if (t == null) {
                return obj("status", -1, "msg", "任务不存在");
            }
            return updateTask(st, u, t);
        });

        // counters and ad pings
        s.on("/count/app_counter.jsp", r -> count(st, "channel=" + r.p("channel")));
        s.onPrefix("/ad/", r -> count(st, r.path + "?id=" + r.p("id")));
    }

    private static Object count(Store st, String key) {
        st.counters.merge(key, 1, Integer::sum);
        return Res.html("ok");
    }

    private static boolean exists(Store st, int type, String id) {
        try {
            return type == 1 ? st.article(Integer.parseInt(id)) != null : st.activity(id) != null;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Likes go by device; without a device id, by user or address. */
    private static String voter(Req r) {
        if (!r.p("deviceID").isEmpty()) {
            return "device:" + r.p("deviceID");
        }
        User u = r.user();
        return u != null ? "user:" + u.id : "ip:" + r.remote;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String x : csv.split(",")) {
            try {
                out.add(Integer.parseInt(x.trim()));
            } catch (NumberFormatException ignored) {
                // skip blanks
            }
        }
        return out;
    }

    static Comment commentById(Store st, int cid) {
        for (List<Comment> list : st.comments.values()) {
            for (Comment c : list) {
                if (c.cid == cid) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * The target comes from the url field (".../article/ID.html" or ".../activity/ID.html"): the
     * id field is missing from some callers. Images come as picUrl, or under the empty key.
     */
    private static Object comment(Store st, Req r) {
        User u = r.user();
        if (u == null) {
            return obj("resultCode", 0, "resultMsg", "请先登录");
        }
        String url = r.p("url");
        String kind = url.contains("/activity/") ? "activity" : "article";
        String id = url.substring(url.lastIndexOf('/') + 1).replace(".html", "");
        if (!exists(st, kind.equals("article") ? 1 : 2, id)) {
            return obj("resultCode", 0, "resultMsg", "内容不存在");
        }
        String images = r.params.containsKey("picUrl") ? r.p("picUrl") : r.p("");
        if (r.p("content").isEmpty() && !images.startsWith("http")) {
            return obj("resultCode", 0, "resultMsg", "评论内容不能为空");
        }
        List<Comment> list = st.comments.computeIfAbsent(kind + ":" + id, k -> new ArrayList<>());
        Comment c = new Comment();
        c.cid = st.nextCid++;
        c.floor = list.size() + 1;
        c.userId = u.id;
        c.nickName = u.nickName.isEmpty() ? "网友" + u.id : u.nickName;
        c.content = r.p("content");
        c.time = System.currentTimeMillis();
        c.replyFloor = r.i("replyFloor2", 0);
        for (String img : images.split(";")) {
            if (img.startsWith("http")) {
                c.images.add(img);
            }
        }
        list.add(c);
        if (c.replyFloor > 0 && c.replyFloor <= list.size()) {
            Comment to = list.get(c.replyFloor - 1);
            if (!to.userId.equals(u.id)) {
                // The replied-to user hears of it from the assistant.
                JsonObject target = kind.equals("article") ? st.article(Integer.parseInt(id)) : st.activity(id);
                AssistMsg m = new AssistMsg();
                m.type = 1;
                m.msgType = 1;
                m.message = c.nickName + " 回复了你：" + c.content;
                m.time = c.time;
                m.link = obj("linkTitle", kind.equals("article") ? s(target, "title") : s(target, "activityName"),
                        "url", kind.equals("article") ? "pcladybrowser://commonWebView/0/" + id
                                : "pcladybrowser://commonWebView/" + linkType(target) + "/" + id,
                        "contentId", Integer.parseInt(id));
                st.messagesOf(to.userId).add(m);
            }
        }
        return obj("resultCode", 1, "resultMsg", "发表成功", "cid", c.cid, "floor", c.floor);
    }

    /** The commonWebView type of an activity (vote 2, topic 3, others their own type). */
    static int linkType(JsonObject activity) {
        int type = Integer.parseInt(s(activity, "activityType"));
        return type == 1 ? 2 : type == 2 ? 3 : type;
    }

    private static List<JsonObject> subscribedArticles(Store st, User u) {
        List<Integer> subs = st.subscriptionsOf(u.id);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : ContentApi.newestFirst(st)) {
            if (subs.contains(n(a, "secondarySpecialID"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** Today's articles in subscribed specials, until the update list is opened today. */
    private static int newSubscribed(Store st, User u) {
        if (st.today.equals(st.subscriptionsViewed.get(u.id))) {
            return 0;
        }
        int count = 0;
        for (JsonObject a : subscribedArticles(st, u)) {
            if (s(a, "dateStr").equals(st.dateOf(0))) {
                count++;
            }
        }
        return count;
    }

    private static String applyProblem(Store st, JsonObject a, User u) {
        if (a == null) {
            return "活动不存在";
        }
        int status = st.activityStatus(a);
        if (status == 1) {
            return "活动尚未开始";
        }
        if (status == 3) {
            return "活动已结束";
        }
        if (st.signups.getOrDefault(s(a, "activityID"), new LinkedHashMap<>()).containsKey(u.id)) {
            return "您已报名";
        }
        return null;
    }

    private static boolean full(Store st, JsonObject a) {
        return a.has("maxCount") && st.signupCount(s(a, "activityID")) >= n(a, "maxCount");
    }

    /** {day, todayTimes, keepDays, finished} of a user's task. */
    static long[] taskState(Store st, User u, int taskId) {
        return st.taskState.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(taskId, k -> new long[4]);
    }

    /** Daily tasks pay up to dailyLimit times a day, once-only tasks once, streaks at maxSchedule days. */
    private static JsonObject updateTask(Store st, User u, JsonObject t) {
        long[] state = taskState(st, u, n(t, "taskId"));
        long today = st.today.toEpochDay();
        int type = n(t, "taskType");
        int add = 0;
        boolean finished;
        if (type == 2) {
            if (state[3] == 0) {
                state[3] = 1;
                add = n(t, "taskScore");
            }
            state[0] = today;
            finished = true;
        } else if (type == 3) {
            if (state[0] != today) {
                state[2] = state[0] == today - 1 ? state[2] + 1 : 1;
                state[0] = today;
                state[1] = 1;
                if (state[2] >= n(t, "maxSchedule")) {
                    add = n(t, "taskScore");
                    state[2] = 0;
                }
            }
            finished = true;
        } else {
            if (state[0] != today) {
                state[0] = today;
                state[1] = 0;
            }
            if (state[1] < n(t, "dailyLimit")) {
                state[1]++;
                add = n(t, "taskScore");
            }
            finished = state[1] >= n(t, "dailyLimit");
        }
        u.score += add;
        return obj("status", 0, "addScore", add, "isFinished", finished ? 1 : 0, "score", u.score);
    }
}
