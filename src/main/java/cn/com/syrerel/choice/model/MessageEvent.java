/*
 * Carries two independent read flags in one object. The no-argument constructor leaves both false.
 * The getters use the boolean "is" form, so the bean property names are readSystemMessage and
 * readPrivateMessage, which match the setters.
 */
package cn.com.syrerel.choice.model;

public class MessageEvent {
    private boolean isReadSystemMessage;
    private boolean isReadPrivateMessage;

    public MessageEvent(){

    }

    public MessageEvent(boolean isReadSystemMessage, boolean isReadPrivateMessage) {
        this.isReadSystemMessage = isReadSystemMessage;
        this.isReadPrivateMessage = isReadPrivateMessage;
    }

    public boolean isReadSystemMessage() {
        return isReadSystemMessage;
    }

    public void setReadSystemMessage(boolean isReadSystemMessage) {
        this.isReadSystemMessage = isReadSystemMessage;
    }

    public boolean isReadPrivateMessage() {
        return isReadPrivateMessage;
    }

    public void setReadPrivateMessage(boolean isReadPrivateMessage) {
        this.isReadPrivateMessage = isReadPrivateMessage;
    }

}
