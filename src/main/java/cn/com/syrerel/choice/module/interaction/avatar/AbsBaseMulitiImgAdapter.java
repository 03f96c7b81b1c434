/*
 * Base list adapter that holds the context, an inflater made once from it, and the row data.
 * Subclasses bind rows in getView and read data directly. The data list may start null, and
 * getCount then returns zero.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图列表适配器基类：持有 context、inflater 和 data，子类实现 getView
 */
public abstract class AbsBaseMulitiImgAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> data;

    public AbsBaseMulitiImgAdapter(Context context) {
        this(context, null);
    }

    public AbsBaseMulitiImgAdapter(Context context, List<T> data) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    /**
     * 用 elem 的内容替换当前数据并刷新；保存的是副本，列表里的元素与调用方共用
     */
    public void replaceAll(List<T> elem) {
        // elem must not be null. After this, changes to the caller's list do not show until
        // replaceAll is called again.
        data = new ArrayList<>(elem);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this needs data to be set.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
