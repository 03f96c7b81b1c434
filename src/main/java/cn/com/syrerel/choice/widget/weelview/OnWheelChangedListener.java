package cn.com.syrerel.choice.widget.weelview;

/**
 * Callback for a wheel whose selected value changes, receiving both the previous and the new
 * value.
 */
public interface OnWheelChangedListener {

    /**
     * 滚轮改变侦听器
     * <p/>
     * WheelView wheel 对应的滚轮
     * <p/>
     * int oldValue 改变之间的值
     * <p/>
     * int newValue 改变之后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
