/*
 * Fills each article row of a special's home page from the inherited data list. Row views are
 * reused through a holder kept in the view's tag. Every bind sets the visibility of the product
 * count and the picture, so recycled rows keep no old state. Every bind also installs fresh click
 * handlers tied to the current item: the row opens the article, and the author name opens the
 * author page.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.SpecialHome;
import cn.com.syrerel.choice.module.choice.ArticleActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

/**
 * 专题主页的文章列表：标题、作者、单品数、右侧配图。点行进文章，点作者进自媒体主页
 */
public class SpecialHomeAdapter extends BaseImgAdapter<SpecialHome.DataEntity.ArticleListEntity> {

    public SpecialHomeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the row gets the parent's layout
            // parameters and the list adds it itself.
            convertView = inflater.inflate(R.layout.item_special_home, parent, false);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.tv_proCount = (TextView) convertView.findViewById(R.id.tv_proCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SpecialHome.DataEntity.ArticleListEntity item = data.get(position);
        holder.tv_title.setText(item.getTitle());
        holder.tv_author.setText(item.getAuthorName());
        // Set on every bind, because a recycled row keeps the previous row's state.
        if (item.getProCount() > 0) {
            holder.tv_proCount.setVisibility(View.VISIBLE);
            // Example: proCount 3 shows "3件单品"; a count of 0 or less hides the label.
            holder.tv_proCount.setText(item.getProCount() + "件单品");
        } else {
            holder.tv_proCount.setVisibility(View.GONE);
        }
        // An empty address hides the image view, so a recycled row does not show the previous
        // row's picture.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            holder.iv_img.setVisibility(View.VISIBLE);
            ImageLoader.load(item.getImageUrl(), holder.iv_img, imageLoaderConfig, null);
        } else {
            holder.iv_img.setVisibility(View.GONE);
        }

        // Replaced on each bind, so a reused view opens the article it now shows, captured through
        // the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // ArticleActivity gets the id as an int under the key "articleID", so the id text
                // must be numeric.
                bundle.putInt("articleID", Integer.valueOf(item.getArticleID()));
                IntentUtils.startActivity(context, ArticleActivity.class, bundle);
            }
        });
        holder.tv_author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no author id the tap does nothing, because the author page is keyed by that
                // id.
                if (TextUtils.isEmpty(item.getAuthorID())) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("authorID", item.getAuthorID());
                bundle.putString("authorName", item.getAuthorName());
                bundle.putString("authorUrl", item.getAuthorUrl());
                IntentUtils.startActivity(context, MediaPersonActivity.class, bundle);
            }
        });
        return convertView;
    }

    /**
     * Caches the four child views, so findViewById runs once per row view instead of once per
     * bind.
     */
    private static class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_author;
        TextView tv_proCount;
    }
}
