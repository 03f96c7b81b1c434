/*
 * Drives a list's product screen, reached from the drawer lists, and checks each action against
 * the test server's stored lists. Setup leaves user 10001 with an empty default list, "彩妆" (8101)
 * holding 101 and 103, and "护肤" (8102) holding 102. The fields makeup and skin keep the very
 * objects added to the server, so assertions read the server's state through them. Row actions,
 * the delete-list dialog and the share sheet are reached through the views and popups the screen
 * shows, with waitFor covering the asynchronous loads. tap and toastText are package-visible and
 * reused by the product page test.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import com.imofan.android.develop.sns.MFSnsShareContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list's products (ProductListDetailActivity): opening, moving and deleting one product, the
 * delete-list dialog that deletes or moves all of them, and sharing the list.
 */
public class ProductListDetailActivityTest extends AppTest {

    private static final String LILY = "10001";
    /**
     * Set anew in each setup to the object list() adds to the server.
     */
    private Store.Inventory makeup;
    private Store.Inventory skin;

    @Before
    public void listsWithProducts() {
        List<Store.Inventory> lists = server.state().inventoriesOf(LILY);
        lists.subList(1, lists.size()).clear();
        // Emptying the default list makes it the empty case in the share test and leaves no
        // overlap with the moved products.
        lists.get(0).products.clear();
        makeup = list(8101, "彩妆", 101, 103);
        skin = list(8102, "护肤", 102);
        login("lily", "choice123");
    }

    @Test
    public void productIsOpenedMovedAndDeleted() {
        ProductListDetailActivity detail = openList("彩妆");
        ListView rows = detail.findViewById(R.id.plv_content);
        waitFor(() -> texts(rows).contains("烟酰胺精华 30ml") && texts(rows).contains("丝绒哑光口红 #06"));
        // The price is shown with a ¥ prefix.
        assertTrue(texts(rows).contains("¥159"));
        // pulling up past the only page closes the spinner again
        detail.onLoadMore();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a tap on the row opens the product
        tap(row(rows, "烟酰胺精华 30ml"));
        // 烟酰胺精华 30ml is product 103, so the started intent carries productID 103.
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(103, open.getIntExtra("productID", 0));

        // move: pick another list in the list picker
        waitFor(() -> inventoriesLoaded(detail));
        // The move happens only after the lists have loaded; clicking 护肤 in the picker moves 103
        // out of 彩妆.
        row(rows, "烟酰胺精华 30ml").findViewById(R.id.tv_move).performClick();
        InventoryListActivityTest.click(InventoryListPopupWindow.pw_productList.getContentView(), "护肤");
        waitFor(() -> "已移动至护肤".equals(ShadowToast.getTextOfLatestToast()));
        // The moved id is appended after the existing 102, and List equality checks order, so the
        // result is [102, 103].
        assertEquals(Arrays.asList(102, 103), skin.products);
        // The moved row leaves the screen once the list reloads.
        waitFor(() -> !texts(rows).contains("烟酰胺精华 30ml"));

        // delete: the product leaves every list
        row(rows, "丝绒哑光口红 #06").findViewById(R.id.tv_delete).performClick();
        // After the delete, makeup holds nothing: 103 had already moved and 101 is now removed.
        waitFor(() -> "已除草".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(makeup.products.isEmpty());
    }

    @Test
    public void deletingAListMovesOrDeletesItsProducts() {
        // move the products to the default list
        ProductListDetailActivity makeupList = openList("彩妆");
        ListView rows = makeupList.findViewById(R.id.plv_content);
        // The dialog's move choice needs the lists, so the test waits for them as well as the
        // rows.
        waitFor(() -> texts(rows).contains("烟酰胺精华 30ml") && inventoriesLoaded(makeupList));
        Dialog dialog = deleteDialog(makeupList);
        // ra_move chooses to move the products, and the positive button confirms. The screen is
        // finishing at once, before the server's toast arrives.
        dialog.findViewById(R.id.ra_move).performClick();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(makeupList.isFinishing());
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        List<Store.Inventory> lists = server.state().inventoriesOf(LILY);
        assertFalse(lists.contains(makeup));
        // The default list then holds 101 and 103; HashSets compare them without regard to the
        // order the server appended them.
        assertEquals(new HashSet<>(Arrays.asList(101, 103)), new HashSet<>(lists.get(0).products));

        // delete the list with its products
        ShadowToast.reset();
        // Toasts were reset first, because the earlier "删除成功" toast would otherwise satisfy the
        // next wait at once.
        ProductListDetailActivity skinList = openList("护肤");
        ListView skinRows = skinList.findViewById(R.id.plv_content);
        waitFor(() -> texts(skinRows).contains("水光保湿面霜 50ml"));
        dialog = deleteDialog(skinList);
        // Confirming without choosing ra_move deletes the list together with its products, so 102
        // is not moved into the default list.
        dialog.findViewById(R.id.positiveButton).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.state().inventoriesOf(LILY).contains(skin));
        assertFalse(lists.get(0).products.contains(102));
    }

    @Test
    public void listIsSharedThroughTheShareSheet() {
        // The default list is empty after setup, so the empty view shows and sharing is refused
        // with a toast.
        ProductListDetailActivity empty = openList("默认清单");
        waitFor(() -> empty.findViewById(R.id.app_empty_nodatas_one_fl).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.iv_share).performClick();
        assertEquals("无种草单品不能分享喔", ShadowToast.getTextOfLatestToast());

        ProductListDetailActivity detail = openList("彩妆");
        ListView rows = detail.findViewById(R.id.plv_content);
        waitFor(() -> texts(rows).contains("烟酰胺精华 30ml"));
        detail.findViewById(R.id.iv_share).performClick();
        ShareModifyActivity sheet = next(detail, ShareModifyActivity.class);
        MFSnsShareContent content = (MFSnsShareContent) sheet.getIntent().getSerializableExtra("content");
        // The share URL carries listID 8101 and userId 10001.
        assertTrue(content.getUrl(), content.getUrl().contains("shareList.xsp?listID=8101&userId=10001"));

        sheet.findViewById(R.id.imofan_share_weixin).performClick();
        // The success toast may carry only a custom view, so the test reads it through toastText.
        waitFor(() -> toastText().contains("分享成功"));
    }

    /**
     * Appends to the server after the default list; setup adds 8101 before 8102, so they sit at
     * indexes 1 and 2.
     */
    private Store.Inventory list(int id, String title, Integer... products) {
        Store.Inventory inv = new Store.Inventory();
        inv.listID = id;
        inv.title = title;
        inv.desc = "";
        inv.products.addAll(Arrays.asList(products));
        server.state().inventoriesOf(LILY).add(inv);
        return inv;
    }

    /**
     * Opens a list from a new home screen each time, waiting for the title before clicking its
     * row.
     */
    private ProductListDetailActivity openList(String title) {
        InventoryListActivity lists = InventoryListActivityTest.openMyLists();
        View content = lists.findViewById(R.id.plv_list);
        waitFor(() -> texts(content).contains(title));
        InventoryListActivityTest.click(content, title);
        return next(lists, ProductListDetailActivity.class);
    }

    /** The menu's delete entry on a list with products opens the delete dialog. */
    private static Dialog deleteDialog(ProductListDetailActivity detail) {
        // Same menu path as an edit. Running the looper lets the delete entry's click show the
        // dialog before it is read.
        detail.findViewById(R.id.iv_edit).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_delete_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the screen has the user's lists, which the move picker offers. */
    private static boolean inventoriesLoaded(ProductListDetailActivity detail) {
        try {
            // Reads the private field by reflection, where non-null means loaded; a missing field
            // becomes an AssertionError so the test fails plainly.
            java.lang.reflect.Field f = ProductListDetailActivity.class.getDeclaredField("inventoryListData");
            f.setAccessible(true);
            return f.get(detail) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The list row that shows this product title. */
    private static View row(ListView rows, String title) {
        // Searches only the children currently laid out, so a row that is not among the ListView's
        // children is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (InventoryListActivityTest.find(child, title) != null) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** A finger's tap: down and up at one spot inside the view. */
    static void tap(View v) {
        // Both events share the down time t, and the up event comes 80 ms later; (60, 40) is the
        // same point in the view's own coordinates for both.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 60, 40, 0));
    }

    /** The latest toast's text, or the texts of its own view (the task toast). */
    static String toastText() {
        // getTextOfLatestToast gives null for a toast built from a custom view, so the code falls
        // back to the texts of that view, or "" when there is no toast or no view.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) {
            return text;
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? "" : texts(toast.getView());
    }
}
