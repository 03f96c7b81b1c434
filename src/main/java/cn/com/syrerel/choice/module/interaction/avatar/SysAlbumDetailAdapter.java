/*
 * Grid adapter that draws each Photo as a thumbnail of fixed height with a check box. A tap on the
 * box area toggles it and reports the new state and position to CheckListener, which may reject
 * the tick by unchecking the box. ViewHolder caches the child views on recycled cells.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.pc.framwork.utils.app.ScreenUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.Photo;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;

import java.util.List;

public class SysAlbumDetailAdapter extends AbsBaseMulitiImgAdapter<Photo> {

    private RelativeLayout.LayoutParams lp = null;

    private CheckListener checkListener;

    public SysAlbumDetailAdapter(Context mCtx, boolean initOption, List<Photo> list, CheckListener checkListener) {
        super(mCtx, list);
        // Cell height is a quarter of the screen width left after 25dp. Example: a 1080px screen
        // at density 3 gives 25dp = 75px, so (1080 - 75) / 4 = 251px.
        int itemWidth = (ScreenUtils.getScreenWidth(context) - DisplayUtils.convertDIP2PX(context, 25)) / 4;
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
        this.checkListener = checkListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Child lookups and the fixed layout params are applied only when a view is first
            // inflated; recycled views get them back from the tag.
            convertView = inflater.inflate(R.layout.sys_album_detail_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.iv.setLayoutParams(lp);
            holder.iv.requestLayout();
            holder.ctv_selector = (CheckedTextView) convertView.findViewById(R.id.ctv_selector);
            holder.llayout_ctv_selector = (LinearLayout) convertView.findViewById(R.id.llayout_ctv_selector);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ViewHolder holder1 = holder;
        // The click listener is replaced on every bind so it captures this position; otherwise a
        // recycled view would report the position of the item it showed before.
        holder.llayout_ctv_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle runs before the callback, so the listener sees the new state and can
                // reverse it.
                holder1.ctv_selector.toggle();
                if (checkListener != null) {
                    checkListener.onCheck(holder1.ctv_selector, position);
                }
            }
        });
        Photo images = data.get(position);
        if (images != null) {
            String path = images.getImagePath();

            UniversalImageLoadTool.disPlay("file://" + path, holder.iv, null);

            // The checked state is set on every bind because a recycled view still holds the
            // previous item's state.
            if (images.isSelected()) {
                holder.ctv_selector.setChecked(true);
            } else {
                holder.ctv_selector.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Called after the box has been toggled, with the box itself so the receiver can set it back.
     */
    public interface CheckListener {
        public void onCheck(CheckedTextView ct, int position);
    }

    private class ViewHolder {
        ImageView iv = null;
        CheckedTextView ctv_selector = null;
        LinearLayout llayout_ctv_selector = null;
    }
}
