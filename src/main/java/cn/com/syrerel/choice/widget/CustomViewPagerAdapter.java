/*
 * A ViewPager adapter whose pages are the views of a list of BaseView objects, with titles taken
 * from a parallel list by the same index. Each page's view is its own key object: instantiateItem
 * adds and returns it, isViewFromObject compares identity, and destroyItem removes it from the
 * container.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.com.syrerel.choice.base.BaseView;

import java.util.List;

/**
 * 以BaseView为页面的ViewPager适配器，标题和页面按下标一一对应。
 */
public class CustomViewPagerAdapter extends PagerAdapter {

    private List<BaseView> views;
    private List<String> titles;

    public CustomViewPagerAdapter(List<BaseView> views, List<String> titles, Context context) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // A null page list gives zero pages, not an exception.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Whether this is the same view instance each time depends on BaseView.getView.
        View view = views.get(position).getView();
        // addView throws if the child already has a parent, so the view is detached from any
        // earlier container first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than the pages gives null for the extra pages, and a null list
        // gives null for every page.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
