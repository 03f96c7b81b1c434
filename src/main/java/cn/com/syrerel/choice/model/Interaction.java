package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 互动: the activity list.
 */
public class Interaction {
    private List<Activitys> data;

    public List<Activitys> getData() {
        return data;
    }

    public void setData(List<Activitys> data) {
        this.data = data;
    }

    /**
     * A collected activity's fields, plus whether this user collected it.
     */
    public static class Activitys extends CollectActivity.DataEntity {
        /**
         * 1 collected.
         */
        private int isCollect;

        public int getIsCollect() {
            return isCollect;
        }

        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }
    }
}
