/*
 * Reports completed scoring tasks to the server and keeps each task's id and finished flag in
 * preferences, stored per user id and task name. getAllTasks fetches the task list, writes those
 * two values for every task, then reports the login tasks. Each upload method reads the stored
 * values and, while the flag is 0, calls uploadTask, which posts the id with the session cookie
 * and answers through UpdateTaskCallback. On success the server's flag is written back, and some
 * methods show a score popup or a plain toast. getAllTasks has to have stored the ids first, or
 * the default id -1 is what gets posted.
 */
package cn.com.syrerel.choice.module.infocenter.score;

import android.app.Activity;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.ScoreShop;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.PreferencesUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers except for one static timestamp; every method is static and the Activity
 * arguments serve only as the preferences context and as the host for toasts and popups.
 */
public class UploadTaskUtils {

    /**
     * Time in milliseconds of the last fetch that returned a non-empty task list; it starts at 0,
     * so the first throttled call to getAllTasks always goes through.
     */
    private static long lastGetAllTasksTime;

    /**
     * 上传任务
     */
    public static void uploadTask(int taskId, final UpdateTaskCallback updateTaskCallback) {
        // No request is sent without a logged-in account, and neither callback is called in that
        // case, so callers get no signal at all when there is no session.
        Account account = AccountUtils.getLoginAccount();
        // Only a null account or a session id equal to the empty string stops the call here; any
        // other session id is sent as it is.
        if (account == null || "".equals(account.getSessionId())) {
            return;
        }
        Map<String, String> header = new HashMap<String, String>();
        // The server identifies the user from this cookie alone; the task id in the body says
        // which task is being reported.
        header.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());

        Map<String, String> params = new HashMap<String, String>();
        params.put("taskId", String.valueOf(taskId));
        // The response is asked for as a plain Object and read as JSON below, and FORCE_NETWORK is
        // passed so the request goes over the network instead of returning an earlier reply.
        HttpJsonToData.postT(Urls.UPDATE_TASK, Object.class, HttpManager.RequestType.FORCE_NETWORK, "", header, params, new HttpJsonToData.HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object content) {
                super.onSuccess(content);
                try {
                    // The body is parsed from its string form, so anything whose toString is not
                    // valid JSON ends up in the catch block and is reported as a failure.
                    JSONObject jsonObject = new JSONObject(content.toString());
                    // The defaults keep a missing field harmless. A missing status (-1) counts as
                    // failure, a missing addScore gives 0 points, and a missing isFinished gives
                    // -1, which callers store unchanged.
                    int status = jsonObject.optInt("status", -1);
                    int addScore = jsonObject.optInt("addScore", 0);
                    int isFinished = jsonObject.optInt("isFinished", -1);
                    // Only status 0 is success. For example,
                    // {"status":0,"addScore":5,"isFinished":1} calls onSuccess(5, 1), and any
                    // other status calls onFailure.
                    if (status == 0) {//成功
                        if (updateTaskCallback != null) {
                            updateTaskCallback.onSuccess(addScore, isFinished);
                        }
                    } else {//失败
                        if (updateTaskCallback != null) {
                            updateTaskCallback.onFailure();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (updateTaskCallback != null) {
                        updateTaskCallback.onFailure();
                    }
                }
            }

            // Transport errors are also reduced to the argument-less onFailure, so the error text
            // never reaches the callers.
            @Override
            public void onFailure(String content) {
                super.onFailure(content);
                if (updateTaskCallback != null) {
                    updateTaskCallback.onFailure();
                }
            }
        });
    }

    /**
     * Reports the login task once per finished-flag state; getAllTasks calls it right after
     * refreshing the stored ids.
     */
    public static void uploadLoginTask(final Activity activity) {
        if (AccountUtils.isLogin()) {
            // The preference file name is "taskID" plus the user id, and the key is the task name,
            // so flags for different accounts on one device never overwrite each other. -1 is read
            // when getAllTasks has not yet stored this task.
            int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "登录悦选", -1);
            final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "登录悦选", 0);
            // A flag of 0 means not finished. Any other stored value, including the -1 that
            // uploadTask passes when the field is missing, skips the upload until getAllTasks
            // rewrites it.
            if (isTaskFinished == 0) {
                uploadTask(taskid, new UpdateTaskCallback() {
                    @Override
                    public void onSuccess(int addScore, int isFinish) {
                        // Stores the server's answer verbatim, so a task that stays unfinished
                        // keeps 0 and is reported again on the next call.
                        PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "登录悦选", isFinish);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }
    }

    /**
     * Has no login check of its own; without a session uploadTask returns early, so nothing is
     * stored.
     */
    public static void uploadReadArticleTask(final Activity activity) {
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "阅读文章", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "阅读文章", 0);
        // The read-check-upload-store pattern here is the same as in every other task method; only
        // the task name and the UI reaction differ.
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "阅读文章", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Shows msg whatever happens to the task; the score popup replaces the plain toast only when
     * the upload succeeds.
     */
    public static void uploadPublishCommentTask(final Activity activity, final String msg) {
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "发表评论", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "发表评论", 0);
        // When the task is unfinished, msg is shown from inside the callbacks, after the request
        // ends, rather than right away.
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "发表评论", isFinish);
                    // The popup shows the points earned together with the caller's message, in
                    // place of the plain toast shown on the other paths.
                    TaskPopupWindowUtils.showTaskToast(activity, addScore, msg);
                }

                @Override
                public void onFailure() {
                    // On failure the caller's message is still shown, so the user's action gets
                    // feedback even when no points are awarded.
                    ToastUtils.showShort(activity, msg);
                }
            });
        } else {
            // An already finished task needs no request, so the message is shown at once.
            ToastUtils.showShort(activity, msg);
        }
    }

    /**
     * Unlike the comment method, this checks login first so that logged-out users still see the
     * share confirmation; otherwise uploadTask would return without calling either callback and no
     * toast would appear.
     */
    public static void uploadShareTask(final Activity activity) {
        if (!AccountUtils.isLogin()) {
            ToastUtils.showShort(activity, "分享成功");
            return;
        }
        // The lookups use AccountUtils.getUserID() after the login check, so the keys match the
        // ones getAllTasks wrote for this account.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "分享内容", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "分享内容", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "分享内容", isFinish);
                    TaskPopupWindowUtils.showTaskToast(activity, addScore, "分享成功");
                }

                @Override
                public void onFailure() {
                    ToastUtils.showShort(activity, "分享成功");
                }
            });
        } else {
            ToastUtils.showShort(activity, "分享成功");
        }
    }

    /**
     * Returns early for logged-out users, so no preference read happens under a user id that is
     * not logged in.
     */
    public static void uploadSupportComment(final Activity activity) {
        if (!AccountUtils.isLogin()) {
            return;
        }
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "点赞评论", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "点赞评论", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "点赞评论", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Same flow as the comment method: points popup on success, plain msg toast on failure or when
     * the task is already finished.
     */
    public static void uploadSubscribeTask(final Activity activity, final String msg) {
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "订阅专题", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "订阅专题", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "订阅专题", isFinish);
                    TaskPopupWindowUtils.showTaskToast(activity, addScore, msg);
                }

                @Override
                public void onFailure() {
                    ToastUtils.showShort(activity, msg);
                }
            });
        } else {
            ToastUtils.showShort(activity, msg);
        }
    }

    /**
     * Shows msg on every path once the request ends or is skipped, and adds the score to it only
     * when the upload succeeds.
     */
    public static void uploadGrowGrassTask(final Activity activity, final String msg) {
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "种草单品", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "种草单品", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "种草单品", isFinish);
                    TaskPopupWindowUtils.showTaskToast(activity, addScore, msg);
                }

                @Override
                public void onFailure() {
                    ToastUtils.showShort(activity, msg);
                }
            });
        } else {
            ToastUtils.showShort(activity, msg);
        }
    }

    /**
     * 收藏
     */
    public static void uploadCollectContentTask(final Activity activity) {
        // The toast text is fixed here rather than passed in, so every caller gets the same
        // confirmation.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "收藏内容", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "收藏内容", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "收藏内容", isFinish);
                    // The same fixed text is used on the success, failure and already-finished
                    // paths, so only the points display differs.
                    TaskPopupWindowUtils.showTaskToast(activity, addScore, "收藏成功");
                }

                @Override
                public void onFailure() {
                    ToastUtils.showShort(activity, "收藏成功");
                }
            });
        } else {
            ToastUtils.showShort(activity, "收藏成功");
        }
    }

    /**
     * 参与投票
     */
    public static void uploadVoteTask(final Activity activity) {
        // Silent on every outcome, so callers show their own feedback; only the finished flag is
        // updated.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "参与投票", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "参与投票", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "参与投票", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 新建清单
     */
    public static void uploadCreateInventoryListTask(final Activity activity) {
        // Silent like the vote task; a failed upload leaves the flag at 0, so the next call tries
        // again.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "新建清单", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "新建清单", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "新建清单", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 参与活动
     */
    public static void uploadApplySuccessTask(final Activity activity) {
        // Silent; without a session uploadTask returns early and the stored flag stays as it was.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "参与活动", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "参与活动", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "参与活动", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 完善个人信息
     */
    public static void uploadCompletePersonalInfoTask(final Activity activity) {
        // Silent; reaching a finished state depends on the server returning a nonzero isFinished.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "完善个人信息", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "完善个人信息", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "完善个人信息", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 点击广告位
     */
    public static void uploadClickADTask(final Activity activity) {
        // Checks login before the preference reads, since an ad click can happen with no session.
        if (!AccountUtils.isLogin()) {
            return;
        }
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "点击广告位", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "点击广告位", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "点击广告位", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 搜索
     */
    public static void uploadSearchTask(final Activity activity) {
        // Guarded by login in the same way as the ad task, and no feedback is shown on any path.
        if (!AccountUtils.isLogin()) {
            return;
        }
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "搜索", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "搜索", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "搜索", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 首次登陆
     */
    public static void uploadFirstToLoginTask(final Activity activity, final TaskPopupWindowUtils.FinishCallback finishCallback) {
        // The FinishCallback is passed on to the login popup; on failure, or when the task is
        // already finished, it is never handed over.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "首次登录悦选", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "首次登录悦选", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    // The popup is shown before the flag is stored; both happen only on a
                    // successful upload.
                    TaskPopupWindowUtils.showLoginToast(activity, addScore, finishCallback);
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "首次登录悦选", isFinish);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 连续登陆
     */
    public static void uploadContinueToLoginTask(final Activity activity) {
        // Reported from getAllTasks after each successful list refresh, so the server decides from
        // its own records whether the streak earns points.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "连续登录7天", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "连续登录7天", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "连续登录7天", isFinish);
                    // A successful upload may still award nothing, so the popup appears only for a
                    // positive score; 0 points shows nothing.
                    if (addScore > 0) {
                        TaskPopupWindowUtils.showTaskToast(activity, addScore, "连续登录7天");
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 连续阅读7天
     */
    public static void uploadContinueToReadArticleTask(final Activity activity) {
        // Same flow as the login streak, with the reading streak's task name as the key.
        int taskid = PreferencesUtils.getPreference(activity, "taskID" + AccountUtils.getUserID(), "连续阅读7天", -1);
        final int isTaskFinished = PreferencesUtils.getPreference(activity, "isTaskFinished" + AccountUtils.getUserID(), "连续阅读7天", 0);
        if (isTaskFinished == 0) {
            uploadTask(taskid, new UpdateTaskCallback() {
                @Override
                public void onSuccess(int addScore, int isFinish) {
                    PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), "连续阅读7天", isFinish);
                    // Skips the popup when addScore is 0, which is also what a response with no
                    // addScore field gives.
                    if (addScore > 0) {
                        TaskPopupWindowUtils.showTaskToast(activity, addScore, "连续阅读7天");
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 10分钟获取一次任务列表，
     */
    public static void getAllTasks(final Activity activity, boolean isInterval) {
        // Passing false forces a refresh, for example after logging in, while true applies the
        // ten-minute limit.
        if (isInterval) {
            // 10 * 60 * 1000 = 600000 ms. A call 300000 ms after the last successful fetch returns
            // here, and one 600001 ms after it goes ahead.
            if (System.currentTimeMillis() - lastGetAllTasksTime < 10 * 60 * 1000) {
                return;
            }
        }
        Account account = AccountUtils.getLoginAccount();
        String cookie = account != null ? account.getSessionId() : null;
        // Both a missing account and an empty session id skip the request, and the timestamp is
        // left unchanged.
        if (account != null && !TextUtils.isEmpty(cookie)) {
            Map<String, String> header = new HashMap<String, String>();
            header.put("Cookie", Config.COMMON_SESSION_ID + "=" + cookie);
            // The response is mapped to ScoreShop, and only its task list is used here.
            HttpJsonToData.getT(Urls.SCORE_INDEX, ScoreShop.class, HttpManager.RequestType.FORCE_NETWORK, "", header, null, new HttpJsonToData.HttpCallBack<ScoreShop>() {

                @Override
                public void onSuccess(ScoreShop data) {
                    super.onSuccess(data);
                    if (data != null) {
                        List<ScoreShop.TaskListEntity> taskListEntities = data.getTaskList();
                        // The timestamp moves only when a non-empty list arrives, so a failed or
                        // empty response leaves the next call free to retry at once.
                        if (taskListEntities != null && taskListEntities.size() > 0) {
                            lastGetAllTasksTime = System.currentTimeMillis();
                            for (ScoreShop.TaskListEntity taskListEntity : taskListEntities) {
                                String taskName = taskListEntity.getTaskName();
                                int taskId = taskListEntity.getTaskId();
                                int isFinished = taskListEntity.getIsFinished();

                                // These two writes use exactly the preference names and keys that
                                // every upload method reads, which is what links a task name to
                                // the id sent to the server.
                                PreferencesUtils.setPreferences(activity, "taskID" + AccountUtils.getUserID(), taskName, taskId);
                                PreferencesUtils.setPreferences(activity, "isTaskFinished" + AccountUtils.getUserID(), taskName, isFinished);
                            }
                            // Runs after the loop so that both login tasks read the ids and flags
                            // that were just stored.
                            uploadLoginTask(activity);
                            uploadContinueToLoginTask(activity);
                        }
                    }
                }

                // Both failure overrides only defer to the base class; nothing is stored and the
                // throttle timestamp stays as it was.
                @Override
                public void onFailure(Throwable t) {
                    super.onFailure(t);
                }

                @Override
                public void onFailure(String content) {
                    super.onFailure(content);
                }

            });
        }
    }

    /**
     * Contract between uploadTask and the per-task methods: onSuccess only for status 0, and
     * onFailure for any other status, bad JSON or a network error.
     */
    public interface UpdateTaskCallback {

        /**
         * @param isFinish 0:未完成
         */
        void onSuccess(int addScore, int isFinish);

        /**
         * Takes no arguments, so callers cannot tell a server refusal from a network or parsing
         * error.
         */
        void onFailure();
    }
}
