package cn.com.syrerel.choice.widget.pageindicator;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Tab indicator driven by a ListView instead of a ViewPager. As the list's OnScrollListener, it
 * receives scroll events once bound.
 */
public interface ListPageIndicator extends AbsListView.OnScrollListener {

    /**
     * Bind the indicator to a ListView.
     * 
     * @param mListView
     */
    void setListView(ListView mListView);

    /**
     * Bind the indicator to a ListView.
     * 
     * @param mListView
     * @param initialPosition
     */
    void setListView(ListView mListView, int initialPosition);

    /**
     * Set the current item of the indicator.
     * 
     * @param item 
     */
    void setCurrentItem(int item);

    /**
     * Set a scroll listener.
     * 
     * @param listener 
     */
    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void notifyDataSetChanged();
}
