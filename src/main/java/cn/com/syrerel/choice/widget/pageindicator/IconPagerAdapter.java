package cn.com.syrerel.choice.widget.pageindicator;

/**
 * Supplies an icon resource id per page; 0 means no icon.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
