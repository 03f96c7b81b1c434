/*
 * Covers the search results page and the page listing every matching author. searchFor reuses the
 * search helpers to type a word and press Enter, then waits until either the results list has an
 * adapter or the empty-result panel is visible, since either outcome ends a search. The tests
 * check the author and article sections with their counts, the extras passed to
 * MediaPersonActivity, ArticleActivity and SearchSeeMoreMediaActivity, the hot-word panel shown
 * for unmatched words, and the twenty-character limit in the see-more box.
 */
package cn.com.syrerel.choice.module.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;

import static cn.com.syrerel.choice.module.find.SearchArticleOrAuthorsActivityTest.chip;
import static cn.com.syrerel.choice.module.find.SearchArticleOrAuthorsActivityTest.openSearch;
import static cn.com.syrerel.choice.module.find.SearchArticleOrAuthorsActivityTest.pressEnter;
import static cn.com.syrerel.choice.module.find.SearchArticleOrAuthorsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search results (搜索结果): the matching authors and articles, the hot words when nothing
 * matches, and "more" for all matching authors.
 */
public class SearchArticleOrAuthorsResultActivityTest extends AppTest {

    private static SearchArticleOrAuthorsResultActivity searchFor(String text) {
        SearchArticleOrAuthorsActivity search = openSearch();
        EditText box = search.findViewById(R.id.et_find);
        type(box, text);
        pressEnter(box);
        SearchArticleOrAuthorsResultActivity results = next(search, SearchArticleOrAuthorsResultActivity.class);
        ListView list = results.findViewById(R.id.plv_article);
        waitFor(() -> list.getAdapter() != null
                || results.findViewById(R.id.ll_result_null).getVisibility() == View.VISIBLE);
        return results;
    }

    @Test
    public void matchingAuthorsAndArticlesOpenTheirPages() {
        SearchArticleOrAuthorsResultActivity results = searchFor("笔记");
        ListView list = results.findViewById(R.id.plv_article);
        // searchFor may return as soon as the adapter exists, so the article section header is
        // awaited separately.
        waitFor(() -> texts(list).contains("文章 （3 ）"));
        String shown = texts(list);
        // five authors match (three shown), and the three articles of Kiki护肤笔记, newest first
        assertTrue(shown, shown.contains("自媒体 （5 ）") && shown.contains("文章 （3 ）")
                && shown.contains("小鹿美妆") && shown.contains("Kiki护肤笔记") && shown.contains("美妆笔记本"));
        // Header and footer views are subtracted so that only article rows count: three rows for
        // three articles.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(View.GONE, results.findViewById(R.id.ll_result_null).getVisibility());

        // The author slot re_media2 opens author 4 in the test data.
        results.findViewById(R.id.re_media2).performClick();
        MediaPersonActivity author = next(results, MediaPersonActivity.class);
        assertEquals("4", author.getIntent().getStringExtra("authorID"));

        // ListView positions include header views, so position 3 is the row the test data maps to
        // article 1002, not the third article.
        list.performItemClick(null, 3, 3);
        ArticleActivity article = next(results, ArticleActivity.class);
        assertEquals(1002, article.getIntent().getIntExtra("articleID", 0));
    }

    @Test
    public void moreOpensAllMatchingAuthors() {
        SearchArticleOrAuthorsResultActivity results = searchFor("笔记");
        View more = results.findViewById(R.id.re_see_more);
        // The more link becomes visible only after the author section has loaded.
        waitFor(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();

        SearchSeeMoreMediaActivity all = next(results, SearchSeeMoreMediaActivity.class);
        // The searched word is handed to the see-more page as defaultText.
        assertEquals("笔记", all.getIntent().getStringExtra("defaultText"));
        ListView list = all.findViewById(R.id.plv_article);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String shown = texts(list);
        assertTrue(shown, shown.contains("自媒体 （5）") && shown.contains("Lucy的穿搭笔记"));
        // Five rows, one for each matching author, once headers and footers are removed, against
        // the three shown on the results page.
        assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // As above, the position includes headers; here it opens author 1.
        list.performItemClick(null, 3, 3);
        MediaPersonActivity author = next(all, MediaPersonActivity.class);
        assertEquals("1", author.getIntent().getStringExtra("authorID"));

        // a word no author matches shows the hot words, and a chip searches that word
        EditText box = all.findViewById(R.id.et_find);
        // The box is emptied first because type inserts at the cursor and would otherwise add to
        // the earlier word.
        box.setText("");
        type(box, "咖啡");
        pressEnter(box);
        ViewGroup hot = all.findViewById(R.id.fblayout_hot_find);
        // Five chips means the hot words have arrived, and the empty panel then shows its message
        // above the hot-word title.
        waitFor(() -> hot.getChildCount() == 5);
        assertTrue(texts(all.findViewById(R.id.ll_result_null)).contains("没有找到相关自媒体\n热门搜索"));
        chip(hot, "小鹿美妆").performClick();
        // Tapping a chip runs a new search on the same page: the header changes to one author and
        // the empty panel hides.
        waitFor(() -> texts(list).contains("自媒体 （1）"));
        assertEquals(View.GONE, all.findViewById(R.id.ll_result_null).getVisibility());

        // a paste that would go over 20 characters is refused as a whole
        String before = box.getText().toString();
        // A single piece of twenty-one characters exceeds the limit regardless of the box's
        // content, and the box keeps its earlier text.
        type(box, "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("搜索字数不得超过20个字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, box.getText().toString());
    }

    @Test
    public void noMatchShowsHotWordsWhichSearchAgain() {
        SearchArticleOrAuthorsResultActivity results = searchFor("咖啡");
        View none = results.findViewById(R.id.ll_result_null);
        ViewGroup hot = results.findViewById(R.id.fblayout_hot_find);
        // Waiting for all five chips ensures the empty panel is filled before its text is read.
        waitFor(() -> hot.getChildCount() == 5);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertTrue(texts(none).contains("没有找到相关结果"));

        // 口红 finds articles but no author: the results show instead of the empty page
        chip(hot, "口红").performClick();
        ListView list = results.findViewById(R.id.plv_article);
        waitFor(() -> texts(list).contains("文章 （3 ）"));
        // The results replace the empty panel, and the chip's word is written into the search box.
        assertEquals(View.GONE, none.getVisibility());
        assertEquals("口红", ((EditText) results.findViewById(R.id.et_find)).getText().toString());
    }
}
