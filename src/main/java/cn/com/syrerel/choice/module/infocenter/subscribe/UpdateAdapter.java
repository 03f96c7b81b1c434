/*
 * Feeds a list of mixed rows to an adapter-based list: String entries become date header rows, and
 * SubUpdate.DataEntity entries become article rows with image, time, column name, title and
 * author. getItemViewType picks the row kind from each element's runtime class, and getView
 * inflates or reuses the matching layout through a holder stored in the view's tag. The list is
 * held by reference, so the owner can change it in place and then call notifyDataSetChanged.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.SubUpdate;

import java.util.List;

public class UpdateAdapter extends BaseImgAdapter {

    /**
     * Holds only String and SubUpdate.DataEntity elements. It must be set through setItems before
     * the list asks for getCount, which reads it without a null check.
     */
    List<Object> items;
    private Context context;
    private LayoutInflater inflater;

    public UpdateAdapter(Context mContext) {
        super(mContext);
        this.context = mContext;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object obj = items.get(position);
        // The list only hands back a convertView of the same view type, so casting its tag to that
        // type's holder matches what was stored.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                SubUpdate.DataEntity update = (SubUpdate.DataEntity) obj;
                ViewHolder holder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.item_subscribe_update, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ImageLoader.load(update.getImageUrl(), holder.iv_image_url, null, null);
                try {
                    // Takes characters 11 to 16 of the datetime, which is the "HH:mm" part of a
                    // "yyyy-MM-dd HH:mm:ss" shaped value. A shorter or null value throws, and the
                    // row shows "00:00" instead.
                    holder.tv_update_time.setText(update.getDatetime().substring(11, 16));
                } catch (Exception e) {
                    holder.tv_update_time.setText("00:00");
                }

                // Column names over 10 characters are cut to their first 10 plus "...", so a
                // 12-character name shows as 13 characters.
                if (update.getSpecialName().length() > 10) {
                    holder.tv_special_name.setText(update.getSpecialName().substring(0, 10) + "...");
                } else {
                    holder.tv_special_name.setText(update.getSpecialName());
                }
                holder.tv_title.setText(update.getTitle());
                holder.tv_authorName.setText(update.getAuthorName());

                break;
            case 1:
                TimeHolder timeHolder;
                if (null == convertView) {
                    convertView = inflater.inflate(R.layout.item_subscribe_update_time, parent, false);
                    timeHolder = new TimeHolder(convertView);
                    convertView.setTag(timeHolder);
                } else {
                    timeHolder = (TimeHolder) convertView.getTag();
                }
                // Header rows show the String element as is; that date text is produced by
                // UpdateView.dealDatas.
                timeHolder.tv_update_date.setText(obj.toString());
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which only returns 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any String element is a date header (type 1); everything else is treated as an article
        // (type 0) and cast to SubUpdate.DataEntity in getView.
        if (items.get(position) instanceof String) {
            return 1;
        }
        return 0;
    }

    /**
     * Caches the header row's single text view, so reused header rows skip findViewById.
     */
    static class TimeHolder {
        TextView tv_update_date;

        public TimeHolder(View view) {
            tv_update_date = (TextView) view.findViewById(R.id.tv_update_date);
        }
    }

    /**
     * Caches the article row's views once per inflated row.
     */
    static class ViewHolder {

        TextView tv_update_time;
        TextView tv_special_name;
        ImageView iv_image_url;
        TextView tv_title;
        TextView tv_authorName;

        public ViewHolder(View view) {
            tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);
            tv_special_name = (TextView) view.findViewById(R.id.tv_special_name);
            iv_image_url = (ImageView) view.findViewById(R.id.iv_image_url);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_authorName = (TextView) view.findViewById(R.id.tv_authorName);

        }
    }

}
