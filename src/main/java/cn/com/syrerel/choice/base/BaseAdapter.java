/*
 * Supplies the count, item and id parts of a list adapter from one list, and leaves building the
 * rows to subclasses through getView.
 */
package cn.com.syrerel.choice.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有 context、inflater 和数据列表 data（开始为空列表），子类实现 getView。
 * setData 保存调用方的列表引用，调用方之后改动列表再 notifyDataSetChanged 即可。
 */
public class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;

    public BaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
    }

    /**
     * A null list is accepted; getCount then returns 0, so the list view asks for no items.
     */
    public BaseAdapter(Context context, List<T> data) {
        this(context);
        this.data = data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever items are inserted or removed.
        return position;
    }

    /**
     * 子类覆写
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This returns the recycled view unchanged, which is null the first time a row is built.
        return convertView;
    }
}
