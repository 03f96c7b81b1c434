/*
 * Tests the search page reached from the find tab and holds helpers that
 * SearchArticleOrAuthorsResultActivityTest imports statically. openSearch goes through
 * FindNewViewTest.openFindTab and waits for the hot words, chip finds the view showing a given
 * word in a word flow, type inserts text at the cursor piece by piece, and pressEnter sends a full
 * Enter press. The tests check that a hot word or typed word starts the results page with
 * searchText, that choosing a hot word also finishes this page, and that empty, over-long or emoji
 * input does not search.
 */
package cn.com.syrerel.choice.module.find;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search page (搜索) from the find tab's search box: hot words from the server, and typed
 * text of at most 20 characters without emoji.
 */
public class SearchArticleOrAuthorsActivityTest extends AppTest {

    static SearchArticleOrAuthorsActivity openSearch() {
        MainActivity main = FindNewViewTest.openFindTab();
        main.findViewById(R.id.re_jump_search).performClick();
        SearchArticleOrAuthorsActivity search = next(main, SearchArticleOrAuthorsActivity.class);
        ViewGroup hot = search.findViewById(R.id.fblayout_hot_find);
        // Hot words arrive after the page opens; returning earlier would make the tests read an
        // empty flow.
        waitFor(() -> hot.getChildCount() > 0);
        return search;
    }

    /** The chip showing the word in a flow of search words. */
    static TextView chip(ViewGroup flow, String word) {
        for (int i = 0; i < flow.getChildCount(); i++) {
            TextView text = flow.getChildAt(i).findViewById(R.id.tv_content);
            // Matching is on the exact text of tv_content, so the first chip with that word is
            // returned.
            if (word.equals(text.getText().toString())) {
                return text;
            }
        }
        // The message lists the flow's words so a failure shows what was there.
        throw new AssertionError("no chip " + word + " in " + texts(flow));
    }

    /** Types as a keyboard does: each piece goes in at the cursor. */
    static void type(EditText box, String... pieces) {
        for (String piece : pieces) {
            // Inserting at the selection start, instead of replacing the whole text, lets length
            // and emoji limits see each piece separately, as with keystrokes.
            box.getText().insert(box.getSelectionStart(), piece);
        }
    }

    static void pressEnter(View box) {
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both the down and the up event are sent, as a real key press would.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void hotWordFromServerOpensItsResults() {
        SearchArticleOrAuthorsActivity search = openSearch();
        ViewGroup hot = search.findViewById(R.id.fblayout_hot_find);
        // The order is the server's; each chip contributes one line to texts.
        assertEquals("口红\n面霜\n收纳\n风衣\n小鹿美妆\n", texts(hot));
        assertEquals(View.VISIBLE, search.findViewById(R.id.re_all_search_layout).getVisibility());

        chip(hot, "面霜").performClick();
        SearchArticleOrAuthorsResultActivity results = next(search, SearchArticleOrAuthorsResultActivity.class);
        assertEquals("面霜", results.getIntent().getStringExtra("searchText"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void typedTextOfAtMostTwentyCharactersOpensResults() {
        SearchArticleOrAuthorsActivity search = openSearch();
        EditText box = search.findViewById(R.id.et_find);

        // an empty search stays on the page
        pressEnter(box);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        // the 21st character is refused with the app's message, and so is an emoji
        for (int i = 0; i < 21; i++) {
            type(box, "红");
        }
        assertEquals("搜索字数不得超过20个字", ShadowToast.getTextOfLatestToast());
        // Twenty-one single-character inserts leave exactly twenty: only the last one is dropped.
        assertEquals(20, box.getText().length());
        search.findViewById(R.id.re_clear).performClick();
        // The last piece is the two UTF-16 units of one emoji, inserted together so the check sees
        // them as one character.
        type(box, "风", "衣", "\uD83D\uDE00");
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());
        assertEquals("风衣", box.getText().toString());

        pressEnter(box);
        SearchArticleOrAuthorsResultActivity results = next(search, SearchArticleOrAuthorsResultActivity.class);
        assertEquals("风衣", results.getIntent().getStringExtra("searchText"));
    }

    @Test
    public void keyboardSearchKeyOpensResults() {
        SearchArticleOrAuthorsActivity search = openSearch();
        EditText box = search.findViewById(R.id.et_find);
        type(box, "风衣");
        // The keyboard's search action is a separate path from the Enter key used in the test
        // above, and must lead to the same results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchArticleOrAuthorsResultActivity results = next(search, SearchArticleOrAuthorsResultActivity.class);
        assertEquals("风衣", results.getIntent().getStringExtra("searchText"));
    }
}
