/*
 * Fills an author's article list: each row shows a title, a topic name and a picture or a fixed
 * placeholder, and the first row also shows a count header. Rows are read from the inherited data
 * list, which setEntities fills. The count is kept here and set on its own through setTotal, and
 * either call may come first because setTotal redraws.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.MediaIndex;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.List;

/**
 * 自媒体主页的文章列表。第一行上方显示文章总数，每行是配图、标题和专题名
 */
public class MediaIndexAdapter extends BaseImgAdapter<MediaIndex.DataEntity.ArticleListEntity> {

    /**
     * Starts at zero, so the header shows 0 until setTotal runs. It is not taken from the list
     * size, so it can differ from the number of rows shown.
     */
    private int total;

    public MediaIndexAdapter(Context context) {
        super(context);
    }

    /**
     * 保存调用方的列表引用并刷新
     */
    public void setEntities(List<MediaIndex.DataEntity.ArticleListEntity> entities) {
        setData(entities);
    }

    /**
     * 文章总数，写在第一行的标题里，需要重绘
     */
    public void setTotal(int total) {
        this.total = total;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent without attaching keeps the row's XML layout params and
            // leaves adding the row to the list itself.
            convertView = inflater.inflate(R.layout.item_media_index_article, parent, false);
            holder = new ViewHolder();
            holder.llayout_articleCount = (LinearLayout) convertView.findViewById(R.id.llayout_articleCount);
            holder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_specialName = (TextView) convertView.findViewById(R.id.tv_specialName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the count header; both branches run because rows are recycled.
        if (position == 0) {
            holder.llayout_articleCount.setVisibility(View.VISIBLE);
            holder.tv_total.setText("文章（" + total + "）");
        } else {
            holder.llayout_articleCount.setVisibility(View.GONE);
        }

        // position is used on the inherited data list as it is, so it must fall inside that list.
        MediaIndex.DataEntity.ArticleListEntity entity = data.get(position);
        holder.tv_title.setText(entity.getTitle());
        holder.tv_specialName.setText(entity.getSpecialName());
        // With no image URL the placeholder is set directly. This branch also replaces a recycled
        // row's earlier picture, which would otherwise stay on screen.
        if (!TextUtils.isEmpty(entity.getImageUrl())) {
            ImageLoader.load(entity.getImageUrl(), holder.iv_img, imageLoaderConfig, null);
        } else {
            holder.iv_img.setImageResource(R.mipmap.defalt_280x180);
        }
        return convertView;
    }

    /**
     * Holds the child views that are looked up once per inflated row and kept in the row's tag.
     */
    private static class ViewHolder {
        LinearLayout llayout_articleCount;
        TextView tv_total;
        ImageView iv_img;
        TextView tv_title;
        TextView tv_specialName;
    }
}
