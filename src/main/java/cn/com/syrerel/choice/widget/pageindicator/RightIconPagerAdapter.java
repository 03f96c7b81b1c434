package cn.com.syrerel.choice.widget.pageindicator;

/**
 * Provides icons for each of the pages.
 */
public interface RightIconPagerAdapter {
    /**
     * Get icon for right png.
     */
    int getIconResId(int index);

    /**
     * Page count matching the indices passed to getIconResId.
     */
    int getCount();
}
