/*
 * Lists top-ten articles, with a rounded image, the title and the author's name in each row.
 * getView stores the row position as the tag of the main image and makes this adapter its click
 * listener. onClick reads that tag back and opens ArticleActivity for the article at that
 * position. Every count and lookup reads topTenPhotos directly, so it must be set through the
 * two-argument constructor before the list asks for rows.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.adapter.BaseDataAdapter;
import cn.com.syrerel.choice.model.FindViewModel;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HotProductListViewAdapter extends BaseDataAdapter<FindViewModel.TopTen> implements View.OnClickListener {


    private List<FindViewModel.TopTen> topTenPhotos;

    /**
     * Holds the item bound last; it is reassigned on every getView.
     */
    private FindViewModel.TopTen topTenPhoto;
    private ImageLoaderConfig config;

    /**
     * Leaves topTenPhotos null.
     */
    public HotProductListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return topTenPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list yields the boxed number 1 instead of an item.
        return topTenPhotos.size() > 0 ? topTenPhotos.get(position) : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HotProductListViewAdapter(Context context, List<FindViewModel.TopTen> topTens) {
        super(context);
        topTenPhotos = topTens;

        final ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        // Builds a config with the builder's defaults and sets no default or failure image.
        config = builder.build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_product_item, null);
            viewHolder.iv_product_image = (RoundImageView) convertView.findViewById(R.id.iv_product_image);
            viewHolder.mengc = (RoundImageView) convertView.findViewById(R.id.iv_product_images);
            viewHolder.tv_productname = (TextView) convertView.findViewById(R.id.tv_productname);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The round style and the 5-pixel radius are applied again on every bind, to both image
        // views.
        viewHolder.iv_product_image.setType(RoundImageView.TYPE_ROUND);
        viewHolder.iv_product_image.setBorderRadius(5);

        viewHolder.mengc.setType(RoundImageView.TYPE_ROUND);
        viewHolder.mengc.setBorderRadius(5);

        topTenPhoto = topTenPhotos.get(position);
        // The tag is reset on each bind because a recycled row still carries the position it
        // showed before; a stale tag would open the wrong article.
        viewHolder.iv_product_image.setTag(position);
        viewHolder.iv_product_image.setOnClickListener(this);

        // The placeholder shows while the image loads and on failure; RGB_565 drops alpha to save
        // memory.
        Picasso.with(mContext)
                .load(topTenPhoto.getImage())
                .placeholder(R.mipmap.default_346_218)
                .error(R.mipmap.default_346_218)
                .config(Bitmap.Config.RGB_565)
                .into(viewHolder.iv_product_image);
        viewHolder.tv_productname.setText(topTenPhoto.getTitle());
        viewHolder.tv_name.setText(topTenPhoto.getAuthorName());

        return convertView;
    }

    class ViewHolder {
        RoundImageView iv_product_image, mengc;
        TextView tv_productname, tv_name;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag that getView set, so the click maps back to its row.
        int position = (int) v.getTag();
        Bundle bundle = new Bundle();
        // ArticleActivity receives the article ID and the source marker "topten" in its extras.
        bundle.putInt("articleID", topTenPhotos.get(position).getArticleID());
        bundle.putString("eventFrom", "topten");
        Intent intent = new Intent(mContext, ArticleActivity.class);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
