/*
 * Feeds a ListView with a list that mixes letter-header strings and AllMedia.Authors entries,
 * using two row layouts chosen by getItemViewType. Each String item becomes a single-text letter
 * row. Every other item is cast to Authors and shows a face image, name, description and an
 * optional article count; tapping that row opens MediaPersonActivity with the author's fields in a
 * Bundle. The list comes in by reference through setDatas, which must run before the ListView
 * calls getCount.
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
import cn.com.syrerel.choice.model.AllMedia;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.List;

public class AllMediaAdapter extends BaseImgAdapter{
    private Context context;
    /**
     * Holds the caller's list object itself, not a copy, so the caller can change it in place and
     * then call notifyDataSetChanged.
     */
    private List<Object> datas;

    public AllMediaAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setDatas(List<Object> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // datas has no null check here, so setDatas has to be called before the adapter is
        // attached.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list is rebuilt.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = datas.get(position);
        // Header strings get type 1 and everything else gets type 0. For example, ["A", authorA1,
        // authorA2, "B", authorB1] gives types 1, 0, 0, 1, 0.
        return (obj instanceof String) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values returned by getItemViewType, so that ListView keeps a
        // separate recycle pool per type and hands each branch below a convertView of its own
        // layout.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Object object = datas.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_media_channel_item, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    // A recycled view comes from the type-0 pool, so its tag is always a
                    // ViewHolder, never a LetterViewHolder.
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Any non-String item that is not an Authors fails this cast.
                final AllMedia.Authors authors = (AllMedia.Authors) object;
                // Only the row at list position 0 shows the letter inside the author row. Other
                // rows set GONE explicitly, because a recycled view may still be showing a letter
                // from its previous bind.
                if (position == 0) {
                    viewHolder.tv_letter.setVisibility(View.VISIBLE);
                    viewHolder.tv_letter.setText(authors.getLetter());
                } else {
                    viewHolder.tv_letter.setVisibility(View.GONE);
                }

                ImageLoader.load(authors.getAuthorUrl(), viewHolder.iv_media_person_face, R.mipmap.iv_media_person_default_face, R.mipmap
                .iv_media_person_default_face, null);
                viewHolder.tv_media_person_name.setText(authors.getAuthorName());
                viewHolder.tv_media_person_dec.setText(authors.getDesc());

                int articleNum = authors.getArticleNum();
                // A count of zero or below hides the view. The GONE branch also clears a count
                // left visible by a recycled row.
                if(articleNum > 0){
                    viewHolder.tv_mediaArticleCount.setVisibility(View.VISIBLE);
                    viewHolder.tv_mediaArticleCount.setText("文章 "+articleNum);
                }else{
                    viewHolder.tv_mediaArticleCount.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind, so a recycled row always opens the
                // author it currently shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //传递媒体id,跳转媒体主页
                        Bundle bundle = new Bundle();
                        // The next screen receives these four strings under the keys authorID,
                        // authorName, authorDesc and authorUrl.
                        bundle.putString("authorID", authors.getAuthorID());
                        bundle.putString("authorName", authors.getAuthorName());
                        bundle.putString("authorDesc", authors.getDesc());
                        bundle.putString("authorUrl", authors.getAuthorUrl());
                        IntentUtils.startActivity(context,MediaPersonActivity.class,bundle);
                    }
                });

                break;
            case 1:
                LetterViewHolder letterViewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.letter_item, parent, false);
                    letterViewHolder = new LetterViewHolder(convertView);
                    convertView.setTag(letterViewHolder);
                } else {
                    letterViewHolder = (LetterViewHolder) convertView.getTag();
                }
                // The header row's text is the String item itself.
                letterViewHolder.tv_letter.setText(object.toString());
                break;
        }
        return convertView;
    }

    class LetterViewHolder {
        TextView tv_letter;

        public LetterViewHolder(View view) {
            tv_letter = (TextView) view.findViewById(R.id.tv_letter);
        }
    }

    /**
     * Caches the view lookups for item_media_channel_item so that each bind skips findViewById.
     */
    static class ViewHolder {
        TextView tv_letter;
        TextView tv_index;
        ImageView iv_media_person_face;
        TextView tv_media_person_name;
        TextView tv_media_person_dec;
        /**
         * 媒体文章数
         */
        TextView tv_mediaArticleCount;
        ImageView iv_divider;

        public ViewHolder(View view) {
            tv_letter = (TextView) view.findViewById(R.id.tv_letter);
            tv_index = (TextView) view.findViewById(R.id.tv_index);
            iv_media_person_face = (ImageView) view.findViewById(R.id.iv_media_person_face);
            tv_media_person_name = (TextView) view.findViewById(R.id.tv_media_person_name);
            tv_media_person_dec = (TextView) view.findViewById(R.id.tv_media_person_dec);
            tv_mediaArticleCount = (TextView) view.findViewById(R.id.tv_mediaArticleCount);
            iv_divider = (ImageView) view.findViewById(R.id.iv_divider);
        }
    }

}
