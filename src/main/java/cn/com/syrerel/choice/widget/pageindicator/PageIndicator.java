package cn.com.syrerel.choice.widget.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It is the pager's page-change listener itself and forwards
 * events to the listener from setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view 
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view 
     * @param initialPosition 
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     * 
     * @param item 
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener 
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
