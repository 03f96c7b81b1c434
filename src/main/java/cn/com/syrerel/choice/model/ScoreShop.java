/*
 * Holds the 积分商城 data: the shop page address, a score and a list of tasks. Each task carries its
 * id, name, task score, a type and several counters. isFinished is an int rather than a boolean,
 * so checking it means comparing with 1, as noted on the field.
 */
package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 积分商城: score, shop page and tasks.
 */
public class ScoreShop {
    /**
     * Shop page.
     */
    private String url;
    /**
     * Score as given in the data.
     */
    private int score;
    /**
     * Tasks in data order; null until set.
     */
    private List<TaskListEntity> taskList;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<TaskListEntity> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListEntity> taskList) {
        this.taskList = taskList;
    }

    public static class TaskListEntity {
        private int taskId;
        private String taskName;
        /**
         * Score tied to this task.
         */
        private int taskScore;
        /**
         * Task kind as a number; no values for it are defined here.
         */
        private int taskType;
        /**
         * 1 finished.
         */
        private int isFinished;
        /**
         * Another int kept as given; nothing here interprets it.
         */
        private int isToday;
        /**
         * Count of days, kept as given.
         */
        private int keepDays;
        /**
         * maxSchedule, todayTimes and dailyLimit are kept apart and nothing here compares them, so
         * any cap on todayTimes is up to the reader.
         */
        private int maxSchedule;
        private int todayTimes;
        private int dailyLimit;

        public int getTaskId() {
            return taskId;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public int getTaskScore() {
            return taskScore;
        }

        public void setTaskScore(int taskScore) {
            this.taskScore = taskScore;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getIsFinished() {
            return isFinished;
        }

        public void setIsFinished(int isFinished) {
            this.isFinished = isFinished;
        }

        public int getIsToday() {
            return isToday;
        }

        public void setIsToday(int isToday) {
            this.isToday = isToday;
        }

        public int getKeepDays() {
            return keepDays;
        }

        public void setKeepDays(int keepDays) {
            this.keepDays = keepDays;
        }

        public int getMaxSchedule() {
            return maxSchedule;
        }

        public void setMaxSchedule(int maxSchedule) {
            this.maxSchedule = maxSchedule;
        }

        public int getTodayTimes() {
            return todayTimes;
        }

        public void setTodayTimes(int todayTimes) {
            this.todayTimes = todayTimes;
        }

        public int getDailyLimit() {
            return dailyLimit;
        }

        public void setDailyLimit(int dailyLimit) {
            this.dailyLimit = dailyLimit;
        }
    }
}
