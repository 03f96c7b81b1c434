/*
 * Feeds pages of media authors, each page showing a photo and a name, and also draws an overlay
 * view for flagged entries. When there are two or more photos, the count is effectively endless
 * and positions wrap with a modulo. getView wraps by focusSize, which is fixed at construction,
 * while getItem wraps by the list's current size. The shared mediaPhoto field holds the photo
 * bound last and decides whether the overlay and the grey name colour are shown.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.adapter.BaseDataAdapter;
import cn.com.syrerel.choice.model.FindViewModel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class HotViewPagerAdapter extends BaseDataAdapter<FindViewModel.MediaPhoto> {


    private List<FindViewModel.MediaPhoto> mediaPhotos;

    /**
     * Set once to the photo count at construction and used as the wrapping period in getView.
     */
    private int focusSize;
    /**
     * Written by getView on each bind that has a photo and read again in the same call for the
     * overlay decision.
     */
    private FindViewModel.MediaPhoto mediaPhoto;
    private ImageLoaderConfig config;

    public HotViewPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // No photos give no pages and one photo gives a single page. Otherwise the count is
        // effectively endless and getView wraps positions with the modulo.
        return mediaPhotos.size() <= 1 ? mediaPhotos.size() : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Positions are wrapped by the modulo, as in getView, so any position maps to a photo.
        if (mediaPhotos == null || mediaPhotos.isEmpty()) {
            return null;
        }
        // Adding the size once more makes the remainder non-negative. With 3 photos, position -4
        // gives -4 % 3 = -1, then (-1 + 3) % 3 = 2, the third photo.
        int index = ((position % mediaPhotos.size()) + mediaPhotos.size()) % mediaPhotos.size();
        return mediaPhotos.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public HotViewPagerAdapter(Context context, List<FindViewModel.MediaPhoto> mediaPhotos) {
        super(context);
        this.mediaPhotos = mediaPhotos;
        // Taken only once, so getView keeps wrapping by the size at construction even if the list
        // later changes.
        focusSize = mediaPhotos.size();

        final ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.color.white);
        builder.setImageOnFail(R.color.white);
        config = builder.build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hot_media_item, null);
            viewHolder.iv_media_photo = (ImageView) convertView.findViewById(R.id.iv_media_photo);
            viewHolder.tv_media_name = (TextView) convertView.findViewById(R.id.tv_media_name);
            viewHolder.iv_mengceng = (ImageView) convertView.findViewById(R.id.iv_mengceng);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int pos = position;
        // Adds one period so that -1 maps to the last photo; with focusSize 3, -1 becomes 2.
        if (position < 0) {
            pos = position + focusSize;
        }

        // With focusSize 3, position 5 wraps to 2.
        pos = pos % focusSize;

        if (mediaPhotos != null && pos < mediaPhotos.size()) {
            mediaPhoto = mediaPhotos.get(pos);
            Picasso.with(mContext)
                    .load(mediaPhoto.getAuthorUrl())
                    .placeholder(R.mipmap.iv_pic_default_small)
                    .error(R.mipmap.iv_pic_default_small)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.iv_media_photo);
            viewHolder.tv_media_name.setText(mediaPhoto.getAuthorName());
        }
        // When the branch above skipped binding, this check uses the photo bound on an earlier
        // call. A flagged photo shows the overlay and a grey name, and any other photo hides the
        // overlay and shows the name in dark grey.
        if (mediaPhoto.isNeedMc()) {
            viewHolder.iv_mengceng.setVisibility(View.VISIBLE);
            viewHolder.tv_media_name.setTextColor(mContext.getResources().getColor(R.color.color_b4b4b4));
        } else {
            viewHolder.iv_mengceng.setVisibility(View.GONE);
            viewHolder.tv_media_name.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv_media_photo, iv_mengceng;
        TextView tv_media_name;
    }
}
