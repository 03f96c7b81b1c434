package cn.com.syrerel.choice.model;

/**
 * EventBus event sent after a comment is posted.
 */
public class CommentResult {
    /**
     * 1 article, 2 activity.
     */
    private int type;
    private int commentCount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
