/*
 * Static helpers for score feedback: showLoginToast builds a full-screen popup announcing the
 * points earned, and showTaskToast shows a short, centred Toast for one task. Each one stores the
 * given activity in mActivity only while it runs, then sets it back to null. mActivity is kept
 * because initPopupWindow reads it to find the decor view; the listeners capture the activity
 * parameter instead. The single popup is held in pw_task, which dismissPopupWindow dismisses and
 * clears.
 */
package cn.com.syrerel.choice.module.infocenter.score;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.utils.IntentUtils;

/**
 * 弹出任务积分弹窗和任务提示Toast
 */
public class TaskPopupWindowUtils {
    /**
     * The popup last shown by showLoginToast. A new call replaces this reference, and
     * dismissPopupWindow sets it back to null.
     */
    private static PopupWindow pw_task;
    /**
     * Holds the activity passed in only while a show call runs.
     */
    private static Activity mActivity;

    /**
     * Closing through the close icon, or touching outside the content, runs finishCallback if one
     * was given. The gift button opens ScoreShopActivity and dismisses the popup without running
     * it.
     */
    public static void showLoginToast(final Activity activity, int score, final FinishCallback finishCallback) {
        mActivity = activity;
        View view = View.inflate(mActivity, R.layout.pw_task_layout, null);
        LinearLayout llayout_root = (LinearLayout) view.findViewById(R.id.llayout_root); //点击背景框，背景框消失
        RelativeLayout rlayout_parent = (RelativeLayout) view.findViewById(R.id.rlayout_parent); //包含弹出内容的父容器
        TextView tv_scoreTip = (TextView) view.findViewById(R.id.tv_scoreTip);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        Button btn_score2Gift = (Button) view.findViewById(R.id.btn_score2Gift);
        // An empty click listener makes the content container clickable, so touches on it are
        // consumed there and never reach the root's dismissing touch listener.
        rlayout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                if (finishCallback != null)
                    finishCallback.onFinished();
            }
        });
        tv_scoreTip.setText("恭喜获得" + score + "积分");
        llayout_root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopupWindow();
                if (finishCallback != null)
                    finishCallback.onFinished();
                return false;
            }
        });
        btn_score2Gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivity(activity, ScoreShopActivity.class);
                dismissPopupWindow();
            }
        });
        // mActivity must still be set here, since initPopupWindow anchors the popup to its decor
        // view.
        initPopupWindow(view);
        mActivity = null;
    }

    public static void showTaskToast(Activity activity, int taskScore, String taskName) {
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_task_toast_layout, null);
        TextView tv_taskScore = (TextView) view.findViewById(R.id.tv_taskScore);
        TextView tv_taskName = (TextView) view.findViewById(R.id.tv_taskName);
        // The score line appears only for a positive score, e.g. 10 gives "+10"; zero or less
        // hides it, leaving only the task name.
        if (taskScore > 0) {
            tv_taskScore.setVisibility(View.VISIBLE);
            tv_taskScore.setText("+" + taskScore);
        } else {
            tv_taskScore.setVisibility(View.GONE);
        }
        tv_taskName.setText(taskName);
        Toast toast = new Toast(mActivity);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
        mActivity = null;
    }

    /**
     * Builds a full-screen, focusable popup that slides in with FROM_BOTTOM_IN, anchored to the
     * bottom of mActivity's decor view; mActivity must be non-null on entry.
     */
    private static void initPopupWindow(View view) {
        pw_task = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        pw_task.setTouchable(true);
        pw_task.setOutsideTouchable(true);
        pw_task.setFocusable(true);
        pw_task.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        pw_task.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no popup is held or it is already hidden, so closing again after a
     * dismissal has no effect.
     */
    private static void dismissPopupWindow() {
        if (pw_task != null && pw_task.isShowing()) {
            pw_task.dismiss();
            pw_task = null;
        }
    }

    /**
     * Lets callers of showLoginToast react when the user closes the popup in any way other than
     * the gift button.
     */
    public interface FinishCallback {
        void onFinished();
    }
}
