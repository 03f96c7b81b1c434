/*
 * Exercises the lists screen reached from the home drawer against the test server's per-user list
 * store. Setup trims user 10001 back to the first, default list and logs in. Each test opens the
 * screen, waits for the server's lists to show, and then acts through the create or edit form
 * popup held in InventoryListPopupWindow.pw_productList or through the detail screen's menu popup.
 * The helpers openMyLists, click and find are package-visible and are reused by the product test
 * classes, so a change to them reaches those tests too.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My lists (种草清单) from the drawer: the server's lists, creating one with the form's checks,
 * the full-count rule, and editing and deleting a list from its menu.
 */
public class InventoryListActivityTest extends AppTest {

    /**
     * Id of the "lily" account on the test server; inventoriesOf is keyed by it.
     */
    private static final String LILY = "10001";

    /**
     * Runs before each test. subList(1, size).clear() removes every entry after index 0 in place
     * on the server's own list, and only then does lily log in.
     */
    @Before
    public void logIn() {
        // each test starts from the default list alone
        server.state().inventoriesOf(LILY).subList(1, server.state().inventoriesOf(LILY).size()).clear();
        login("lily", "choice123");
    }

    @Test
    public void drawerOpensMyListsAndCreatesOne() {
        InventoryListActivity lists = openMyLists();
        View content = lists.findViewById(R.id.plv_list);
        waitFor(() -> texts(content).contains("默认清单"));

        lists.findViewById(R.id.iv_createList).performClick();
        // The form is read from a static field of InventoryListPopupWindow rather than found
        // through the activity.
        View form = InventoryListPopupWindow.pw_productList.getContentView();
        assertEquals("新建清单", ((TextView) form.findViewById(R.id.tv_operateTitle)).getText().toString());
        // the form's own check: a title is needed
        form.findViewById(R.id.tv_finish).performClick();
        assertEquals("清单名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_productListTitle)).setText("通勤好物");
        ((EditText) form.findViewById(R.id.et_productListDesc)).setText("上班路上用得到");
        form.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> texts(content).contains("通勤好物"));

        // The new list is appended after the default one, so it sits at index 1 on the server.
        Store.Inventory created = server.state().inventoriesOf(LILY).get(1);
        assertEquals("通勤好物", created.title);
        assertEquals("上班路上用得到", created.desc);
    }

    @Test
    public void createIsRefusedOnceNinetyNineListsExist() {
        // Adds 98 lists (i runs from 1 to 98) after the default one, for 99 in all, which is the
        // count at which creating is refused.
        for (int i = 1; i < 99; i++) {
            Store.Inventory inv = new Store.Inventory();
            inv.listID = 9000 + i;
            inv.title = "清单" + i;
            inv.desc = "";
            server.state().inventoriesOf(LILY).add(inv);
        }
        InventoryListActivity lists = openMyLists();
        View content = lists.findViewById(R.id.plv_list);
        waitFor(() -> texts(content).contains("清单1"));

        lists.findViewById(R.id.iv_createList).performClick();
        // The refusal comes straight from the click; the server still holds 99 lists, so nothing
        // was created.
        assertEquals("清单数量已满", ShadowToast.getTextOfLatestToast());
        assertEquals(99, server.state().inventoriesOf(LILY).size());
    }

    @Test
    public void listIsEditedAndDeletedFromItsMenu() {
        Store.Inventory inv = new Store.Inventory();
        inv.listID = 8001;
        inv.title = "旅行";
        inv.desc = "";
        server.state().inventoriesOf(LILY).add(inv);
        InventoryListActivity lists = openMyLists();
        View content = lists.findViewById(R.id.plv_list);
        waitFor(() -> texts(content).contains("旅行"));
        // click walks up from the matching TextView to the row that handles clicks.
        click(content, "旅行");
        ProductListDetailActivity detail = next(lists, ProductListDetailActivity.class);

        // edit: menu, then the form filled with the list's title
        detail.findViewById(R.id.iv_edit).performClick();
        // The menu may show after a posted step, so the test waits until menu() finds it showing.
        waitFor(() -> menu() != null);
        menu().getContentView().findViewById(R.id.tv_edit_list).performClick();
        // Runs the main looper's queued tasks so the menu's click has shown the form before the
        // form is read.
        shadowOf(Looper.getMainLooper()).idle();
        View form = InventoryListPopupWindow.pw_productList.getContentView();
        EditText title = form.findViewById(R.id.et_productListTitle);
        assertEquals("旅行", title.getText().toString());
        title.setText("旅行必带");
        ((EditText) form.findViewById(R.id.et_productListDesc)).setText("轻便小样");
        form.findViewById(R.id.tv_finish).performClick();
        // The update finishes asynchronously, so the test waits for its toast before checking. inv
        // is the object stored on the server, so its desc shows the server's state.
        waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("旅行必带", ((TextView) detail.findViewById(R.id.tv_normal_title)).getText().toString());
        assertEquals("轻便小样", inv.desc);

        // delete: an empty list goes at once and the screen closes
        detail.findViewById(R.id.iv_edit).performClick();
        waitFor(() -> menu() != null);
        menu().getContentView().findViewById(R.id.tv_delete_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // After the delete, only the default list remains, giving a size of 1.
        waitFor(() -> server.state().inventoriesOf(LILY).size() == 1);
        assertEquals("默认清单", server.state().inventoriesOf(LILY).get(0).title);
    }

    /** From the home screen: "我的" opens the drawer, whose 种草清单 entry opens the lists. */
    static InventoryListActivity openMyLists() {
        // Each call starts a new MainActivity, so every test reaches the lists the way a user
        // does.
        MainActivity main = start(MainActivity.class, new Intent());
        openDrawer(main);
        main.findViewById(R.id.rlayout_productList).performClick();
        return next(main, InventoryListActivity.class);
    }

    /** The showing popup window (the list's menu), or null. */
    private static PopupWindow menu() {
        // The latest popup may already be dismissed, so one that is not showing counts as absent.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pw != null && pw.isShowing() ? pw : null;
    }

    /** Clicks the view that shows exactly this text, or its nearest clickable parent. */
    static void click(View root, String text) {
        // When no TextView shows the text, the test fails with an error that names the text.
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs parents until one has a click listener. The instanceof check stops at the root,
        // whose parent is not a View, and the root is then clicked even without a listener.
        // Example: a title TextView inside a row layout that has a listener leads to the row being
        // clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The TextView under view that shows exactly this text, or null. */
    static View find(View view, String text) {
        // Depth-first and pre-order: the view is checked before its children, the children in
        // index order, and the first match wins. The match is exact, so "清单1" does not match
        // "清单10".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
