/*
 * Binds one row per ImageBucket from the inherited data list, showing the bucket name, its image
 * count in parentheses and a cover. The cover is the bucket's first image path, loaded as a file
 * URI. A bucket with no images shows a fixed placeholder. Rows are recycled through a holder kept
 * in the view's tag.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.ImageBucket;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;

/**
 * 本地相册列表：封面（相册第一张图）、相册名和图片数
 */
public class SystemAlbumListAdapter extends AbsBaseMulitiImgAdapter<ImageBucket> {

    public SystemAlbumListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_album, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_albumName = (TextView) convertView.findViewById(R.id.tv_albumName);
            holder.tv_albumCount = (TextView) convertView.findViewById(R.id.tv_albumCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageBucket bucket = data.get(position);
        holder.tv_albumName.setText(bucket.bucketName);
        // count is shown as stored on the bucket, not taken from imageList.
        holder.tv_albumCount.setText("(" + bucket.count + ")");
        if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
            UniversalImageLoadTool.disPlay("file://" + bucket.imageList.get(0).getImagePath(), holder.iv_cover);
        } else {
            // This branch also replaces a recycled row's earlier cover.
            holder.iv_cover.setImageResource(R.mipmap.iv_pic_default_small);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView iv_cover;
        TextView tv_albumName;
        TextView tv_albumCount;
    }
}
