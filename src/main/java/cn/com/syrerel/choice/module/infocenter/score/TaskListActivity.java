/*
 * Shows the signed-in user's score tasks. init shows a progress dialog and calls getData, which
 * fetches the score index and, when the task list is non-empty, passes it to initTaskList.
 * initTaskList totals earned and obtainable points into two instance fields, records each task's
 * id and finished flag in preferences, and sorts tasks by type into daily, novice and privilege
 * lists. The three init*Task methods then turn those lists into rows. setViewVisible switches
 * between the network-error image, the no-data image and the scrolling content, and tapping the
 * network-error image repeats the request.
 */
package cn.com.syrerel.choice.module.infocenter.score;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.SpannableUtils;
import cn.com.pc.framwork.utils.operation.StringUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.ScoreShop;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表
 */
public class TaskListActivity extends BaseActivity {
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_leftHaveGetScore;
    private TextView tv_leftCanGetScore;
    private TextView tv_rightHaveGetScore;
    private TextView tv_rightCanGetScore;
    private LinearLayout llayout_dailyTask;
    private LinearLayout llayout_privilegeTask;
    private LinearLayout llayout_noviceTask;
    private TextView tv_noviceTask;
    private View view_noviceTaskDivider;
    private ScrollView sv_content;
    private ProgressDialog progressDialog;
    private ImageView iv_networkError;
    private ImageView iv_noData;
    /**
     * Points still obtainable, summed by initTaskList; shown alone on the right and after "/ " on
     * the left.
     */
    private int canGetTaskScore;
    /**
     * Points already earned, summed by initTaskList alongside canGetTaskScore.
     */
    private int haveGetTaskScore;
    /**
     * Per-type task lists; initTaskList replaces all three with new lists on each call that
     * receives tasks.
     */
    private List<ScoreShop.TaskListEntity> dailyTaskList;
    private List<ScoreShop.TaskListEntity> noviceTaskList;
    private List<ScoreShop.TaskListEntity> privilegeTaskList;

    /**
     * No extras are read from the starting intent.
     */
    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_task_list);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_leftHaveGetScore = (TextView) findViewById(R.id.tv_leftHaveGetScore);
        tv_leftCanGetScore = (TextView) findViewById(R.id.tv_leftCanGetScore);
        tv_rightHaveGetScore = (TextView) findViewById(R.id.tv_rightHaveGetScore);
        tv_rightCanGetScore = (TextView) findViewById(R.id.tv_rightCanGetScore);
        llayout_dailyTask = (LinearLayout) findViewById(R.id.llayout_dailyTask);
        llayout_privilegeTask = (LinearLayout) findViewById(R.id.llayout_privilegeTask);
        llayout_noviceTask = (LinearLayout) findViewById(R.id.llayout_noviceTask);
        tv_noviceTask = (TextView) findViewById(R.id.tv_noviceTask);
        view_noviceTaskDivider = findViewById(R.id.view_noviceTaskDivider);
        sv_content = (ScrollView) findViewById(R.id.sv_content);
        iv_networkError = (ImageView) findViewById(R.id.iv_networkError);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Retry path: shows the dialog again and repeats the request, and getData's callbacks
        // dismiss it. It relies on progressDialog having been created in init.
        iv_networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                getData();
            }
        });
    }

    /**
     * The progress dialog is created before the first request because getData's callbacks and the
     * retry listener both use it.
     */
    @Override
    protected void init() {
        tv_title.setText("任务列表");
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        getData();
    }

    /**
     * Always goes to the network. A Cookie header carrying the session id is added only when a
     * logged-in account has a non-empty session id; otherwise the header map is sent empty.
     */
    private void getData() {
        Account account = AccountUtils.getLoginAccount();
        Map<String, String> headers = new HashMap<>();
        if (account != null && !StringUtils.isEmpty(account.getSessionId())) {
            headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        }
        // Each callback first dismisses the dialog if it is showing. A parsed result with tasks
        // shows the content. A null result, an empty list or a failure given as a string shows the
        // no-data image. A thrown error shows the network-error image, which can be tapped to
        // retry.
        HttpJsonToData.getT(Urls.SCORE_INDEX, ScoreShop.class, HttpManager.RequestType.FORCE_NETWORK, "", headers,
                null, new HttpJsonToData.HttpCallBack<ScoreShop>() {
                    @Override
                    public void onSuccess(ScoreShop scoreShop) {
                        super.onSuccess(scoreShop);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (scoreShop != null) {
                            List<ScoreShop.TaskListEntity> taskList = scoreShop.getTaskList();
                            if (taskList != null && taskList.size() > 0) {
                                setViewVisible(View.GONE, View.GONE, View.VISIBLE);
                                initTaskList(taskList);
                            } else {
                                setViewVisible(View.GONE, View.VISIBLE, View.GONE);
                            }
                        } else {
                            setViewVisible(View.GONE, View.VISIBLE, View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(String content) {
                        super.onFailure(content);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        setViewVisible(View.GONE, View.VISIBLE, View.GONE);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        setViewVisible(View.VISIBLE, View.GONE, View.GONE);
                    }
                });
    }

    /**
     * Takes View visibility constants for the network-error image, the no-data image and the
     * content, in that order. Every caller in this class makes exactly one of them VISIBLE.
     */
    private void setViewVisible(int isNetWorkErrorVisible, int isNoDataVisible, int isContentVisible) {
        iv_networkError.setVisibility(isNetWorkErrorVisible);
        iv_noData.setVisibility(isNoDataVisible);
        sv_content.setVisibility(isContentVisible);
    }

    /**
     * Walks the tasks once, updating both totals, writing preferences and sorting each task by
     * type. It then fills the four score labels and builds the three sections. The totals are
     * instance fields that this method only adds to.
     */
    private void initTaskList(List<ScoreShop.TaskListEntity> taskList) {
        if (taskList != null && taskList.size() > 0) {
            dailyTaskList = new ArrayList<>();
            noviceTaskList = new ArrayList<>();
            privilegeTaskList = new ArrayList<>();
            for (ScoreShop.TaskListEntity taskListEntity : taskList) {
                int dailyLimit = taskListEntity.getDailyLimit();
                int taskScore = taskListEntity.getTaskScore();
                int taskType = taskListEntity.getTaskType();
                int todayTimes = taskListEntity.getTodayTimes();
                int isFinished = taskListEntity.getIsFinished();
                int keepDays = taskListEntity.getKeepDays();
                int maxSchedule = taskListEntity.getMaxSchedule();
                // A task counts as complete only when its finished flag is 1 and keepDays equals
                // maxSchedule. A task with the flag set but keepDays short of maxSchedule falls to
                // the unfinished branch.
                if (isFinished == 1 && keepDays == maxSchedule) {
                    if (taskType == 2) {
                        int isToday = taskListEntity.getIsToday();
                        if (isToday == 0) {
                            //判断任务是否为新手级任务，是则判断这个任务是否为今天完成，如果不是今天完成，不显示该任务
                            //不累加该任务得分数
                            continue;
                        }
                    }
                    // A complete daily task (type 1) earns its score once per allowed daily
                    // repeat; any other complete task earns it once. For example, score 5 with
                    // dailyLimit 3 adds 15, while a daily task with dailyLimit 0 adds 5.
                    haveGetTaskScore += taskScore * (taskType == 1 && dailyLimit > 0 ? dailyLimit : 1);
                } else {//未完成
                    // An unfinished daily task credits the repeats already done today and counts
                    // the rest as obtainable: score 5, dailyLimit 3, todayTimes 1 adds 5 earned
                    // and 10 obtainable. Other types add their score once to obtainable. A daily
                    // task with no repeats left (todayTimes at or above dailyLimit) also adds its
                    // score once.
                    if (taskType == 1)
                        haveGetTaskScore += taskScore * (todayTimes > 0 ? todayTimes : 0);
                    int unFinishedTimes = dailyLimit - todayTimes;
                    canGetTaskScore += taskScore * (taskType == 1 && unFinishedTimes > 0 ? unFinishedTimes : 1);
                }
                String taskName = taskListEntity.getTaskName();
                int taskId = taskListEntity.getTaskId();
                // Every task not skipped above is written here: its id and finished flag, each
                // under a name built from the user id, with the task name as the key.
                PreferencesUtils.setPreferences(this, "taskID" + AccountUtils.getUserID(), taskName, taskId);
                PreferencesUtils.setPreferences(this, "isTaskFinished" + AccountUtils.getUserID(), taskName, isFinished);
                // Tasks of a type other than 1, 2 or 3 still count toward the totals and are
                // stored, but get no row.
                switch (taskType) {
                    case 1://日常任务列表
                        dailyTaskList.add(taskListEntity);
                        break;
                    case 2://新手任务列表
                        // Novice tasks with the finished flag set are not listed, even though they
                        // were already counted in a total above.
                        if (taskListEntity.getIsFinished() != 1)
                            noviceTaskList.add(taskListEntity);
                        break;
                    case 3://特权任务列表
                        privilegeTaskList.add(taskListEntity);
                        break;
                }
            }
            // The same two totals fill two label pairs; the left obtainable label gets "/ " so it
            // reads as earned / obtainable.
            tv_rightCanGetScore.setText("" + canGetTaskScore);
            tv_leftCanGetScore.setText("/ " + canGetTaskScore);
            tv_leftHaveGetScore.setText("" + haveGetTaskScore);
            tv_rightHaveGetScore.setText("" + haveGetTaskScore);
            initDailyTask(dailyTaskList);
            initNoviceTask(noviceTaskList);
            initPrivilegeTask(privilegeTaskList);
        }
    }


    /**
     * Appends one horizontal row per daily task to llayout_dailyTask, each holding a name label
     * and a right-aligned score label. A divider goes between consecutive rows, with none after
     * the last. Rows are added to whatever the layout already holds.
     */
    private void initDailyTask(List<ScoreShop.TaskListEntity> dailyTaskList) {
        if (dailyTaskList != null && dailyTaskList.size() > 0) {
            int len = dailyTaskList.size();
            for (int i = 0; i < len; i++) {
                LinearLayout llayout_allDailyTask = new LinearLayout(this);
                TextView tv_taskName = new TextView(this);
                int dailyLimit = dailyTaskList.get(i).getDailyLimit();
                String taskName = dailyTaskList.get(i).getTaskName();
                // For a task repeatable more than once a day, "*limit " is appended to the name
                // and the "*limit" part is coloured red. For example, "Read" with limit 3 becomes
                // "Read*3 ": start is the first '*' at 4, and end is 4 + 1 + 1 = 6.
                if (dailyLimit > 1) {
                    taskName += "*" + dailyLimit + " ";
                    int start = taskName.indexOf("*");
                    int end = start + (String.valueOf(dailyLimit)).length() + 1;
                    SpannableString formatContent = SpannableUtils.setTextForeground(taskName, start, end, Color.parseColor("#ff0000"));
                    tv_taskName.setText(formatContent);
                } else {
                    tv_taskName.setText(taskName);
                }
                tv_taskName.setGravity(Gravity.START);
                tv_taskName.setTextColor(Color.parseColor("#333333"));
                tv_taskName.setTextSize(14);
                llayout_allDailyTask.addView(tv_taskName);

                //任务内容文字排列布局
                LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Zero width with weight 1 lets the score label take all the width the name
                // leaves, so END gravity puts its text at the right edge, 15dp in.
                scoreParams.weight = 1;
                scoreParams.width = 0;
                scoreParams.rightMargin = DisplayUtils.convertDIP2PX(this, 15);

                TextView tv_score = new TextView(this);
                int isFinished = dailyTaskList.get(i).getIsFinished();
                // This checks only the finished flag, whereas the complete test in initTaskList
                // also needs keepDays to equal maxSchedule. An unfinished repeatable task shows
                // its score and repeat count, e.g. "+5*3".
                if (isFinished == 1) {
                    tv_score.setText("已完成");
                    tv_score.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    int taskScore = dailyTaskList.get(i).getTaskScore();
                    if (dailyLimit > 1) {
                        tv_score.setText("+" + taskScore + "*" + dailyLimit);
                    } else {
                        tv_score.setText("+" + taskScore);
                    }
                    tv_score.setTextColor(Color.parseColor("#b0a377"));
                }
                tv_score.setGravity(Gravity.END);
                tv_score.setTextSize(14);
                tv_score.setLayoutParams(scoreParams);
                llayout_allDailyTask.addView(tv_score);

                //添加每个任务
                llayout_dailyTask.addView(llayout_allDailyTask);
                //添加分割线
                TextView tv_divider = new TextView(this);
                // A 0.5dp grey bar with 15dp above and below. It is built for every row but added
                // only between rows.
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(this, 0.5f));
                dividerParams.topMargin = DisplayUtils.convertDIP2PX(this, 15);
                dividerParams.bottomMargin = DisplayUtils.convertDIP2PX(this, 15);
                tv_divider.setBackgroundColor(Color.parseColor("#ececec"));
                tv_divider.setLayoutParams(dividerParams);
                if (i != len - 1) {
                    llayout_dailyTask.addView(tv_divider);
                }
            }
        }

    }

    /**
     * Uses the same row layout as initDailyTask, but for privilege tasks. The name is followed by
     * progress in full-width brackets, e.g. keepDays 2 of maxSchedule 7 gives "（2/7）".
     */
    private void initPrivilegeTask(List<ScoreShop.TaskListEntity> privilegeTaskList) {
        if (privilegeTaskList != null && privilegeTaskList.size() > 0) {
            int len = privilegeTaskList.size();
            for (int i = 0; i < len; i++) {
                LinearLayout llayout_allPrivilegeTask = new LinearLayout(this);
                TextView tv_taskName = new TextView(this);
                int maxSchedule = privilegeTaskList.get(i).getMaxSchedule();
                int keepDays = privilegeTaskList.get(i).getKeepDays();
                String taskName = privilegeTaskList.get(i).getTaskName();
                tv_taskName.setText(taskName + "（" + keepDays + "/" + maxSchedule + "）");
                tv_taskName.setGravity(Gravity.START);
                tv_taskName.setTextColor(Color.parseColor("#333333"));
                tv_taskName.setTextSize(14);
                llayout_allPrivilegeTask.addView(tv_taskName);

                //任务内容文字排列布局
                LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                scoreParams.weight = 1;
                scoreParams.width = 0;
                scoreParams.rightMargin = DisplayUtils.convertDIP2PX(this, 15);

                TextView tv_score = new TextView(this);
                int isFinished = privilegeTaskList.get(i).getIsFinished();
                int privilegeTaskKeepDays = privilegeTaskList.get(i).getKeepDays();
                int privilegeTaskMaxSchedule = privilegeTaskList.get(i).getMaxSchedule();
                // Uses the same complete test as initTaskList, so a finished flag alone still
                // shows the score.
                if (isFinished == 1 && privilegeTaskKeepDays == privilegeTaskMaxSchedule) {
                    tv_score.setText("已完成");
                    tv_score.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    tv_score.setText("+" + privilegeTaskList.get(i).getTaskScore());
                    tv_score.setTextColor(Color.parseColor("#b0a377"));
                }
                tv_score.setGravity(Gravity.END);
                tv_score.setTextSize(14);
                tv_score.setLayoutParams(scoreParams);
                llayout_allPrivilegeTask.addView(tv_score);

                //添加每个任务
                llayout_privilegeTask.addView(llayout_allPrivilegeTask);
                //添加分割线
                TextView tv_divider = new TextView(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(this, 0.5f));
                dividerParams.topMargin = DisplayUtils.convertDIP2PX(this, 15);
                dividerParams.bottomMargin = DisplayUtils.convertDIP2PX(this, 15);
                tv_divider.setBackgroundColor(Color.parseColor("#ececec"));
                tv_divider.setLayoutParams(dividerParams);
                if (i != len - 1) {
                    llayout_privilegeTask.addView(tv_divider);
                }
            }
        }
    }

    /**
     * The novice header and rows are shown only when the list has tasks; otherwise the header, the
     * container and view_noviceTaskDivider are hidden. Rows always show the score, because
     * initTaskList lists only novice tasks whose finished flag is not 1.
     */
    private void initNoviceTask(List<ScoreShop.TaskListEntity> noviceTaskList) {
        if (noviceTaskList != null && noviceTaskList.size() > 0) {
            tv_noviceTask.setVisibility(View.VISIBLE);
            llayout_noviceTask.setVisibility(View.VISIBLE);
            int len = noviceTaskList.size();
            for (int i = 0; i < len; i++) {
                LinearLayout llayout_allNovieTask = new LinearLayout(this);
                TextView tv_taskName = new TextView(this);
                tv_taskName.setText(noviceTaskList.get(i).getTaskName());
                tv_taskName.setGravity(Gravity.START);
                tv_taskName.setTextColor(Color.parseColor("#333333"));
                tv_taskName.setTextSize(14);
                llayout_allNovieTask.addView(tv_taskName);

                //任务内容文字排列布局
                LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                scoreParams.weight = 1;
                scoreParams.width = 0;
                scoreParams.rightMargin = DisplayUtils.convertDIP2PX(this, 15);

                TextView tv_score = new TextView(this);
                tv_score.setText("+" + noviceTaskList.get(i).getTaskScore());
                tv_score.setGravity(Gravity.END);
                tv_score.setTextColor(Color.parseColor("#b0a377"));
                tv_score.setTextSize(14);
                tv_score.setLayoutParams(scoreParams);
                llayout_allNovieTask.addView(tv_score);

                //添加每个任务
                llayout_noviceTask.addView(llayout_allNovieTask);
                //添加分割线
                TextView tv_divider = new TextView(this);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.convertDIP2PX(this, 0.5f));
                dividerParams.topMargin = DisplayUtils.convertDIP2PX(this, 15);
                dividerParams.bottomMargin = DisplayUtils.convertDIP2PX(this, 15);
                tv_divider.setBackgroundColor(Color.parseColor("#ececec"));
                tv_divider.setLayoutParams(dividerParams);
                if (i != len - 1) {
                    llayout_noviceTask.addView(tv_divider);
                }
            }
        } else {
            tv_noviceTask.setVisibility(View.GONE);
            llayout_noviceTask.setVisibility(View.GONE);
            view_noviceTaskDivider.setVisibility(View.GONE);
        }
    }

    /**
     * On each resume, reports the page to Mofang under its page name and sends an extra event tied
     * to the score index URL; onPause makes the matching Mofang call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Mofang.onResume(this, "任务列表页");
        Mofang.onExtEvent(mContext, 5730, "page", Urls.SCORE_INDEX, 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
