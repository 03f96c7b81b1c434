/*
 * Supplies the images of a focus-picture carousel that scrolls without end. setFoucusData stores
 * the list and caches its size. With two or more images, getCount reports Integer.MAX_VALUE, and
 * getItem and getView fold any position back into the list by modulo. Each image is loaded with
 * Picasso, with a default picture shown while loading and on error.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.common.adapter.BaseDataAdapter;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.FindViewModel;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FindFocusAdapter extends BaseDataAdapter<FindViewModel.TopFocus>{

    private List<FindViewModel.TopFocus> foucsArray; // 焦点图片数据
    private FindViewModel.TopFocus infoFocus; // 焦点图实例
    private String imageUrl;
    /**
     * Cached in setFoucusData; getCount and getView read it instead of the list.
     */
    private int focusSize = 0;

    public FindFocusAdapter(Context context) {
        super(context);
    }

    // 设置焦点图的数据源信息
    public void setFoucusData(List<FindViewModel.TopFocus> foucsArray) {
        // A null or empty list sets focusSize to 0.
        focusSize = foucsArray != null ? foucsArray.size() : 0;
        this.foucsArray = foucsArray;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (focusSize == 0) {
            count = 0;
        } else if (focusSize == 1) {
            count = 1;
        } else {
            // With two or more images the reported count is effectively unbounded, so the carousel
            // never reaches an end.
            count = Integer.MAX_VALUE;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        if (foucsArray == null || foucsArray.isEmpty()) {
            return null;
        }
        // Double modulo keeps the index in 0..size−1 even for negative positions: -1 with 3 images
        // gives ((-1 % 3) + 3) % 3 = 2.
        int index = ((position % foucsArray.size()) + foucsArray.size()) % foucsArray.size();
        return foucsArray.get(index);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.infomaiton_focusphoto_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.information_foucusphoto);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.image.setAdjustViewBounds(false);

            // Each item is full screen width and 330/640 of it tall; a 1080 px screen gives
            // 1080*330/640 = 556.
            Gallery.LayoutParams param = new Gallery.LayoutParams(Env.screenWidth, Env.screenWidth * 330 / 640);
            convertView.setLayoutParams(param);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // One focusSize is added to a negative position, then the modulo wraps it: position 7 with
        // 3 images maps to 1, and -1 maps to 2.
        if (position < 0) {
            position = focusSize + position;
        }
        position %= focusSize;
        if (foucsArray != null && position < foucsArray.size()) {
            infoFocus = foucsArray.get(position);
            imageUrl = infoFocus.getImage();
            Picasso.with(mContext).load(imageUrl).placeholder(R.mipmap.default_750_370).error(R.mipmap.default_750_370).into(holder.image);
        }
        return convertView;
    }

    class ViewHolder {

        ImageView image;
    }
}
