/*
 * Gives a wheel its items from an array, showing each element's toString() and reporting a maximum
 * text length fixed at construction time.
 */
package cn.com.syrerel.choice.widget.weelview;

/**
 * 数组做数据的滚轮适配器
 *
 * @param <T> 元素类型，显示它的toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    /** 默认最大长度 */
    public static final int DEFAULT_LENGTH = -1;

    private T[] items;
    private int length;

    /**
     * @param items  数据
     * @param length 最长条目的字数
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        // Returned unchanged by getMaximumLength; the one-argument constructor passes
        // DEFAULT_LENGTH, -1.
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0..length-1 returns null rather than throwing, and WheelView skips null
        // rows when it measures and draws.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
