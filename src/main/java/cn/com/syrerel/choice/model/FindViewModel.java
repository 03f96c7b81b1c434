/*
 * Holds everything the 发现 page shows, in four separate lists: focus banners, author photos, the
 * top ten articles and the specials, each special with its own secondary specials. The nested
 * classes are plain holders. A few fields (isNeedMc, parentTag, tagCount) hold display state that
 * the page writes after loading, next to the fields that come in the data. Every getter returns
 * the stored list itself, so changes made through it reach this object, and any list is null until
 * set.
 */
package cn.com.syrerel.choice.model;

import java.util.ArrayList;

/**
 * 发现 page.
 */
public class FindViewModel {
    /**
     * Banner entries, read through the type codes noted on TopFocus.
     */
    private ArrayList<TopFocus> focusData;
    /**
     * Authors shown by photo on the page.
     */
    private ArrayList<MediaPhoto> mediaPhotos;
    /**
     * Top ten articles, kept in the order of the data.
     */
    private ArrayList<TopTen> topTen;
    /**
     * Specials, each with its secondary specials nested inside.
     */
    private ArrayList<SpecialList> specialList;

    public ArrayList<TopFocus> getFocusData() {
        return focusData;
    }

    public void setFocusData(ArrayList<TopFocus> focusData) {
        this.focusData = focusData;
    }

    public ArrayList<MediaPhoto> getMediaPhotos() {
        return mediaPhotos;
    }

    public void setMediaPhotos(ArrayList<MediaPhoto> mediaPhotos) {
        this.mediaPhotos = mediaPhotos;
    }

    public ArrayList<TopTen> getTopTen() {
        return topTen;
    }

    public void setTopTen(ArrayList<TopTen> topTen) {
        this.topTen = topTen;
    }

    public ArrayList<SpecialList> getSpecialList() {
        return specialList;
    }

    public void setSpecialList(ArrayList<SpecialList> specialList) {
        this.specialList = specialList;
    }

    /**
     * One banner entry: id and url sit side by side, and nothing here checks which of them is
     * filled for a given type.
     */
    public static class TopFocus {
        /**
         * Article or activity id.
         */
        private int id;
        /**
         * 1 article, 8 web page, otherwise the activity type.
         */
        private int type;
        /**
         * Address of the web page, stored as given without checks.
         */
        private String url;
        /**
         * Click counter pinged on tap.
         */
        private String ccUri;
        /**
         * Address of the banner image.
         */
        private String image;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCcUri() {
            return ccUri;
        }

        public void setCcUri(String ccUri) {
            this.ccUri = ccUri;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /**
     * One author entry: authorID, authorName and authorUrl come in the data, while isNeedMc starts
     * false and changes only through setNeedMc.
     */
    public static class MediaPhoto {
        private int authorID;
        private String authorName;
        private String authorUrl;
        /**
         * Set by the page: shows a shade over the photo.
         */
        private boolean isNeedMc;

        public int getAuthorID() {
            return authorID;
        }

        public void setAuthorID(int authorID) {
            this.authorID = authorID;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public String getAuthorUrl() {
            return authorUrl;
        }

        public void setAuthorUrl(String authorUrl) {
            this.authorUrl = authorUrl;
        }

        /**
         * The getter and setter drop the is prefix, so bean-style tools see a property named
         * needMc, while Gson, which reads fields, uses the name isNeedMc.
         */
        public boolean isNeedMc() {
            return isNeedMc;
        }

        public void setNeedMc(boolean isNeedMc) {
            this.isNeedMc = isNeedMc;
        }
    }

    /**
     * One of the top ten articles, keyed by articleID.
     */
    public static class TopTen {
        private int articleID;
        private String title;
        private String image;
        private String authorName;

        public int getArticleID() {
            return articleID;
        }

        public void setArticleID(int articleID) {
            this.articleID = articleID;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }
    }

    /**
     * A named special that groups its secondary specials.
     */
    public static class SpecialList {
        private String specialName;
        /**
         * Secondary specials; their parentTag and tagCount stay null and 0 until the page sets
         * them, because the data does not fill them.
         */
        private ArrayList<SecondaryList> secondaryList;

        public String getSpecialName() {
            return specialName;
        }

        public void setSpecialName(String specialName) {
            this.specialName = specialName;
        }

        public ArrayList<SecondaryList> getSecondaryList() {
            return secondaryList;
        }

        public void setSecondaryList(ArrayList<SecondaryList> secondaryList) {
            this.secondaryList = secondaryList;
        }

        /**
         * One secondary special; its id is a String, unlike the int ids elsewhere in these models,
         * so compare it with equals rather than ==.
         */
        public static class SecondaryList {
            private String secondarySpecialID;
            private String secondarySpecialName;
            private String imageUrl;
            /**
             * Number of articles in this secondary special.
             */
            private int articleCount;
            /**
             * Number of followers of this secondary special.
             */
            private int followCount;
            /**
             * Set by the page: name of the owning special.
             */
            private String parentTag;
            /**
             * Set by the page: number of specials.
             */
            private int tagCount;

            public String getSecondarySpecialID() {
                return secondarySpecialID;
            }

            public void setSecondarySpecialID(String secondarySpecialID) {
                this.secondarySpecialID = secondarySpecialID;
            }

            public String getSecondarySpecialName() {
                return secondarySpecialName;
            }

            public void setSecondarySpecialName(String secondarySpecialName) {
                this.secondarySpecialName = secondarySpecialName;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public int getArticleCount() {
                return articleCount;
            }

            public void setArticleCount(int articleCount) {
                this.articleCount = articleCount;
            }

            public int getFollowCount() {
                return followCount;
            }

            public void setFollowCount(int followCount) {
                this.followCount = followCount;
            }

            public String getParentTag() {
                return parentTag;
            }

            public void setParentTag(String parentTag) {
                this.parentTag = parentTag;
            }

            public int getTagCount() {
                return tagCount;
            }

            public void setTagCount(int tagCount) {
                this.tagCount = tagCount;
            }
        }
    }
}
