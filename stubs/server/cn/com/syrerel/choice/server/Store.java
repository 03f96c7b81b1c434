/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): the data loaded from
 * choice-data.json and all state made by requests, kept in memory. Tests read it through
 * ChoiceServer.state().
 */
package cn.com.syrerel.choice.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static cn.com.syrerel.choice.server.ChoiceServer.obj;

public class Store {

    static final String SESSION_COOKIE = "common_session_id";
    static final String IMAGE_CAPTCHA_COOKIE = "captcha_key";
    static final String TAP_CAPTCHA_COOKIE = "pointCaptcha";
    static final long DAY = 24L * 3600 * 1000;

    public static class User {
        public String id;
        public String username = "";
        public String password;          // null: signed up by SMS and never set one
        public String phone = "";
        public String email = "";
        public String nickName = "";
        public int sex;                  // 0 unknown, 1 male, 2 female
        public String birthday = "";
        public String city = "";
        public String signature = "";
        public int score;
        public byte[] avatar;
        public boolean appUser;          // addUser.jsp has seen this account
    }

    public static class Comment {
        public int cid;
        public int floor;
        public String userId;
        public String nickName;
        public String content;
        public List<String> images = new ArrayList<>();
        public long time;
        public int replyFloor;           // 0 when not a reply
        public Set<String> supporters = new HashSet<>();
    }

    public static class Inventory {
        public int listID;
        public String title;
        public String desc;
        public List<Integer> products = new ArrayList<>();
    }

    public static class AssistMsg {
        public int type;                 // 1 from the assistant, 2 sent by the user
        public int msgType;              // 1 text, 2 image
        public String message;
        public String imageUrl = "";
        public long time;
        public boolean read;
        public JsonObject link;          // {linkTitle, url, contentId} or null
    }

    /** A tap captcha: six digits in six zones; the answer is three zones in order. */
    static class TapCaptcha {
        int[] symbols = new int[6];
        int[] zones = new int[3];
        boolean verified;
        int tries;

        /** The points a correct answer posts, e.g. "192,37,38,37,115,111". */
        String points() {
            StringBuilder sb = new StringBuilder();
            for (int z : zones) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(ZONE_X[z % 3]).append(',').append(ZONE_Y[z / 3]);
            }
            return sb.toString();
        }
    }

    /** Centres of the six zones in the 212x138 captcha image (three columns, two rows). */
    static final int[] ZONE_X = {38, 115, 192};
    static final int[] ZONE_Y = {37, 111};

    final JsonObject data;
    final LocalDate today = LocalDate.now();
    final SecureRandom random = new SecureRandom();

    // data, in file order
    final List<JsonObject> articles = new ArrayList<>();
    final List<JsonObject> authors = new ArrayList<>();
    final List<JsonObject> specials = new ArrayList<>();
    final List<JsonObject> secondaries = new ArrayList<>();
    final List<JsonObject> products = new ArrayList<>();
    final List<JsonObject> activities = new ArrayList<>();
    final List<JsonObject> quotes = new ArrayList<>();
    final List<JsonObject> tasks = new ArrayList<>();
    final List<JsonObject> sysMessages = new ArrayList<>();
    final Map<Integer, JsonObject> tags = new LinkedHashMap<>();

    // state
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();            // session -> userId
    final Map<String, Long> sessionExpiry = new HashMap<>();
    final Map<String, String> openBindings = new HashMap<>();        // "type:openId" -> userId
    final Map<String, Integer> loginFailures = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();          // mobile -> last code sent
    final Map<String, String> smsTokens = new HashMap<>();           // token -> mobile
    final Map<String, String> imageCaptchas = new HashMap<>();   // cookie value -> text
    final Map<String, TapCaptcha> tapCaptchas = new HashMap<>();
    String lastImageCaptcha;
    String lastTapCaptcha;
    /** userId -> "type:ID" (1 article, 2 activity) -> time collected. */
    final Map<String, LinkedHashMap<String, Long>> collects = new HashMap<>();
    /** "type:ID" -> voter (deviceID) -> 1 up / 2 down. */
    final Map<String, Map<String, Integer>> supports = new HashMap<>();
    /** "article:ID" / "activity:ID" -> comments in posting order. */
    final Map<String, List<Comment>> comments = new HashMap<>();
    /** userId -> secondarySpecialID -> time subscribed. */
    final Map<String, LinkedHashMap<Integer, Long>> subscriptions = new HashMap<>();
    final Map<String, LocalDate> subscriptionsViewed = new HashMap<>();
    /** userId -> product lists; the first one is the default list. */
    final Map<String, List<Inventory>> inventories = new HashMap<>();
    final Map<String, List<AssistMsg>> assistantMessages = new HashMap<>();
    final Map<String, Set<Integer>> sysRead = new HashMap<>();
    /** userId -> taskId -> {day, todayTimes, keepDays, finished}. */
    final Map<String, Map<Integer, long[]>> taskState = new HashMap<>();
    /** activityID -> userId -> form answers. */
    final Map<String, LinkedHashMap<String, Map<String, String>>> signups = new HashMap<>();
    /** activityID -> voter -> optionID. */
    final Map<String, Map<String, Integer>> votes = new HashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Counter pings and ad impressions/clicks: "path?query" -> hits. */
    final Map<String, Integer> counters = new LinkedHashMap<>();
    final List<String> startups = new ArrayList<>();
    int nextUserId = 10003;
    int nextCid = 1;
    int nextListId = 5001;

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/choice-data.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("choice-data.json not on the class path", e);
        }
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("dateStr", dateOf(a.get("date").getAsInt()));
            articles.add(a);
        }
        addAll(authors, "authors");
        for (JsonElement e : data.getAsJsonArray("specials")) {
            JsonObject s = e.getAsJsonObject();
            specials.add(s);
            for (JsonElement x : s.getAsJsonArray("secondary")) {
                x.getAsJsonObject().addProperty("specialID", s.get("specialID").getAsInt());
                secondaries.add(x.getAsJsonObject());
            }
        }
        for (JsonElement e : data.getAsJsonArray("tags")) {
            tags.put(e.getAsJsonObject().get("tagID").getAsInt(), e.getAsJsonObject());
        }
        addAll(products, "products");
        long midnight = today.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (JsonElement e : data.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("startTime", midnight + a.get("start").getAsLong() * DAY);
            a.addProperty("endTime", midnight + a.get("end").getAsLong() * DAY);
            activities.add(a);
        }
        for (JsonElement e : data.getAsJsonArray("quotes")) {
            e.getAsJsonObject().addProperty("dateStr", dateOf(e.getAsJsonObject().get("date").getAsInt()));
            quotes.add(e.getAsJsonObject());
        }
        addAll(tasks, "tasks");
        for (JsonElement e : data.getAsJsonArray("sysMessages")) {
            e.getAsJsonObject().addProperty("time", System.currentTimeMillis() - e.getAsJsonObject().get("daysAgo").getAsLong() * DAY);
            sysMessages.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.id = u.get("userId").getAsString();
            user.username = u.get("username").getAsString();
            user.password = u.has("password") ? u.get("password").getAsString() : null;
            user.phone = u.get("phone").getAsString();
            user.nickName = u.get("nickName").getAsString();
            user.sex = u.get("sex").getAsInt();
            user.birthday = u.get("birthday").getAsString();
            user.city = u.get("city").getAsString();
            user.score = u.get("score").getAsInt();
            user.signature = u.get("signature").getAsString();
            users.put(user.id, user);
            // Every account starts with the assistant's welcome messages, already read.
            for (JsonElement m : data.has("assistantMessages") ? data.getAsJsonArray("assistantMessages") : new JsonArray()) {
                JsonObject o = m.getAsJsonObject();
                AssistMsg msg = new AssistMsg();
                msg.type = 1;
                msg.msgType = o.get("msgType").getAsInt();
                msg.message = o.has("message") ? o.get("message").getAsString() : "";
                msg.imageUrl = o.has("imageUrl") ? o.get("imageUrl").getAsString() : "";
                msg.time = System.currentTimeMillis() - o.get("minutesAgo").getAsLong() * 60000;
                msg.read = true;
                msg.link = o.has("link") ? o.getAsJsonObject("link") : null;
                messagesOf(user.id).add(msg);
            }
        }
        for (JsonElement e : data.has("comments") ? data.getAsJsonArray("comments") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            List<Comment> list = comments.computeIfAbsent(o.get("kind").getAsString() + ":" + o.get("id").getAsString(),
                    k -> new ArrayList<>());
            Comment c = new Comment();
            c.cid = nextCid++;
            c.floor = list.size() + 1;
            c.userId = o.get("userId").getAsString();
            c.nickName = users.get(c.userId).nickName;
            c.content = o.get("content").getAsString();
            c.time = System.currentTimeMillis() - o.get("minutesAgo").getAsLong() * 60000;
            list.add(c);
        }
    }

    private void addAll(List<JsonObject> list, String key) {
        for (JsonElement e : data.getAsJsonArray(key)) {
            list.add(e.getAsJsonObject());
        }
    }

    /** yyyy-MM-dd of today minus offset days. */
    String dateOf(int offset) {
        return today.minusDays(offset).toString();
    }

    // ---- test accessors ----

    public User user(String userId) {
        return users.get(userId);
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    /** "1:ID" for articles, "2:ID" for activities, oldest first. */
    public List<String> collectsOf(String userId) {
        return new ArrayList<>(collects.getOrDefault(userId, new LinkedHashMap<>()).keySet());
    }

    /** kind "article" or "activity". */
    public List<Comment> commentsOf(String kind, String id) {
        return comments.getOrDefault(kind + ":" + id, new ArrayList<>());
    }

    public List<Integer> subscriptionsOf(String userId) {
        return new ArrayList<>(subscriptions.getOrDefault(userId, new LinkedHashMap<>()).keySet());
    }

    public List<Inventory> inventoriesOf(String userId) {
        return lists(userId);
    }

    public List<AssistMsg> messagesOf(String userId) {
        return assistantMessages.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** userId -> form answers of the users signed up for an activity, in sign-up order. */
    public Map<String, Map<String, String>> signupsOf(String activityID) {
        return signups.computeIfAbsent(activityID, k -> new LinkedHashMap<>());
    }

    /** voter ("user:ID", "device:ID") -> optionID of an activity's votes. */
    public Map<String, Integer> votesOf(String activityID) {
        return votes.computeIfAbsent(activityID, k -> new HashMap<>());
    }

    /** System messages the user has not read yet. */
    public int unreadSysMessages(String userId) {
        return sysMessages.size() - sysRead.getOrDefault(userId, new HashSet<>()).size();
    }

    /** Hits of a counter ping ("channel=4986") or ad ping ("/ad/cc?id=twlb1"). */
    public int counter(String key) {
        return counters.getOrDefault(key, 0);
    }

    /** Lets the user's sessions run out now, as after their 90 days. */
    public synchronized void expireSessionsOf(String userId) {
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (e.getValue().equals(userId)) {
                sessionExpiry.put(e.getKey(), System.currentTimeMillis() - 1);
            }
        }
    }

    /** Tokens (device id + user id) of the start-ups reported, oldest first. */
    public List<String> startups() {
        return new ArrayList<>(startups);
    }

    /** Stops serving an ad slot (its campaign is over); returns its JSON for putUpAd. */
    public synchronized String takeDownAd(String slot) {
        JsonElement ad = data.getAsJsonObject("ads").remove(slot);
        return ad == null ? null : ad.toString();
    }

    /** Serves an ad slot again, as takeDownAd returned it. */
    public synchronized void putUpAd(String slot, String json) {
        data.getAsJsonObject("ads").add(slot, JsonParser.parseString(json));
    }

    // ---- sessions and users ----

    String newSession(User u) {
        String s = hex(16);
        sessions.put(s, u.id);
        sessionExpiry.put(s, System.currentTimeMillis() + 90 * DAY);
        return s;
    }

    User userBySession(String session) {
        if (session == null || !sessions.containsKey(session)) {
            return null;
        }
        if (sessionExpiry.get(session) < System.currentTimeMillis()) {
            return null;
        }
        return users.get(sessions.get(session));
    }

    User newUser(String nickName) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.nickName = nickName;
        users.put(u.id, u);
        return u;
    }

    String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** "name=value" or just "value" -> value. */
    static String cookieValue(String cookie) {
        if (cookie == null) {
            return null;
        }
        int eq = cookie.indexOf('=');
        return eq < 0 ? cookie.trim() : cookie.substring(eq + 1).trim();
    }

    String headUrl(User u) {
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < u.id.length(); i += 2) {
            path.append(u.id, i, Math.min(i + 2, u.id.length())).append('/');
        }
        return "https://i8.cdn.example/images/upload/upc/face/" + path + u.id + "_100x100";
    }

    // ---- lookups ----

    JsonObject article(int id) {
        return find(articles, "articleID", String.valueOf(id));
    }

    JsonObject author(int id) {
        return find(authors, "authorID", String.valueOf(id));
    }

    JsonObject secondary(int id) {
        return find(secondaries, "secondarySpecialID", String.valueOf(id));
    }

    JsonObject special(int id) {
        return find(specials, "specialID", String.valueOf(id));
    }

    JsonObject product(int id) {
        return find(products, "productID", String.valueOf(id));
    }

    JsonObject activity(String id) {
        return find(activities, "activityID", id);
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int n(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageNo < 1) {
            pageNo = 1;
        }
        if (pageSize < 1) {
            pageSize = 20;
        }
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // ---- computed values ----

    int collectCount(int type, String id) {
        JsonObject o = type == 1 ? article(Integer.parseInt(id)) : activity(id);
        int base = o == null ? 0 : n(o, "collectCount");
        for (LinkedHashMap<String, Long> c : collects.values()) {
            if (c.containsKey(type + ":" + id)) {
                base++;
            }
        }
        return base;
    }

    boolean collected(User u, int type, String id) {
        return u != null && collects.getOrDefault(u.id, new LinkedHashMap<>()).containsKey(type + ":" + id);
    }

    int commentCount(String kind, String id) {
        return commentsOf(kind, id).size();
    }

    int followCount(int secondaryID) {
        JsonObject s = secondary(secondaryID);
        int count = s == null ? 0 : n(s, "followCount");
        for (LinkedHashMap<Integer, Long> subs : subscriptions.values()) {
            if (subs.containsKey(secondaryID)) {
                count++;
            }
        }
        return count;
    }

    List<JsonObject> articlesOfSecondary(int secondaryID) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : articles) {
            if (n(a, "secondarySpecialID") == secondaryID) {
                out.add(a);
            }
        }
        out.sort((x, y) -> (s(y, "dateStr") + s(y, "time")).compareTo(s(x, "dateStr") + s(x, "time")));
        return out;
    }

    boolean seeded(User u, int productID) {
        if (u == null) {
            return false;
        }
        for (Inventory inv : lists(u.id)) {
            if (inv.products.contains(productID)) {
                return true;
            }
        }
        return false;
    }

    int seedingCount(int productID) {
        JsonObject p = product(productID);
        int count = p == null ? 0 : n(p, "seedingCount");
        for (User u : users.values()) {
            if (inventories.containsKey(u.id) && seeded(u, productID)) {
                count++;
            }
        }
        return count;
    }

    /** The user's product lists, with the default list made on first use. */
    List<Inventory> lists(String userId) {
        return inventories.computeIfAbsent(userId, k -> {
            List<Inventory> l = new ArrayList<>();
            Inventory def = new Inventory();
            def.listID = nextListId++;
            def.title = "默认清单";
            def.desc = "";
            l.add(def);
            return l;
        });
    }

    Inventory list(User u, int listID) {
        for (Inventory inv : lists(u.id)) {
            if (inv.listID == listID) {
                return inv;
            }
        }
        return null;
    }

    /** 1 not started, 2 ongoing, 3 ended. */
    int activityStatus(JsonObject a) {
        long now = System.currentTimeMillis();
        return now < a.get("startTime").getAsLong() ? 1 : now < a.get("endTime").getAsLong() ? 2 : 3;
    }

    int signupCount(String activityID) {
        return signups.getOrDefault(activityID, new LinkedHashMap<>()).size();
    }

    // ---- JSON shapes shared by several endpoints ----

    JsonObject productJson(JsonObject p, User u) {
        int id = n(p, "productID");
        return obj("productID", id, "productTitle", s(p, "productTitle"), "productBrand", s(p, "productBrand"),
                "productPrice", s(p, "productPrice"), "productCurrency", s(p, "productCurrency"),
                "productImageUrl", s(p, "productImageUrl"), "seedingCount", seedingCount(id),
                "state", seeded(u, id) ? 1 : 0);
    }

    JsonArray tagList(JsonObject a) {
        JsonArray out = new JsonArray();
        for (int id : ints(a, "tagIDs")) {
            JsonObject t = tags.get(id);
            if (t != null) {
                out.add(obj("tagID", id, "tagName", s(t, "tagName")));
            }
        }
        return out;
    }

    /** An Article as the lists read it (daily, tag, collection, search, author pages). */
    JsonObject articleItem(JsonObject a, User u) {
        String id = s(a, "articleID");
        JsonObject author = author(n(a, "authorID"));
        JsonObject sec = secondary(n(a, "secondarySpecialID"));
        JsonObject sp = sec == null ? null : special(n(sec, "specialID"));
        List<Integer> pids = ints(a, "productIDs");
        JsonObject product = pids.isEmpty() ? null : productJson(product(pids.get(0)), u);
        return obj("type", "article", "articleID", Integer.parseInt(id), "title", s(a, "title"),
                "subTitle1", s(a, "subTitle1"), "subTitle2", s(a, "subTitle2"), "desc", s(a, "desc"),
                "imageUrl", s(a, "imageUrl"), "url", "", "authorID", n(a, "authorID"),
                "authorName", author == null ? "" : s(author, "authorName"),
                "authorUrl", author == null ? "" : s(author, "authorUrl"),
                "specialID", sp == null ? 0 : n(sp, "specialID"), "specialName", sp == null ? "" : s(sp, "specialName"),
                "specialNameEn", sp == null ? "" : s(sp, "specialNameEn"),
                "secondarySpecialID", n(a, "secondarySpecialID"),
                "secondarySpecialName", sec == null ? "" : s(sec, "secondarySpecialName"),
                "collectNum", collectCount(1, id), "isCollect", collected(u, 1, id) ? 1 : 0,
                "commentCount", commentCount("article", id), "proCount", pids.size(), "productNum", pids.size(),
                "product", product, "tagList", tagList(a),
                "date", s(a, "dateStr"), "datetime", s(a, "dateStr") + " " + s(a, "time") + ":00");
    }

    /** An activity as the activity list, collection list and daily list read it. */
    JsonObject activityItem(JsonObject a, User u) {
        String id = s(a, "activityID");
        int status = activityStatus(a);
        return obj("type", "activity", "activityID", id, "activityName", s(a, "activityName"),
                "activityTitle", s(a, "activityTitle"), "activitySubTitle", s(a, "activitySubTitle"),
                "activityType", s(a, "activityType"), "activityTypeName", s(a, "activityTypeName"),
                "typeName", s(a, "activityTypeName"), "activityStatus", status, "state", status,
                "imageUrl", s(a, "imageUrl"), "desc", s(a, "desc"), "url", s(a, "url"),
                "startTime", a.get("startTime").getAsLong(), "endTime", a.get("endTime").getAsLong(),
                "userCount", signupCount(id) + votes.getOrDefault(id, new HashMap<>()).size()
                        + commentCount("activity", id),
                "isCollect", collected(u, 2, id) ? 1 : 0, "collectNum", collectCount(2, id));
    }

    JsonObject authorJson(JsonObject a) {
        int id = n(a, "authorID");
        int articleNum = 0;
        for (JsonObject x : articles) {
            if (n(x, "authorID") == id) {
                articleNum++;
            }
        }
        int productNum = 0;
        for (JsonObject p : products) {
            if (n(p, "authorID") == id) {
                productNum++;
            }
        }
        return obj("authorID", id, "authorName", s(a, "authorName"), "authorUrl", s(a, "authorUrl"),
                "authorImage", s(a, "authorUrl"), "imageUrl", s(a, "authorUrl"), "desc", s(a, "desc"),
                "title", s(a, "desc"), "letter", s(a, "letter"), "articleNum", articleNum,
                "productNum", productNum);
    }

    JsonObject secondaryJson(JsonObject sec) {
        int id = n(sec, "secondarySpecialID");
        return obj("secondarySpecialID", id, "secondarySpecialName", s(sec, "secondarySpecialName"),
                "secondarySpecialText", s(sec, "secondarySpecialText"), "imageUrl", s(sec, "imageUrl"),
                "articleCount", String.valueOf(articlesOfSecondary(id).size()),
                "followCount", String.valueOf(followCount(id)));
    }
}
