package cn.com.syrerel.choice.widget.weelview;

/**
 * Receives the start and the end of a wheel's scrolling.
 */
public interface OnWheelScrollListener {

    /**
     * 滚轮滚动开始侦听器
     *
     * @param wheel 要开始滚动的控件
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚轮滚动结束侦听器
     *
     * @param wheel 滚动结束的控件
     */
    void onScrollingFinished(WheelView wheel);
}
