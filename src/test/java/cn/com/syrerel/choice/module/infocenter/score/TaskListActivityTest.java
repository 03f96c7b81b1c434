/*
 * Checks the score task screen and score reporting against the test server, starting each test
 * like a fresh process. The static fetch time in UploadTaskUtils is reset by reflection so the
 * task list is fetched again at start, and then lily logs in. The first test reads the task rows
 * and the day's totals after the start-up login report. The second shares a list through the share
 * sheet and reads the custom toast and the server's score.
 */
package cn.com.syrerel.choice.module.infocenter.score;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


import cn.com.syrerel.choice.AppTest;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.module.infocenter.product.InventoryListActivity;
import cn.com.syrerel.choice.module.infocenter.product.ProductListDetailActivity;
import cn.com.syrerel.choice.module.main.MainActivity;
import cn.com.syrerel.choice.server.Store;
import cn.com.syrerel.choice.wxapi.ShareModifyActivity;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * Scores: the task list from the drawer with the server's tasks and the day's totals, and a
 * finished task (sharing) reported with its "+N" toast.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the day's totals are read before the share
public class TaskListActivityTest extends AppTest {

    /**
     * Id of the "lily" account; the server's user and inventoriesOf are keyed by it.
     */
    private static final String LILY = "10001";

    @Before
    public void freshStart() throws Exception {
        // The reset comes before login and before any screen starts, so the first MainActivity
        // start fetches the tasks.
        newProcess();
        login("lily", "choice123");
    }

    @Test
    public void drawerShowsTheServersTasksAndTodaysScore() {
        MainActivity main = start(MainActivity.class, new Intent());
        // the start reports the day's login task once the task ids are in
        waitFor(() -> server.state().user(LILY).score == 125);
        TaskListActivity tasks = openTasks(main);
        waitFor(() -> texts(tasks.findViewById(R.id.llayout_dailyTask)).contains("登录悦选"));

        // The expected strings show that the row texts are joined with a newline after each one:
        // the name first, then "已完成" or the reward.
        assertEquals("登录悦选\n已完成\n", rowTexts(tasks, R.id.llayout_dailyTask, "登录悦选"));
        // The task name ends in a space, as the server names it, and the reward reads "+2*5".
        assertEquals("阅读文章*5 \n+2*5\n", rowTexts(tasks, R.id.llayout_dailyTask, "阅读文章*5 "));
        assertEquals("首次登录悦选\n+50\n", rowTexts(tasks, R.id.llayout_noviceTask, "首次登录悦选"));
        assertEquals("连续登录7天（1/7）\n+30\n", rowTexts(tasks, R.id.llayout_privilegeTask, "连续登录7天（1/7）"));
        // earned today: the login task; still to earn: every other task's remaining times
        assertEquals("5", text(tasks, R.id.tv_leftHaveGetScore));
        // The remaining total is shown with its "/ " prefix.
        assertEquals("/ 200", text(tasks, R.id.tv_leftCanGetScore));
    }

    @Test
    public void sharingReportsTheTaskAndShowsItsScore() {
        // The list holds product 101, since an empty list refuses to be shared.
        Store.Inventory inv = new Store.Inventory();
        inv.listID = 8301;
        inv.title = "彩妆";
        inv.desc = "";
        inv.products.add(101);
        server.state().inventoriesOf(LILY).add(inv);
        MainActivity main = start(MainActivity.class, new Intent());
        // The score is read after start, and the test expects exactly 3 more once the share is
        // reported.
        int before = server.state().user(LILY).score;

        openDrawer(main);
        main.findViewById(R.id.rlayout_productList).performClick();
        InventoryListActivity lists = next(main, InventoryListActivity.class);
        waitFor(() -> texts(lists.findViewById(R.id.plv_list)).contains("彩妆"));
        // clickText, unlike click, keeps searching after a match.
        clickText(lists.findViewById(R.id.plv_list), "彩妆");
        ProductListDetailActivity detail = next(lists, ProductListDetailActivity.class);
        waitFor(() -> texts(detail.findViewById(R.id.plv_content)).contains("丝绒哑光口红 #06"));
        detail.findViewById(R.id.iv_share).performClick();
        ShareModifyActivity sheet = next(detail, ShareModifyActivity.class);
        sheet.findViewById(R.id.imofan_share_sina).performClick();

        // The reward toast is built from a custom view, so the test waits on that view's texts
        // rather than on toast text.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && texts(ShadowToast.getLatestToast().getView()).contains("分享成功"));
        assertEquals("+3\n分享成功\n", texts(ShadowToast.getLatestToast().getView()));
        // The server score rises by the same 3 points the toast shows.
        assertEquals(before + 3, server.state().user(LILY).score);
    }

    /** A new app process: the task list is fetched again at the first start. */
    private static void newProcess() throws Exception {
        // The field is static, so it persists across tests in one JVM; setting it to 0 keeps an
        // earlier test's fetch time from carrying over.
        java.lang.reflect.Field last = UploadTaskUtils.class.getDeclaredField("lastGetAllTasksTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }


    /**
     * The drawer's llayout_scoreShop entry is what opens TaskListActivity.
     */
    static TaskListActivity openTasks(MainActivity main) {
        openDrawer(main);
        main.findViewById(R.id.llayout_scoreShop).performClick();
        return next(main, TaskListActivity.class);
    }

    private static String text(TaskListActivity tasks, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) tasks.findViewById(id)).getText().toString();
    }

    /** The texts of the task row whose name is given. */
    private static String rowTexts(TaskListActivity tasks, int section, String name) {
        // Rows are the section's direct children. A row matches when its first text is the name,
        // because the name is followed by "\n". When nothing matches, the error lists all of the
        // section's texts.
        android.view.ViewGroup rows = tasks.findViewById(section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (texts(row).startsWith(name + "\n")) {
                return texts(row);
            }
        }
        throw new AssertionError("no task " + name + " in\n" + texts(rows));
    }

    private static void clickText(View root, String text) {
        // A matching TextView has its nearest ancestor with a click listener clicked, and the
        // search then returns from that branch only.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Recurses into every child, so every matching view in the tree is clicked, and
                // finding none clicks nothing without failing.
                clickText(g.getChildAt(i), text);
            }
        }
    }
}
