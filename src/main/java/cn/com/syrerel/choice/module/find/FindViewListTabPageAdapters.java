/*
 * Binds a list whose every row holds a nested scrolling list. getView takes the SpecialList at the
 * row's position and gives its secondary list to a new FindViewListTabPageAdapter, which then
 * fills that inner list. The row count comes from listDatas and is zero while it is null.
 * setListDatas only swaps the reference, so the rows change only after notifyDataSetChanged is
 * called.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.FindViewModel;
import cn.com.syrerel.choice.widget.ListViewForScrollView;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import java.util.ArrayList;

public class FindViewListTabPageAdapters extends BaseAdapter {

    public ArrayList<FindViewModel.SpecialList.SecondaryList> list = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Also used for the inner adapters that getView creates.
     */
    private Context mContext;
    private ArrayList<FindViewModel.SpecialList> listDatas;

    private PullToRefreshListView listView;

    private ArrayList<FindViewModel.SpecialList> specialList;
    private ImageLoaderConfig config;

    public void setSpecialList(ArrayList<FindViewModel.SpecialList> specialList) {
        this.specialList = specialList;
    }

    /**
     * The image config built here has a white default image and a white failure image.
     */
    public FindViewListTabPageAdapters(Context mContext, ArrayList<FindViewModel.SpecialList> listDatas, PullToRefreshListView listView) {
        this.mContext = mContext;
        this.listDatas = listDatas;
        this.listView = listView;
        inflater = LayoutInflater.from(mContext);

        final ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        config = builder.build();

    }

    public ArrayList<FindViewModel.SpecialList> getListDatas() {
        return listDatas;
    }

    public void setListDatas(ArrayList<FindViewModel.SpecialList> listDatas) {
        this.listDatas = listDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the outer list draws no rows instead of failing.
        return listDatas == null ? 0 : listDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null while no data is set; otherwise returns the SpecialList at the row's
        // position.
        return listDatas == null ? null : listDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder = null;
        // Only a freshly inflated row looks up its inner list; a recycled row reads the cached
        // holder from its tag.
        if (convertView == null) {
            // The layout is inflated with a null parent, so it is not attached here; the list view
            // adds it.
            convertView = inflater.inflate(R.layout.findview_tab_item, null);
            viewholder = new Viewholder();
            viewholder.listViewForScrollView = (ListViewForScrollView) convertView.findViewById(R.id.bk_item_list);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();

        }
        // A new inner adapter is made on every bind, so a recycled row always shows the secondary
        // entries of its current position and never those of its previous one.
        FindViewModel.SpecialList lists = listDatas.get(position);
        ArrayList<FindViewModel.SpecialList.SecondaryList> secondaryList1 = lists.getSecondaryList();
        FindViewListTabPageAdapter adapter = new FindViewListTabPageAdapter(mContext, secondaryList1);
        viewholder.listViewForScrollView.setAdapter(adapter);

        return convertView;
    }

    /**
     * Sets the special's name as the parent tag and the given size as the tag count on every
     * secondary entry, and collects them in a new list. For example, a special with 3 entries and
     * size 5 gives 3 entries, each tagged with that name and the count 5.
     */
    private ArrayList<FindViewModel.SpecialList.SecondaryList> conbineSecondLit(FindViewModel.SpecialList lists, int size) {
        ArrayList<FindViewModel.SpecialList.SecondaryList> secondaryLists = new ArrayList<>();
        for (int j = 0; j < lists.getSecondaryList().size(); j++) {
            FindViewModel.SpecialList.SecondaryList secondaryList = lists.getSecondaryList().get(j);
            secondaryList.setParentTag(lists.getSpecialName());
            secondaryList.setTagCount(size);
            secondaryLists.add(secondaryList);
        }
        return secondaryLists;
    }

    /**
     * Keeps the row's inner list view so that binds skip findViewById.
     */
    class Viewholder {
        ListViewForScrollView listViewForScrollView;
    }

    public static final int TOTAL_TYPE_COUNT = 2;

}
