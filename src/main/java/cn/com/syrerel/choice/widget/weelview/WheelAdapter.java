package cn.com.syrerel.choice.widget.weelview;

/**
 * Supplies the item count, the item text and the longest item length that a wheel uses to center
 * its items.
 */
public interface WheelAdapter {

    /**
     * 获取条目数
     */

    public int getItemsCount();

    /**
     * 获取item 显示的Text String
     * <p/>
     * int index the item index
     */
    public String getItem(int index);

    /**
     * 获取条目长度，用于显示水平居中
     * <p/>
     * 【Feature】
     * 如果没有实现这个接口，则显示的时候，长度短的条目靠右显示
     * <p/>
     * 如果需要水平居中，必须实现
     */
    public int getMaximumLength();
}
