/*
 * A plain event object carrying two flags, a logout flag and a close flag. Each constructor sets
 * only the flags it takes and leaves the others false.
 */
package cn.com.syrerel.choice.module.infocenter;

public class LoginMessageEvent {
    private boolean isLoginOut;
    private boolean isClose;

    public LoginMessageEvent() {
    }

    /**
     * Argument order is close first, then logout.
     */
    public LoginMessageEvent(boolean isClose, boolean isLoginOut) {
        this.isClose = isClose;
        this.isLoginOut = isLoginOut;
    }
    public LoginMessageEvent(boolean isLoginOut) {
        this.isLoginOut = isLoginOut;
    }

    public boolean isLoginOut() {
        return isLoginOut;
    }

    public void setLoginOut(boolean loginOut) {
        isLoginOut = loginOut;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
