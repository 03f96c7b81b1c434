package cn.com.syrerel.choice.model;

import java.util.List;

/**
 * 活动报名: the form the apply popup shows.
 */
public class ActivityApply {
    /**
     * 0 may apply (data holds the form, empty means applied at once), 1 full.
     */
    private int status;
    private String title;
    private String message;
    private List<Apply> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Apply> getData() {
        return data;
    }

    public void setData(List<Apply> data) {
        this.data = data;
    }

    public static class Apply {
        /**
         * Hint of the input.
         */
        private String name;
        /**
         * Body key of the input ("phone", "age", ...).
         */
        private String params;
        /**
         * Maximum length in double-width characters.
         */
        private int length;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getParams() {
            return params;
        }

        public void setParams(String params) {
            this.params = params;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }
}
