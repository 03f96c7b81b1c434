/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): the HTML pages the app
 * shows in WebViews (article, comments, activity vote/topic/detail, vote result, product, shared
 * list, score shop, about us, promotions), rendered from the data with the <meta> tags the app
 * reads and the pcladybrowser:// links its pages' handlers act on; plus the pictures.
 */
package cn.com.syrerel.choice.server;

import cn.com.syrerel.choice.server.ChoiceServer.Req;
import cn.com.syrerel.choice.server.ChoiceServer.Res;
import cn.com.syrerel.choice.server.Store.Comment;
import cn.com.syrerel.choice.server.Store.Inventory;
import cn.com.syrerel.choice.server.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cn.com.syrerel.choice.server.ChoiceServer.obj;
import static cn.com.syrerel.choice.server.Store.n;
import static cn.com.syrerel.choice.server.Store.s;

class Pages {

    private static final String MROBOT = "https://mrobot.portal.example";

    /** Page functions the app calls with loadUrl("javascript:..."). */
    private static final String SCRIPT = "<script>"
            + "function put(i,v){var e=document.getElementById(i);if(e)e.innerHTML=v;return e}"
            + "function pershow(z,c){put('zan',z);put('cai',c)}"
            + "function operate(s,z,c){pershow(z,c);put('mine',s==0?'你觉得有用':'你觉得无用')}"
            + "function support(c){var e=document.getElementById('support-'+c);if(e)e.innerHTML=+e.innerHTML+1}"
            + "function grass(id,s){var e=put('grass-'+id,s==1?'已种草':'种草');"
            + "if(e)e.href='pcladybrowser://follow-goods/'+(s==1?0:1)+'/'+id}"
            + "function setProductState(a,b){if(b===undefined)grass(window.PID,a);else grass(a,b)}"
            + "function setAstState(id,s){grass(id,s)}"
            + "function setGrassState(o){put('seed-'+window.PID,o.product.seedingCount);grass(window.PID,o.product.state)}"
            + "var Grass={refreshNumAndStatus:function(o){for(var i=0;i<o.data.length;i++){var d=o.data[i];"
            + "put('seed-'+d.productID,d.seedingCount);grass(d.productID,d.state)}}};"
            + "function changeCollect(s){put('collect',s==1?'已收藏':'收藏')}"
            + "function setIsSignUp(){put('join','已报名')}"
            + "function setJoinDisable(){put('join','名额已满')}"
            + "</script>";

    static void routes(ChoiceServer s, Store st) {
        s.on("/s-300/choice/cms/articles.xsp", r -> article(st, r));
        s.on("/s/choice/cms/comments.xsp", r -> comments(st, r));
        s.on("/s/choice/cms/activity_votes.xsp", r -> activity(st, r, "vote"));
        s.on("/s-300/choice/cms/activity_topics.xsp", r -> activity(st, r, "topic"));
        s.on("/s-300/choice/cms/activityDetail.xsp", r -> activity(st, r, "detail"));
        s.on("/s-120/choice/cms/productDetail.xsp", r -> product(st, r));
        s.on("/s/choice/cms/shareList.xsp", r -> shareList(st, r));
        s.on("/syrerel/choice/duiba/shop.jsp", r -> {
            User u = r.user() != null ? r.user() : st.user(r.p("uid"));
            StringBuilder b = new StringBuilder("<h1>积分商城</h1><p>我的积分：<span id=\"score\">")
                    .append(u == null ? 0 : u.score).append("</span></p><ul>");
            for (JsonElement e : st.data.getAsJsonArray("shopGoods")) {
                JsonObject g = e.getAsJsonObject();
                b.append("<li>").append(esc(s(g, "name"))).append(" · ").append(n(g, "score")).append("积分</li>");
            }
            return page("积分商城", metas("title", "积分商城"), b.append("</ul>").toString());
        });
        s.on("/g20160202/aboutus/index.html", r -> page("关于我们", metas("title", "关于悦选"),
                "<h1>悦选</h1><p>版本 " + esc(r.p("version")) + "</p><p>每天一份精选的美妆与生活内容。</p>"));
        s.onPrefix("/promo/", r -> {
            String key = r.path.substring("/promo/".length()).replace(".html", "");
            JsonObject promo = st.data.getAsJsonObject("promos").getAsJsonObject(key);
            if (promo == null) {
                return Res.json(obj("status", -1, "msg", "not found")).code(404);
            }
            StringBuilder more = new StringBuilder("<h3>更多活动</h3>");
            for (String other : st.data.getAsJsonObject("promos").keySet()) {
                if (!other.equals(key)) {
                    more.append("<p><a href=\"https://www1.portal.example/promo/").append(other).append(".html\">")
                            .append(esc(s(st.data.getAsJsonObject("promos").getAsJsonObject(other), "title"))).append("</a></p>");
                }
            }
            return page(s(promo, "title"), metas("title", s(promo, "title"), "message", s(promo, "message"),
                    "imageUrl", s(promo, "imageUrl"), "shareUrl", "https://www1.portal.example" + r.path),
                    "<h1>" + esc(s(promo, "title")) + "</h1><p>" + esc(s(promo, "message")) + "</p><img src=\""
                            + esc(s(promo, "imageUrl")) + "\">" + more);
        });
        s.onPrefix("/img/", r -> Res.image(Png.picture(r.path)));
        // The shops behind the products' buy links.
        s.onPrefix("/item/", r -> {
            JsonObject p = st.product(Integer.parseInt("0" + r.path.substring("/item/".length()).replaceAll("\\D", "")));
            if (p == null) {
                return Res.json(obj("status", -1, "msg", "not found")).code(404);
            }
            return page(s(p, "productTitle"), metas("title", s(p, "productTitle"), "imageUrl", s(p, "productImageUrl")),
                    "<h1>" + esc(s(p, "productTitle")) + "</h1><p>" + s(p, "productCurrency") + s(p, "productPrice")
                            + "</p><img src=\"" + esc(s(p, "productImageUrl")) + "\">");
        });
    }

    private static Object article(Store st, Req r) {
        JsonObject a = st.article(r.i("articleID", -1));
        if (a == null) {
            // The app shows its no-data view when the answer is JSON.
            return obj("status", -1, "msg", "文章不存在");
        }
        User u = r.user();
        String id = s(a, "articleID");
        JsonObject author = st.author(n(a, "authorID"));
        JsonObject sec = st.secondary(n(a, "secondarySpecialID"));
        JsonArray images = a.getAsJsonArray("images");
        Map<String, Integer> votes = st.supports.getOrDefault("1:" + id, new HashMap<>());
        int zan = n(a, "supportCount");
        int cai = n(a, "opposeCount");
        for (int v : votes.values()) {
            if (v == 1) {
                zan++;
            } else {
                cai++;
            }
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(s(a, "title"))).append("</h1>");
        b.append("<p><a href=\"pcladybrowser://authorIndex/").append(n(a, "authorID")).append("\">")
                .append(esc(s(author, "authorName"))).append("</a> · ").append(s(a, "dateStr"));
        if (sec != null) {
            b.append(" · <a href=\"pcladybrowser://specialIndex/").append(n(sec, "secondarySpecialID")).append("\">")
                    .append(esc(s(sec, "secondarySpecialName"))).append("</a>");
        }
        b.append("</p>");
        int i = 0;
        for (JsonElement p : a.getAsJsonArray("paragraphs")) {
            b.append("<p>").append(esc(p.getAsString())).append("</p>");
            if (i < images.size()) {
                b.append("<a href=\"pcladybrowser://album-photo/").append(i).append("\"><img src=\"")
                        .append(esc(images.get(i).getAsString())).append("\"></a>");
                i++;
            }
        }
        List<Integer> pids = Store.ints(a, "productIDs");
        if (!pids.isEmpty()) {
            b.append("<div class=\"goods\">");
            for (int pid : pids) {
                JsonObject p = st.product(pid);
                int state = st.seeded(u, pid) ? 1 : 0;
                b.append("<p><a href=\"pcladybrowser://goods-info/").append(pid).append("\">")
                        .append(esc(s(p, "productTitle"))).append("</a> ").append(s(p, "productCurrency"))
                        .append(s(p, "productPrice")).append(" <span id=\"seed-").append(pid).append("\">")
                        .append(st.seedingCount(pid)).append("</span>人已种 ")
                        .append("<a id=\"grass-").append(pid).append("\" href=\"pcladybrowser://follow-goods/")
                        .append(state == 1 ? 0 : 1).append('/').append(pid).append("\">")
                        .append(state == 1 ? "已种草" : "种草").append("</a></p>");
            }
            b.append("<a href=\"pcladybrowser://goodsList\">查看全部单品</a></div>");
        }
        if (a.has("link")) {
            // A plain web link in the text (e.g. a promotion page).
            JsonObject link = a.getAsJsonObject("link");
            b.append("<p><a href=\"").append(esc(s(link, "url"))).append("\">").append(esc(s(link, "text"))).append("</a></p>");
        }
        b.append("<p>");
        for (JsonElement t : st.tagList(a)) {
            JsonObject tag = t.getAsJsonObject();
            b.append("<a href=\"pcladybrowser://tagArticle/").append(n(tag, "tagID")).append("\">#")
                    .append(esc(s(tag, "tagName"))).append("</a> ");
        }
        b.append("</p><p><a href=\"pcladybrowser://zan\">有用 <span id=\"zan\">").append(zan)
                .append("</span></a> <a href=\"pcladybrowser://cai\">无用 <span id=\"cai\">").append(cai)
                .append("</span></a> <span id=\"mine\"></span></p>");
        b.append("<p><a href=\"pcladybrowser://openqrcode\">关注").append(esc(s(author, "authorName")))
                .append("的公众号</a> · <a href=\"pcladybrowser://share?callback=shareDone\">分享</a></p>");
        b.append(commentBlock(st, "article", id, 3));
        b.append("<h3>相关文章</h3>");
        for (JsonObject other : st.articlesOfSecondary(n(a, "secondarySpecialID"))) {
            if (!s(other, "articleID").equals(id)) {
                b.append("<p><a href=\"pcladybrowser://commonWebView/0/").append(s(other, "articleID")).append("\">")
                        .append(esc(s(other, "title"))).append("</a></p>");
            }
        }
        JsonArray specialNames = new JsonArray();
        if (sec != null) {
            specialNames.add(s(sec, "secondarySpecialName"));
        }
        String shareUrl = MROBOT + "/s-300/choice/cms/articles.xsp?articleID=" + id + "&fmt=wap";
        return page(s(a, "title"), metas("title", s(a, "title"), "message", s(a, "desc"),
                "imageUrl", s(a, "imageUrl"), "shareUrl", shareUrl,
                "collectCount", String.valueOf(st.collectCount(1, id)),
                "commentCount", String.valueOf(st.commentCount("article", id)),
                "publicImageUrl", s(author, "publicImageUrl"), "authorWXID", s(author, "wxid"),
                "secondarySpecialNameList", specialNames.toString(), "imageList", images.toString()), b.toString());
    }

    /** The comment list of ".../article/ID.html" or ".../activity/ID.html". */
    private static Object comments(Store st, Req r) {
        String url = r.p("url");
        String kind = url.contains("/activity/") ? "activity" : "article";
        String id = url.substring(url.lastIndexOf('/') + 1).replace(".html", "");
        int pageNo = Math.max(1, r.i("pageNo", 1));
        int pageSize = r.i("pageSize", 10) > 0 ? r.i("pageSize", 10) : 10;
        List<Comment> all = new ArrayList<>(st.commentsOf(kind, id));
        if (r.i("reverse", 1) == 1) {
            java.util.Collections.reverse(all);
        }
        StringBuilder b = new StringBuilder("<h2>评论（").append(all.size()).append("）</h2>");
        for (Comment c : Store.page(all, pageNo, pageSize)) {
            b.append(commentHtml(st, kind, id, c));
        }
        if (all.isEmpty()) {
            b.append("<p>还没有评论</p>");
        }
        return page("评论", metas("pageNo", String.valueOf(pageNo), "pageSize", String.valueOf(pageSize),
                "total", String.valueOf(all.size())), b.toString());
    }

    private static String commentBlock(Store st, String kind, String id, int max) {
        List<Comment> all = st.commentsOf(kind, id);
        StringBuilder b = new StringBuilder("<h3>评论（").append(all.size()).append("）</h3>");
        for (int i = all.size() - 1; i >= Math.max(0, all.size() - max); i--) {
            b.append(commentHtml(st, kind, id, all.get(i)));
        }
        return b.append("<p><a href=\"pcladybrowser://commentList\">查看全部评论</a></p>").toString();
    }

    private static String commentHtml(Store st, String kind, String id, Comment c) {
        StringBuilder b = new StringBuilder("<div class=\"comment\"><p>").append(c.floor).append("楼 ")
                .append(esc(c.nickName)).append(" · ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.time))).append("</p>");
        if (c.replyFloor > 0 && c.replyFloor <= st.commentsOf(kind, id).size()) {
            Comment to = st.commentsOf(kind, id).get(c.replyFloor - 1);
            b.append("<blockquote>").append(esc(to.nickName)).append("：").append(esc(to.content)).append("</blockquote>");
        }
        b.append("<p>").append(esc(c.content)).append("</p>");
        for (int i = 0; i < c.images.size(); i++) {
            b.append("<a href=\"pcladybrowser://photo-browse/").append(esc(String.join(",", c.images))).append(',')
                    .append(i).append("\"><img src=\"").append(esc(c.images.get(i))).append("\"></a>");
        }
        return b.append("<p><a href=\"pcladybrowser://supportComment/").append(c.cid).append("\">顶 <span id=\"support-")
                .append(c.cid).append("\">").append(c.supporters.size()).append("</span></a> <a href=\"pcladybrowser://reply/")
                .append(c.floor).append('/').append(enc(c.nickName)).append("\">回复</a></p></div>").toString();
    }

    /** Vote, topic and detail pages (and the vote result with fmt=result) of an activity. */
    private static Object activity(Store st, Req r, String kind) {
        JsonObject a = st.activity(r.p("activityID"));
        if (a == null) {
            return obj("status", -1, "msg", "活动不存在");
        }
        User u = r.user();
        String id = s(a, "activityID");
        int status = st.activityStatus(a);
        boolean signedUp = u != null && st.signups.getOrDefault(id, new java.util.LinkedHashMap<>()).containsKey(u.id);
        int max = n(a, "maxCount");
        StringBuilder b = new StringBuilder("<h1>").append(esc(s(a, "activityTitle"))).append("</h1><p>")
                .append(esc(s(a, "desc"))).append("</p><a href=\"pcladybrowser://photo-browse/")
                .append(esc(s(a, "imageUrl"))).append(",0\"><img src=\"").append(esc(s(a, "imageUrl"))).append("\"></a>")
                .append("<p>").append(status == 1 ? "未开始" : status == 2 ? "进行中" : "已结束").append("</p>");
        String title = s(a, "activityTitle");
        if (kind.equals("vote")) {
            Map<String, Integer> votes = st.votes.computeIfAbsent(id, k -> new HashMap<>());
            String voter = u != null ? "user:" + u.id : !r.p("deviceID").isEmpty() ? "device:" + r.p("deviceID") : "ip:" + r.remote;
            if ("result".equals(r.p("fmt"))) {
                int option = r.i("optionID", 0);
                if (option > 0 && status == 2 && !votes.containsKey(voter) && hasOption(a, option)) {
                    votes.put(voter, option);
                }
                title = "投票结果";
            }
            boolean voted = votes.containsKey(voter);
            for (JsonElement e : a.getAsJsonArray("options")) {
                JsonObject o = e.getAsJsonObject();
                int count = 0;
                for (int v : votes.values()) {
                    if (v == n(o, "optionID")) {
                        count++;
                    }
                }
                if (voted || status != 2) {
                    b.append("<p>").append(esc(s(o, "text"))).append("：<span id=\"option-").append(n(o, "optionID"))
                            .append("\">").append(count).append("</span>票</p>");
                } else if (u == null) {
                    b.append("<p><a href=\"pcladybrowser://mainLogin\">").append(esc(s(o, "text"))).append("</a></p>");
                } else {
                    b.append("<p><a href=\"activity_votes.xsp?activityID=").append(id).append("&fmt=result&optionID=")
                            .append(n(o, "optionID")).append("&commonId=")
                            .append(enc(r.cookies.getOrDefault(Store.SESSION_COOKIE, r.p("commonId"))))
                            .append("\">").append(esc(s(o, "text"))).append("</a></p>");
                }
            }
            if (!voted && status == 2) {
                b.append("<p><a href=\"pcladybrowser://voteToast\">投票</a></p>");
            }
        } else if (kind.equals("topic")) {
            b.append("<p><a href=\"pcladybrowser://activityJoin\">参与讨论</a></p>");
        } else {
            if (a.has("productID")) {
                JsonObject p = st.product(n(a, "productID"));
                b.append("<p>试用单品：<a href=\"pcladybrowser://goods-info/").append(n(a, "productID")).append("\">")
                        .append(esc(s(p, "productTitle"))).append("</a></p>");
            }
            if (max > 0) {
                b.append("<p>剩余名额：<span id=\"remain\">").append(Math.max(0, max - st.signupCount(id))).append("</span>/")
                        .append(max).append("</p>");
            }
            b.append("<p><a id=\"join\" href=\"pcladybrowser://join/").append(signedUp ? 1 : 0).append("\">")
                    .append(signedUp ? "已报名" : esc(s(a, "buttonText"))).append("</a></p>");
        }
        if (a.has("ruleUrl")) {
            b.append("<p><a href=\"").append(esc(s(a, "ruleUrl"))).append("\">活动规则</a></p>");
        }
        b.append("<p><a id=\"collect\" href=\"pcladybrowser://activityCollect\">")
                .append(st.collected(u, 2, id) ? "已收藏" : "收藏").append("</a> · <a href=\"pcladybrowser://activityShare\">分享</a></p>");
        b.append(commentBlock(st, "activity", id, kind.equals("topic") ? 10 : 3));
        String shareUrl = MROBOT + (kind.equals("vote") ? "/s/choice/cms/activity_votes.xsp" : kind.equals("topic")
                ? "/s-300/choice/cms/activity_topics.xsp" : "/s-300/choice/cms/activityDetail.xsp")
                + "?activityID=" + id + "&fmt=wap";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return page(title, metas("activityID", id, "activityType", s(a, "activityType"),
                "activityTypeName", s(a, "activityTypeName"), "activityTitle", s(a, "activityTitle"),
                "activityDesc", s(a, "desc"), "activityImageUrl", s(a, "imageUrl"),
                "activityStatus", String.valueOf(status), "buttonText", s(a, "buttonText"),
                "startTime", fmt.format(new Date(a.get("startTime").getAsLong())),
                "endTime", fmt.format(new Date(a.get("endTime").getAsLong())),
                "homePageTitle1", s(a, "homePageTitle1"), "homePageTitle2", s(a, "homePageTitle2"),
                "templateName", s(a, "templateName"), "html", s(a, "desc"), "isSignUp", signedUp ? "1" : "0",
                "maxRemainCount", String.valueOf(max), "remainCount", String.valueOf(Math.max(0, max - st.signupCount(id))),
                "title", s(a, "activityName"), "message", s(a, "desc"), "imageUrl", s(a, "imageUrl"), "shareUrl", shareUrl,
                "collectCount", String.valueOf(st.collectCount(2, id)),
                "commentCount", String.valueOf(st.commentCount("activity", id))), b.toString());
    }

    private static boolean hasOption(JsonObject a, int option) {
        for (JsonElement e : a.getAsJsonArray("options")) {
            if (n(e.getAsJsonObject(), "optionID") == option) {
                return true;
            }
        }
        return false;
    }

    private static Object product(Store st, Req r) {
        JsonObject p = st.product(r.i("productID", -1));
        if (p == null) {
            return obj("status", -1, "msg", "单品不存在");
        }
        int id = n(p, "productID");
        int state = st.seeded(r.user(), id) ? 1 : 0;
        StringBuilder b = new StringBuilder("<script>window.PID=").append(id).append("</script><h1>")
                .append(esc(s(p, "productTitle"))).append("</h1><img src=\"").append(esc(s(p, "productImageUrl")))
                .append("\"><p>").append(esc(s(p, "productBrand"))).append(" · ").append(s(p, "productCurrency"))
                .append(s(p, "productPrice")).append("</p><p>推荐理由：").append(esc(s(p, "commendReason")))
                .append("</p><p><span id=\"seed-").append(id).append("\">").append(st.seedingCount(id))
                .append("</span>人已种 <a id=\"grass-").append(id).append("\" href=\"pcladybrowser://follow-goods/")
                .append(state == 1 ? 0 : 1).append('/').append(id).append("\">").append(state == 1 ? "已种草" : "种草")
                .append("</a></p>");
        for (JsonElement e : p.getAsJsonArray("buy")) {
            JsonObject buy = e.getAsJsonObject();
            b.append("<p><a href=\"pcladybrowser://buy/").append(enc(s(buy, "channel") + "/" + s(buy, "url")))
                    .append("\">去").append(esc(s(buy, "channel"))).append("购买</a></p>");
        }
        for (JsonObject a : st.articles) {
            if (Store.ints(a, "productIDs").contains(id)) {
                b.append("<p><a href=\"pcladybrowser://commonWebView/0/").append(s(a, "articleID")).append("\">")
                        .append(esc(s(a, "title"))).append("</a></p>");
            }
        }
        b.append("<p><a href=\"pcladybrowser://share?callback=shareDone\">分享</a></p>");
        return page(s(p, "productTitle"), metas("title", s(p, "productTitle"), "shareImageUrl", s(p, "productImageUrl"),
                "commendReason", s(p, "commendReason"), "seedingNum", String.valueOf(st.seedingCount(id))), b.toString());
    }

    private static Object shareList(Store st, Req r) {
        User owner = st.user(r.p("userId"));
        Inventory inv = owner == null ? null : st.list(owner, r.i("listID", -1));
        if (inv == null) {
            return obj("status", -1, "msg", "清单不存在");
        }
        StringBuilder b = new StringBuilder("<img src=\"").append(esc(r.p("userAvatarUrl"))).append("\"><p>")
                .append(esc(owner.nickName)).append("的清单</p><h1>").append(esc(inv.title)).append("</h1><p>")
                .append(esc(inv.desc)).append("</p>");
        for (int pid : inv.products) {
            b.append("<p><a href=\"pcladybrowser://goods-info/").append(pid).append("\">")
                    .append(esc(s(st.product(pid), "productTitle"))).append("</a></p>");
        }
        return page(inv.title, metas("title", inv.title, "message", inv.desc), b.toString());
    }

    private static String page(String title, String metas, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>" + metas
                + SCRIPT + "</head><body>" + body + "</body></html>";
    }

    private static String metas(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            b.append("<meta name=\"").append(kv[i]).append("\" content=\"").append(esc(kv[i + 1])).append("\">");
        }
        return b.toString();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
