/*
 * Binds Article items to rows of the adapter_choice_v layout, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each bind first hides the image and source views and clears
 * empty texts, then shows only the parts the item has. The four constructors pass their arguments
 * straight to BaseImgAdapter, which provides data, inflater and imageLoaderConfig.
 */
package cn.com.syrerel.choice.module.choice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 分类标签页的适配器
 */
public class ArticleLabelAdapter extends BaseImgAdapter<Article> {


    public ArticleLabelAdapter(Context context) {
        super(context);
    }

    public ArticleLabelAdapter(Context context, ImageLoaderConfig imageLoaderConfig) {
        super(context, imageLoaderConfig);
    }

    public ArticleLabelAdapter(Context context, List<Article> data) {
        super(context, data);
    }

    public ArticleLabelAdapter(Context context, List<Article> data, ImageLoaderConfig imageLoaderConfig) {
        super(context, data, imageLoaderConfig);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are looked up and auto-sized only when a row is first inflated; recycled rows
        // reuse the holder from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_choice_v, parent, false);
            viewHolder.img_choice = (ImageView) convertView.findViewById(R.id.img_choice);
            viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            viewHolder.txt_author = (TextView) convertView.findViewById(R.id.txt_author);
            viewHolder.txt_source = (TextView) convertView.findViewById(R.id.txt_source);

            convertView.setTag(viewHolder);
            AutoUtils.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps the visibility from its previous item, so both optional views are
        // hidden before each bind and then shown again only when needed.
        viewHolder.img_choice.setVisibility(View.GONE);
        viewHolder.txt_source.setVisibility(View.GONE);
        Article item = data.get(position);
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            ImageLoader.load(item.getImageUrl(), viewHolder.img_choice, imageLoaderConfig, null);
            viewHolder.img_choice.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.getTitle())) {
            viewHolder.txt_title.setText(item.getTitle());
        } else {
            // The text is cleared explicitly so that a recycled row does not show the previous
            // item's title.
            viewHolder.txt_title.setText("");
        }

        if (!TextUtils.isEmpty(item.getAuthorName())) {
            viewHolder.txt_author.setText(item.getAuthorName());
            // The source view is shown only when an author name is present, so it stays hidden for
            // items without an author.
            viewHolder.txt_source.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txt_author.setText("");
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView img_choice;
        TextView txt_title;
        TextView txt_author;
        TextView txt_source;
    }
}
