/*
 * Part of the stand-in for the app company's servers (see ChoiceServer): the content JSON of the
 * mrobot host (daily articles, specials, authors, activities, search, products, quotes, ads,
 * start page, discovery) computed from choice-data.json and the current state.
 */
package cn.com.syrerel.choice.server;

import cn.com.syrerel.choice.server.ChoiceServer.Req;
import cn.com.syrerel.choice.server.Store.User;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static cn.com.syrerel.choice.server.ChoiceServer.obj;
import static cn.com.syrerel.choice.server.Store.n;
import static cn.com.syrerel.choice.server.Store.page;
import static cn.com.syrerel.choice.server.Store.s;

class ContentApi {

    private static final String X = "/x/choice-choice/app/";
    private static final String X300 = "/x-300/choice-choice/app/";
    private static final String X900 = "/x-900/choice-choice/app/";

    static void routes(ChoiceServer s, Store st) {
        s.on(X300 + "dailyArticles.jsp", r -> daily(st, r));
        s.on(X900 + "tagArticles.jsp", r -> {
            JsonObject tag = st.tags.get(r.i("tagID", -1));
            if (tag == null) {
                return obj("status", -1, "msg", "标签不存在");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : newestFirst(st)) {
                if (Store.ints(a, "tagIDs").contains(r.i("tagID", -1))) {
                    found.add(st.articleItem(a, r.user()));
                }
            }
            return paged(r, found, "tagName", s(tag, "tagName"));
        });
        s.on(X300 + "specialIndex.jsp", r -> {
            List<JsonObject> secs = new ArrayList<>(st.secondaries);
            secs.sort((a, b) -> st.followCount(n(b, "secondarySpecialID")) - st.followCount(n(a, "secondarySpecialID")));
            JsonArray hot = new JsonArray();
            for (JsonObject sec : secs.subList(0, Math.min(4, secs.size()))) {
                hot.add(st.secondaryJson(sec));
            }
            JsonArray list = new JsonArray();
            for (JsonObject sp : page(st.specials, r.i("pageNo", 1), r.i("pageSize", 10))) {
                list.add(specialJson(st, sp));
            }
            return obj("status", 0, "pageNo", r.i("pageNo", 1), "total", st.specials.size(),
                    "data", obj("hotSpecial", hot, "specialList", list));
        });
        s.on(X300 + "secondarySpecialList.jsp", r -> {
            JsonObject sp = st.special(r.i("specialID", -1));
            if (sp == null) {
                return obj("status", -1, "msg", "专题不存在");
            }
            List<JsonObject> secs = new ArrayList<>();
            for (JsonObject sec : st.secondaries) {
                if (n(sec, "specialID") == n(sp, "specialID")) {
                    secs.add(st.secondaryJson(sec));
                }
            }
            return obj("status", 0, "msg", "", "pageNo", r.i("pageNo", 1), "pageSize", r.i("pageSize", 15),
                    "total", secs.size(), "data", obj("specialName", s(sp, "specialName"),
                            "specialNameEn", s(sp, "specialNameEn"), "specialText", s(sp, "specialText"),
                            "specialList", page(secs, r.i("pageNo", 1), r.i("pageSize", 15))));
        });
        s.on(X300 + "specialContentPage.jsp", r -> {
            JsonObject sec = st.secondary(r.i("secondarySpecialID", -1));
            if (sec == null) {
                return obj("status", -1, "msg", "专题不存在");
            }
            List<JsonObject> arts = st.articlesOfSecondary(n(sec, "secondarySpecialID"));
            TreeSet<Integer> authorIDs = new TreeSet<>();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : arts) {
                authorIDs.add(n(a, "authorID"));
                items.add(st.articleItem(a, r.user()));
            }
            JsonObject intro = st.secondaryJson(sec);
            intro.addProperty("authorCount", String.valueOf(authorIDs.size()));
            return obj("status", 0, "msg", "", "pageNo", r.i("pageNo", 1), "pageSize", r.i("pageSize", 10),
                    "total", items.size(), "data", obj("introduce", intro,
                            "articleList", page(items, r.i("pageNo", 1), r.i("pageSize", 10))));
        });
        s.on(X300 + "activityList.jsp", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : st.activities) {
                items.add(st.activityItem(a, r.user()));
            }
            return paged(r, items);
        });
        s.on(X + "getCurrentTime.jsp", r -> obj("status", 0, "date", System.currentTimeMillis()));
        s.on(X900 + "authorList.jsp", r -> {
            if (r.i("type", 0) == 1) {
                List<JsonObject> hot = new ArrayList<>();
                for (JsonObject a : st.authors) {
                    if (a.get("hot").getAsBoolean()) {
                        hot.add(st.authorJson(a));
                    }
                }
                return paged(r, hot);
            }
            TreeSet<String> letters = new TreeSet<>();
            for (JsonObject a : st.authors) {
                letters.add(s(a, "letter"));
            }
            JsonArray groups = new JsonArray();
            for (String letter : letters) {
                JsonArray authors = new JsonArray();
                for (JsonObject a : st.authors) {
                    if (letter.equals(s(a, "letter"))) {
                        authors.add(st.authorJson(a));
                    }
                }
                groups.add(obj("index", letter, "rowNum", authors.size(), "authors", authors));
            }
            return obj("status", 0, "total", st.authors.size(), "data", groups);
        });
        s.on(X900 + "authorIndex.jsp", r -> {
            JsonObject author = st.author(r.i("authorID", -1));
            if (author == null) {
                return obj("status", -1, "msg", "作者不存在");
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject a : newestFirst(st)) {
                if (n(a, "authorID") == n(author, "authorID")) {
                    items.add(st.articleItem(a, r.user()));
                }
            }
            return obj("status", 0, "pageNo", r.i("pageNo", 1), "total", items.size(), "data",
                    obj("author", st.authorJson(author), "articleList", page(items, r.i("pageNo", 1), r.i("pageSize", 20))));
        });
        s.on(X900 + "author/productList.jsp", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : st.products) {
                if (n(p, "authorID") == r.i("authorID", -1)) {
                    items.add(st.productJson(p, r.user()));
                }
            }
            return paged(r, items, "msg", "");
        });
        s.on("/s/choice/ad/ad.xsp", r -> st.data.getAsJsonObject("ads"));
        s.on("/s-1800/choice/cms/everydayList.xsp", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject q : st.quotes) {
                out.add(quoteJson(q));
            }
            return obj("status", 0, "data", out);
        });
        s.on("/s-900/choice/cms/launch.xsp", r -> {
            JsonObject sp = st.data.getAsJsonObject("startPage").deepCopy();
            sp.addProperty("status", 0);
            return sp;
        });
        s.on("/s-300/choice/cms/discovery.xsp", r -> discovery(st));
        s.on(X300 + "search/searchIndex.jsp", r -> {
            JsonArray words = new JsonArray();
            st.data.getAsJsonArray("hotWords").forEach(w -> words.add(obj("hotWord", w.getAsString())));
            return obj("status", 0, "hotWords", words);
        });
        s.on("/app/search/searchResult.jsp", r -> {
            String text = r.p("findText");
            List<JsonObject> authors = matchingAuthors(st, text);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : newestFirst(st)) {
                if (matches(st, a, text)) {
                    found.add(st.articleItem(a, r.user()));
                }
            }
            return obj("status", 0, "pageNo", r.i("pageNo", 1), "total", found.size(), "authorNum", authors.size(),
                    "media", authors.subList(0, Math.min(3, authors.size())),
                    "articleLists", page(found, r.i("pageNo", 1), r.i("pageSize", 10)));
        });
        s.on(X + "search/searchAuthor.jsp", r -> {
            List<JsonObject> authors = matchingAuthors(st, r.p("findText"));
            return obj("status", 0, "pageNo", r.i("pageNo", 1), "total", authors.size(), "authorNum", authors.size(),
                    "media", page(authors, r.i("pageNo", 1), r.i("pageSize", 10)));
        });
        s.on(X300 + "article/getArticleProducts.jsp", r -> {
            JsonObject a = st.article(r.i("articleID", -1));
            if (a == null) {
                return obj("status", -1, "msg", "文章不存在");
            }
            List<JsonObject> items = new ArrayList<>();
            for (int pid : Store.ints(a, "productIDs")) {
                items.add(st.productJson(st.product(pid), r.user()));
            }
            return obj("status", 0, "msg", items.isEmpty() ? "这篇文章没有单品" : "", "total", items.size(), "data", items);
        });
        s.on(X + "article/getArticleProductStatus.jsp", r -> {
            JsonObject a = st.article(r.i("articleID", -1));
            if (a == null) {
                return obj("status", -1, "msg", "文章不存在");
            }
            JsonArray out = new JsonArray();
            for (int pid : Store.ints(a, "productIDs")) {
                out.add(obj("productID", pid, "state", st.seeded(r.user(), pid) ? 1 : 0,
                        "seedingCount", st.seedingCount(pid)));
            }
            return obj("status", 0, "data", out);
        });
        s.on(X + "product/associationProductsStatus.jsp", r -> {
            JsonObject p = st.product(r.i("productID", -1));
            if (p == null) {
                return obj("status", -1, "msg", "单品不存在");
            }
            int id = n(p, "productID");
            return obj("status", 0, "product", obj("productID", id, "seedingCount", st.seedingCount(id),
                    "state", st.seeded(r.user(), id) ? 1 : 0));
        });
    }

    /** The day's articles; date "" means today. nextDate is the next older day with articles. */
    private static Object daily(Store st, Req r) {
        String date = r.p("date").isEmpty() ? st.dateOf(0) : r.p("date");
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            return obj("status", -1, "msg", "日期格式错误");
        }
        User u = r.user();
        JsonObject focus = null;
        List<JsonObject> list = new ArrayList<>();
        String nextDate = null;
        for (JsonObject a : st.articles) {
            String d = s(a, "dateStr");
            if (d.equals(date)) {
                if (a.has("focus") && focus == null) {
                    focus = a;
                } else {
                    list.add(st.articleItem(a, u));
                }
            } else if (d.compareTo(date) < 0 && (nextDate == null || d.compareTo(nextDate) > 0)) {
                nextDate = d;
            }
        }
        for (JsonObject a : st.activities) {
            if (a.has("showOnDay") && st.dateOf(n(a, "showOnDay")).equals(date)) {
                list.add(Math.min(2, list.size()), st.activityItem(a, u));
            }
        }
        for (com.google.gson.JsonElement e : st.data.getAsJsonArray("ranks")) {
            JsonObject rank = e.getAsJsonObject();
            if (st.dateOf(n(rank, "date")).equals(date)) {
                JsonArray products = new JsonArray();
                for (int pid : Store.ints(rank, "productIDs")) {
                    products.add(st.productJson(st.product(pid), u));
                }
                list.add(Math.min(3, list.size()), obj("type", "rank", "chartName", s(rank, "chartName"), "list", products));
            }
        }
        JsonObject data = obj("date", date, "articleList", list);
        if (nextDate != null) {
            data.addProperty("nextDate", nextDate);
        }
        if (focus != null) {
            JsonObject author = st.author(n(focus, "authorID"));
            data.add("focusArticle", obj("articleID", n(focus, "articleID"), "title", s(focus, "title"),
                    "desc", s(focus, "desc"), "authorName", author == null ? "" : s(author, "authorName"),
                    "focusImageUrl", s(focus, "focusImageUrl"), "subTitle1", s(focus, "subTitle1"),
                    "subTitle2", s(focus, "subTitle2"), "subjectText", s(focus, "subjectText")));
        }
        for (JsonObject q : st.quotes) {
            if (s(q, "dateStr").equals(date)) {
                data.add("focusImage", obj("focusID", n(q, "date"), "imageUrl", s(q, "imageUrl"),
                        "desc", s(q, "desc"), "author", s(q, "author"), "subjectFocusText", s(q, "subjectText")));
            }
        }
        return obj("status", 0, "data", data);
    }

    private static Object discovery(Store st) {
        JsonArray focus = new JsonArray();
        int i = 0;
        for (com.google.gson.JsonElement e : st.data.getAsJsonArray("discoveryFocus")) {
            JsonObject f = e.getAsJsonObject();
            focus.add(obj("id", n(f, "id"), "type", n(f, "type"), "url", s(f, "url"), "image", s(f, "image"),
                    "ccUri", "https://ad.portal.example/ad/cc?id=focus" + (++i)));
        }
        JsonArray media = new JsonArray();
        for (JsonObject a : st.authors) {
            media.add(st.authorJson(a));
        }
        List<JsonObject> top = new ArrayList<>(st.articles);
        top.sort((a, b) -> st.collectCount(1, s(b, "articleID")) - st.collectCount(1, s(a, "articleID")));
        JsonArray topTen = new JsonArray();
        for (JsonObject a : top.subList(0, Math.min(10, top.size()))) {
            JsonObject author = st.author(n(a, "authorID"));
            topTen.add(obj("articleID", n(a, "articleID"), "title", s(a, "title"), "image", s(a, "imageUrl"),
                    "authorName", author == null ? "" : s(author, "authorName")));
        }
        JsonArray specials = new JsonArray();
        for (JsonObject sp : st.specials) {
            specials.add(specialJson(st, sp));
        }
        return obj("status", 0, "focusData", focus, "mediaPhotos", media, "topTen", topTen, "specialList", specials);
    }

    static JsonObject quoteJson(JsonObject q) {
        return obj("date", s(q, "dateStr"), "imageUrl", s(q, "imageUrl"), "desc", s(q, "desc"),
                "author", s(q, "author"), "subjectText", s(q, "subjectText"));
    }

    private static JsonObject specialJson(Store st, JsonObject sp) {
        JsonArray secs = new JsonArray();
        for (JsonObject sec : st.secondaries) {
            if (n(sec, "specialID") == n(sp, "specialID")) {
                secs.add(st.secondaryJson(sec));
            }
        }
        return obj("specialID", n(sp, "specialID"), "specialName", s(sp, "specialName"),
                "specialNameEn", s(sp, "specialNameEn"), "specialText", s(sp, "specialText"),
                "secondaryCount", String.valueOf(secs.size()), "secondaryList", secs);
    }

    static List<JsonObject> newestFirst(Store st) {
        List<JsonObject> all = new ArrayList<>(st.articles);
        all.sort((x, y) -> (s(y, "dateStr") + s(y, "time")).compareTo(s(x, "dateStr") + s(x, "time")));
        return all;
    }

    /** Title, description, author name or tag name contains the keyword. */
    private static boolean matches(Store st, JsonObject a, String text) {
        if (text.isEmpty()) {
            return false;
        }
        JsonObject author = st.author(n(a, "authorID"));
        if (s(a, "title").contains(text) || s(a, "desc").contains(text)
                || (author != null && s(author, "authorName").contains(text))) {
            return true;
        }
        for (int id : Store.ints(a, "tagIDs")) {
            if (st.tags.containsKey(id) && s(st.tags.get(id), "tagName").contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> matchingAuthors(Store st, String text) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.authors) {
            if (!text.isEmpty() && (s(a, "authorName").contains(text) || s(a, "desc").contains(text))) {
                out.add(st.authorJson(a));
            }
        }
        return out;
    }

    /** {status, pageNo, pageSize, total, data: the asked page} plus extra key/value pairs. */
    static JsonObject paged(Req r, List<JsonObject> all, Object... extra) {
        JsonObject o = obj("status", 0, "pageNo", r.i("pageNo", 1), "pageSize", r.i("pageSize", 20),
                "total", all.size(), "data", page(all, r.i("pageNo", 1), r.i("pageSize", 20)));
        for (int i = 0; i + 1 < extra.length; i += 2) {
            o.add((String) extra[i], ChoiceServer.json(extra[i + 1]));
        }
        return o;
    }
}
