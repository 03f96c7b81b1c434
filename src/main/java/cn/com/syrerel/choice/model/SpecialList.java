/*
 * Uses the same paged envelope as SpecialHome (status, msg, pageNo, pageSize, total), but its
 * DataEntity carries specialName, specialNameEn and specialText plus a list of nested
 * SpecialListEntity rows. Fields are stored and returned as given; nothing is derived or checked.
 * The outer class is Serializable, and the nested classes are static, so they can be created on
 * their own.
 */
package cn.com.syrerel.choice.model;

import java.io.Serializable;
import java.util.List;

public class SpecialList implements Serializable {
    /**
     * Null until setData runs; reading getData().getSpecialList() with no data set throws
     * NullPointerException.
     */
    private DataEntity data;
    private String msg;
    /**
     * pageNo, pageSize and total default to 0 and are never checked against each other or against
     * the list length.
     */
    private int pageNo;
    private int pageSize;
    private int status;
    private int total;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getStatus() {
        return status;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Holds the names and text for one group along with its rows; each field stays null until set.
     */
    public static class DataEntity {
        private String specialName;
        private String specialNameEn;
        private String specialText;
        /**
         * The element type resolves to the nested class declared below, not to the top-level
         * SpecialListEntity. Inside DataEntity the member class shadows the package class of the
         * same name, so code elsewhere must write SpecialList.DataEntity.SpecialListEntity, and a
         * list of the top-level type does not compile here.
         */
        private List<SpecialListEntity> specialList;

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public void setSpecialNameEn(String specialNameEn) {
            this.specialNameEn = specialNameEn;
        }

        public void setSpecialText(String specialText) {
            this.specialText = specialText;
        }

        public void setSpecialList(List<SpecialListEntity> specialList) {
            this.specialList = specialList;
        }

        public String getSpecialName() {
            return specialName;
        }

        public String getSpecialNameEn() {
            return specialNameEn;
        }

        public String getSpecialText() {
            return specialText;
        }

        public List<SpecialListEntity> getSpecialList() {
            return specialList;
        }

        /**
         * Six Strings: the fields of SecondaryListEntity plus secondarySpecialText. It matches
         * SpecialHome's IntroduceEntity without authorCount.
         */
        public static class SpecialListEntity {
            /**
             * Counts stay as text; "20" must be parsed to 20 before any arithmetic.
             */
            private String articleCount;
            private String followCount;
            private String imageUrl;
            private String secondarySpecialID;
            private String secondarySpecialName;
            private String secondarySpecialText;

            public void setArticleCount(String articleCount) {
                this.articleCount = articleCount;
            }

            public void setFollowCount(String followCount) {
                this.followCount = followCount;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setSecondarySpecialID(String secondarySpecialID) {
                this.secondarySpecialID = secondarySpecialID;
            }

            public void setSecondarySpecialName(String secondarySpecialName) {
                this.secondarySpecialName = secondarySpecialName;
            }

            public void setSecondarySpecialText(String secondarySpecialText) {
                this.secondarySpecialText = secondarySpecialText;
            }

            public String getArticleCount() {
                return articleCount;
            }

            public String getFollowCount() {
                return followCount;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getSecondarySpecialID() {
                return secondarySpecialID;
            }

            public String getSecondarySpecialName() {
                return secondarySpecialName;
            }

            public String getSecondarySpecialText() {
                return secondarySpecialText;
            }
        }
    }
}
