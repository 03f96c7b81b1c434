/*
 * Lists secondary specials, binding each row to a rounded image loaded with Picasso, a name and
 * article and follower counts shortened to tens of thousands. Tapping a row's image opens
 * SpecialHomeActivity for that item. The image's position tag lets one adapter-wide onClick find
 * the item. Callers replace the list with setListDatas and then call notifyDataSetChanged.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.FindViewModel;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FindViewListTabPageAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater inflater;
    public static final int TOTAL_TYPE_COUNT = 2;
    private ArrayList<FindViewModel.SpecialList.SecondaryList> listDatas;
    private ImageLoaderConfig config;

    public void setSpecialList(ArrayList<FindViewModel.SpecialList> specialList) {
        this.specialList = specialList;
    }

    private ArrayList<FindViewModel.SpecialList> specialList;

    public FindViewListTabPageAdapter(Context mContext, ArrayList<FindViewModel.SpecialList.SecondaryList> listDatas) {
        this.mContext = mContext;
        this.listDatas = listDatas;
        inflater = LayoutInflater.from(mContext);
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.default_708_402);
        builder.setImageOnFail(R.mipmap.default_708_402);
        config = builder.build();
    }

    public ArrayList<FindViewModel.SpecialList.SecondaryList> getListDatas() {
        return listDatas;
    }

    public void setListDatas(ArrayList<FindViewModel.SpecialList.SecondaryList> listDatas) {
        this.listDatas = listDatas;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
        return listDatas == null ? 0 : listDatas.size();
    }

    @Override
    public Object getItem(int position) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final FindViewModel.SpecialList.SecondaryList secondaryList = listDatas.get(position);

        final Viewholder viewholder;
        // Recycled rows reuse the Viewholder stored in the tag, so inflation and view lookups run
        // only for new rows.
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = inflater.inflate(R.layout.findview_new_tab_item, null);
            viewholder.iv_meng = (RoundImageView) convertView
                    .findViewById(R.id.iv_meng);
            viewholder.iv_pic = (RoundImageView) convertView
                    .findViewById(R.id.iv_pic);
            viewholder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewholder.tv_article_count = (TextView) convertView
                    .findViewById(R.id.tv_article_count);
            viewholder.tv_sub_count = (TextView) convertView
                    .findViewById(R.id.tv_sub_count);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The round style and 5 radius are set on every bind, for recycled rows as well as new
        // ones.
        viewholder.iv_meng.setType(RoundImageView.TYPE_ROUND);
        viewholder.iv_meng.setBorderRadius(5);
        viewholder.iv_pic.setType(RoundImageView.TYPE_ROUND);
        viewholder.iv_pic.setBorderRadius(5);

        // RGB_565 decodes at 2 bytes per pixel with no alpha channel, half the memory of
        // ARGB_8888. The same default image serves as placeholder and error image.
        Picasso.with(mContext)
                .load(secondaryList.getImageUrl())
                .placeholder(R.mipmap.default_708_402)
                .error(R.mipmap.default_708_402)
                .config(Bitmap.Config.RGB_565)
                .into(viewholder.iv_pic);
        viewholder.tv_title.setText(secondaryList.getSecondarySpecialName());

        // Counts above 9999 are shown in units of ten thousand with one decimal and a "w" suffix:
        // 12345 gives "1.2w", while 9999 stays "9999". String.format uses the default locale, so
        // the decimal separator can differ by device.
        if (secondaryList.getArticleCount() > 9999) {
            String articleCount = String.format("%.1f", (secondaryList.getArticleCount() / 10000.0));
            viewholder.tv_article_count.setText(articleCount + "w");
        } else {
            String articleCount = "" + secondaryList.getArticleCount();
            viewholder.tv_article_count.setText(articleCount);
        }

        if (secondaryList.getFollowCount() > 9999) {
            String followCount = String.format("%.1f", (secondaryList.getFollowCount() / 10000.0));
            viewholder.tv_sub_count.setText(followCount + "w");
        } else {
            String followCount = "" + secondaryList.getFollowCount();
            viewholder.tv_sub_count.setText(followCount);
        }

        // The position is stored on the image so the shared onClick below can find the item.
        viewholder.iv_pic.setTag(position);
        viewholder.iv_pic.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The item is looked up in the list held at click time, so if setListDatas replaced the
        // list after binding, the stored position indexes the new list.
        int position = (Integer) v.getTag();
        bundle.putString("secondarySpecialID", listDatas.get(position).getSecondarySpecialID());
        IntentUtils.startActivity(mContext, SpecialHomeActivity.class, bundle);

    }

    /**
     * Caches the row's child views. iv_meng is only given its round style here and has no content
     * bound.
     */
    class Viewholder {
        RoundImageView iv_meng;
        RoundImageView iv_pic;
        TextView tv_title;
        TextView tv_article_count;
        TextView tv_sub_count;
    }

}
