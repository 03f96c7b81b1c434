/*
 * Shows media authors in a horizontal list that scrolls without end, with the author's photo and
 * name in each row. getView folds any position onto the photo list and loads the photo with
 * Picasso. While the list is null or empty, the fold uses focusSize, but no photo is bound, so the
 * row keeps whatever it showed before.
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

public class HotHorListViewAdapter extends BaseDataAdapter<FindViewModel.MediaPhoto> {


    private List<FindViewModel.MediaPhoto> mediaPhotos;

    /**
     * Holds the photo bound last; getView reassigns it on every bind that has data.
     */
    private FindViewModel.MediaPhoto mediaPhoto;
    private ImageLoaderConfig config;
    /**
     * Period used to fold positions when no photos are supplied.
     */
    private  int focusSize=4;

    /**
     * Leaves mediaPhotos null, so getView binds no content.
     */
    public HotHorListViewAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE rows so the horizontal list scrolls without end; getView folds
        // each position onto the supplied photos.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        // Uses the raw position without folding it; an empty list yields the boxed number 1.
        return mediaPhotos.size() > 0 ? mediaPhotos.get(position) : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The image config gets white images for the default and failure states.
     */
    public HotHorListViewAdapter(Context context, List<FindViewModel.MediaPhoto> mediaPhotos) {
        super(context);
        this.mediaPhotos = mediaPhotos;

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
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int pos = position;
        // With 3 photos, size is 3 and position 7 folds to 7 % 3 = 1, the second photo; with no
        // photos, size falls back to 4.
        int size = mediaPhotos != null && mediaPhotos.size() > 0 ? mediaPhotos.size() : focusSize;
        // Java's % keeps the sign of the dividend, so one period is added first: position -1
        // becomes the last index.
        if (position < 0) {
            pos = position + size;
        }

        pos = pos % size;

        // Positions cycle over all supplied photos.
        if (mediaPhotos != null && pos < mediaPhotos.size()) {
            mediaPhoto = mediaPhotos.get(pos);
            // The placeholder shows while the image loads and again if it fails. RGB_565 uses two
            // bytes per pixel and has no alpha.
            Picasso.with(mContext)
                    .load(mediaPhoto.getAuthorUrl())
                    .placeholder(R.mipmap.iv_pic_default_small)
                    .error(R.mipmap.iv_pic_default_small)
                    .config(Bitmap.Config.RGB_565)
                    .into(viewHolder.iv_media_photo);
            viewHolder.tv_media_name.setText(mediaPhoto.getAuthorName());
        }

        return convertView;
    }

    class ViewHolder {
        ImageView iv_media_photo;
        TextView tv_media_name;

    }
}
