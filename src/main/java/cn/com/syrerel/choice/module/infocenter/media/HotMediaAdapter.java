/*
 * Binds a list of hot-author entries to list rows: each row shows the author's face image, name,
 * description and, when positive, an article count, and tapping a row opens MediaPersonActivity
 * with the author's fields in a Bundle. The list is not owned here; the caller passes it in
 * through setMedias, which must happen before the list asks for a count, since getCount reads it
 * directly. Row views are recycled through a ViewHolder kept as each view's tag.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.HotMedia;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.List;

/**
 * 热门作者列表adapter
 *
 */
public class HotMediaAdapter extends BaseImgAdapter<HotMedia.DataEntity> {

    /**
     * Held by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged; null until setMedias is called.
     */
    private List<HotMedia.DataEntity> medias;;
    private Context context;


    public HotMediaAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public List<HotMedia.DataEntity> getMedias() {
        return medias;
    }

    public void setMedias(List<HotMedia.DataEntity> medias) {
        this.medias = medias;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setMedias was never called.
        return medias.size();
    }

    @Override
    public Object getItem(int position) {
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        final HotMedia.DataEntity media = medias.get(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_media_channel_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries the ViewHolder made when it was inflated, so the
            // findViewById lookups run once per row view.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The default face resource is passed for both of the loader's fallback image slots.
        ImageLoader.load(media.getAuthorUrl(), viewHolder.iv_media_person_face, R.mipmap.iv_media_person_default_face, R.mipmap.iv_media_person_default_face, null);
        viewHolder.tv_media_person_name.setText(media.getAuthorName());
        viewHolder.tv_media_person_dec.setText(media.getDesc());

        int articleNum = media.getArticleNum();
        // A recycled row may have had the count hidden, so both branches set visibility
        // explicitly.
        if (articleNum > 0) {
            viewHolder.tv_mediaArticleCount.setVisibility(View.VISIBLE);
            viewHolder.tv_mediaArticleCount.setText("文章 " + articleNum );
        } else {
            viewHolder.tv_mediaArticleCount.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so it captures this row's item rather than the item
        // a recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The id is sent as a String, so the receiving activity has to read it with
                // getString.
                bundle.putString("authorID", String.valueOf(media.getAuthorID()));
                bundle.putString("authorName", media.getAuthorName());
                bundle.putString("authorDesc", media.getDesc());
                bundle.putString("authorUrl", media.getAuthorUrl());
                IntentUtils.startActivity(context, MediaPersonActivity.class, bundle);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_media_person_face;
        TextView tv_media_person_name;
        TextView tv_media_person_dec;
        TextView tv_mediaArticleCount;
        ImageView iv_divider;

        public ViewHolder(View view) {
            iv_media_person_face = (ImageView) view.findViewById(R.id.iv_media_person_face);
            tv_media_person_name = (TextView) view.findViewById(R.id.tv_media_person_name);
            tv_media_person_dec = (TextView) view.findViewById(R.id.tv_media_person_dec);
            tv_mediaArticleCount = (TextView) view.findViewById(R.id.tv_mediaArticleCount);
            iv_divider = (ImageView) view.findViewById(R.id.iv_divider);
        }
    }

}
