/*
 * Builds each row of a list of specials: a header with the special's Chinese and English names and
 * a link to all its topics, then up to three secondary-topic tiles, one full-width image over two
 * square ones. The constructor derives the tile sizes from the screen width and sets the
 * image-loading placeholders. getView reuses cached child views, resizes and dims the images on
 * every bind, then branches on how many secondary entries the special has, filling each tile
 * through setNumText and setListener. Clicks open SpecialListActivity or SpecialHomeActivity and
 * pass IDs and names in a Bundle.
 */
package cn.com.syrerel.choice.module.find;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.SecondaryListEntity;
import cn.com.syrerel.choice.model.SpecialListEntity;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import com.imofan.android.basic.Mofang;

import java.util.List;

/**
 * @des 发现适配器
 */
public class FindAdapter extends BaseImgAdapter<SpecialListEntity> {
    /**
     * Screen width read once at construction; the first tile spans all of it.
     */
    private int width;
    /**
     * height_big is the first tile's height; height_small is both the side and the height of the
     * square second and third tiles.
     */
    private int height_big,height_small;
    public FindAdapter(Context context) {
        super(context);
        width = Env.screenWidth;
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080*17/30 =
        // 612 for the big tile and 1080/2 = 540 for each small one, so two small tiles side by
        // side fill the width.
        height_big = width * 17/30;
        height_small = width/2;

        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        //加载图片默认显示的图片
        builder.setImageDefault(R.color.white);
        //加载失败显示的图片
        builder.setImageOnFail(R.color.white);
        // Stored in the inherited imageLoaderConfig, which every ImageLoader.load call in getView
        // passes, so images show white while loading and when loading fails.
        imageLoaderConfig = builder.build();
    }


    public FindAdapter(Context context, List<SpecialListEntity> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On a row's first use, the layout is inflated with attachToRoot false so the list can add
        // it itself. Each child view is looked up once and kept in a ViewHolder set as the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_find_item, parent, false);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_activityTitle);
            viewHolder.tv_enname = (TextView) convertView.findViewById(R.id.tv_enname);
            viewHolder.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            viewHolder.tv_secondname1 = (TextView) convertView.findViewById(R.id.tv_secondname1);
            viewHolder.tv_secondname2 = (TextView) convertView.findViewById(R.id.tv_secondname2);
            viewHolder.tv_secondname3 = (TextView) convertView.findViewById(R.id.tv_secondname3);
            viewHolder.tv_articlecount1 = (TextView) convertView.findViewById(R.id.tv_articlecount1);
            viewHolder.tv_articlecount2 = (TextView) convertView.findViewById(R.id.tv_articlecount2);
            viewHolder.tv_articlecount3 = (TextView) convertView.findViewById(R.id.tv_articlecount3);
            viewHolder.tv_fellowcount1 = (TextView) convertView.findViewById(R.id.tv_fellowcount1);
            viewHolder.tv_fellowcount2 = (TextView) convertView.findViewById(R.id.tv_fellowcount2);
            viewHolder.tv_fellowcount3 = (TextView) convertView.findViewById(R.id.tv_fellowcount3);
            viewHolder.iv_img1 = (ImageView) convertView.findViewById(R.id.iv_img1);
            viewHolder.iv_img2 = (ImageView) convertView.findViewById(R.id.iv_img2);
            viewHolder.iv_img3 = (ImageView) convertView.findViewById(R.id.iv_img3);
            viewHolder.rl_special1 = (RelativeLayout) convertView.findViewById(R.id.rl_special1);
            viewHolder.rl_special2 = (RelativeLayout) convertView.findViewById(R.id.rl_special2);
            viewHolder.rl_special3 = (RelativeLayout) convertView.findViewById(R.id.rl_special3);
            viewHolder.rl_tx_specil1= (RelativeLayout) convertView.findViewById(R.id.rl_tx_specil1);
            viewHolder.rl_tx_specil3= (RelativeLayout) convertView.findViewById(R.id.rl_tx_specil3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Layout params are rebuilt on every bind, for new and recycled rows alike, so images
        // always take the sizes computed in the constructor.
        RelativeLayout.LayoutParams params_big = new RelativeLayout.LayoutParams(width,height_big);
        params_big.setMargins(0,0,0,0);
        viewHolder.iv_img1.setLayoutParams(params_big);

        RelativeLayout.LayoutParams params_small = new RelativeLayout.LayoutParams(height_small,height_small);
        params_small.setMargins(0,0,0,0);
        viewHolder.iv_img2.setLayoutParams(params_small);
        viewHolder.iv_img3.setLayoutParams(params_small);

        // On the 0–255 scale, 127 draws each image at about half opacity; this is reapplied on
        // every bind.
        viewHolder.iv_img1.setAlpha(127);
        viewHolder.iv_img2.setAlpha(127);
        viewHolder.iv_img3.setAlpha(127);
        // Declared final because the click listener below captures it.
        final SpecialListEntity item = data.get(position);
        viewHolder.tv_name.setText(item.getSpecialName());
        viewHolder.tv_enname.setText(item.getSpecialNameEn());
        // The number comes from getSecondaryCount, not from the size of the secondary list, so it
        // is not limited to the three tiles shown.
        viewHolder.tv_total.setText("全部"+item.getSecondaryCount()+"个专题");
        // Opens SpecialListActivity with the special's ID, name and English name under the keys
        // specialID, specialName and specialNameEn.
        viewHolder.tv_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击统计
                CountUtils.incCounterAsyn(2422, "", Count.DEVIEC_ID);
                Mofang.onExtEvent(context, 5147, "event", "", 0, null, "", "");
                Bundle bundle = new Bundle();
                bundle.putString("specialID", item.getSpecialID());
                bundle.putString("specialName",item.getSpecialName());
                bundle.putString("specialNameEn",item.getSpecialNameEn());
                IntentUtils.startActivity(context, SpecialListActivity.class, bundle);
            }
        });
        // size() is called directly, so getSecondaryList must not return null.
        List<SecondaryListEntity> secondaryList = item.getSecondaryList();
        int itemSize = secondaryList.size();
        // 0 entries hides tile 1's text, blanks its image and hides tiles 2 and 3; 1 entry shows
        // tile 1 only; 2 entries fill tiles 1 and 2 and leave an empty tile 3 frame; 3 or more
        // fill all three, and further entries are ignored. Each branch sets visibility explicitly
        // because a recycled row may still hold the state of a row with a different count.
        if (itemSize > 0) {
            viewHolder.rl_special1.setVisibility(View.VISIBLE);
            viewHolder.rl_tx_specil1.setVisibility(View.VISIBLE);
            SecondaryListEntity secondaryListEntity1 = secondaryList.get(0);
            viewHolder.tv_secondname1.setText(secondaryListEntity1.getSecondarySpecialName());
            setNumText(secondaryListEntity1.getArticleCount() , secondaryListEntity1.getFollowCount(),
                    viewHolder.tv_articlecount1 ,viewHolder.tv_fellowcount1);
            //设置图片
            ImageLoader.load(secondaryListEntity1.getImageUrl(), viewHolder.iv_img1, imageLoaderConfig, null);
            setListener(viewHolder.rl_special1, secondaryListEntity1.getSecondarySpecialID(), secondaryListEntity1.getSecondarySpecialName());
            if (itemSize > 1) {
                viewHolder.rl_special2.setVisibility(View.VISIBLE);
                // Tile 3's container is shown as soon as there are two entries; the inner branch
                // then decides whether it gets text and an image.
                viewHolder.rl_special3.setVisibility(View.VISIBLE);
                SecondaryListEntity secondaryListEntity2 = secondaryList.get(1);
                viewHolder.tv_secondname2.setText(secondaryListEntity2.getSecondarySpecialName());
                setNumText(secondaryListEntity2.getArticleCount() , secondaryListEntity2.getFollowCount(),
                        viewHolder.tv_articlecount2 ,viewHolder.tv_fellowcount2);
                //设置图片
                ImageLoader.load(secondaryListEntity2.getImageUrl(), viewHolder.iv_img2, imageLoaderConfig, null);
                setListener(viewHolder.rl_special2, secondaryListEntity2.getSecondarySpecialID(), secondaryListEntity2.getSecondarySpecialName());

                if (itemSize > 2) {
                    viewHolder.rl_tx_specil3.setVisibility(View.VISIBLE);
                    SecondaryListEntity secondaryListEntity3 = secondaryList.get(2);
                    viewHolder.tv_secondname3.setText(secondaryListEntity3.getSecondarySpecialName());
                    setNumText(secondaryListEntity3.getArticleCount() , secondaryListEntity3.getFollowCount(),
                            viewHolder.tv_articlecount3 ,viewHolder.tv_fellowcount3);
                    //设置图片
                    ImageLoader.load(secondaryListEntity3.getImageUrl(), viewHolder.iv_img3, imageLoaderConfig, null);
                    setListener(viewHolder.rl_special3, secondaryListEntity3.getSecondarySpecialID(), secondaryListEntity3.getSecondarySpecialName());
                } else {
                    //只有两张图片的时候，隐藏第三项的文字并清空图片
                    viewHolder.rl_tx_specil3.setVisibility(View.GONE);
                    // Blanking the image and removing the listener keeps a recycled row from
                    // showing or opening a third topic left over from an earlier row.
                    viewHolder.iv_img3.setImageResource(R.color.white);
                    viewHolder.rl_special3.setOnClickListener(null);
                }
            } else {
                viewHolder.rl_special2.setVisibility(View.GONE);
                viewHolder.rl_special3.setVisibility(View.GONE);
            }
        } else {
            // Tile 1's text is hidden, its image blanked and its click removed, so a reused row
            // shows no stale topic.
            viewHolder.rl_tx_specil1.setVisibility(View.GONE);
            viewHolder.iv_img1.setImageResource(R.color.white);
            viewHolder.rl_special1.setOnClickListener(null);
            viewHolder.rl_special2.setVisibility(View.GONE);
            viewHolder.rl_special3.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Holds a row's child views, found once at inflation. The suffixes 1–3 match tile positions;
     * rl_tx_specil1 and rl_tx_specil3 are the text areas toggled separately from their tiles.
     */
    private class ViewHolder {
        TextView tv_name,tv_enname,tv_total;
        TextView tv_articlecount1,tv_articlecount2,tv_articlecount3,tv_fellowcount1,tv_fellowcount2,tv_fellowcount3;
        ImageView iv_img1, iv_img2, iv_img3;
        RelativeLayout rl_special1, rl_special2, rl_special3 ,rl_tx_specil1 ,rl_tx_specil3;
        TextView tv_secondname1, tv_secondname2, tv_secondname3;
    }
    /**
     * Each count is shown as given up to 9999 and as "9999+" above it: "12345" shows "9999+" and
     * "9999" shows "9999". When TextUtils.isEmpty reports a string empty, its TextView is left
     * unchanged. A non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    private void setNumText(String articleCount , String followCount,TextView tv_articlecount ,TextView tv_fellowcount){
        if(!TextUtils.isEmpty(articleCount)){
            int userCount = Integer.valueOf(articleCount);
            if(userCount>9999){
                tv_articlecount.setText("9999+");
            }else{
                tv_articlecount.setText(articleCount);
            }
        }
        if(!TextUtils.isEmpty(followCount)){
            int userCount = Integer.valueOf(followCount);
            if(userCount>9999){
                tv_fellowcount.setText("9999+");
            }else{
                tv_fellowcount.setText(followCount);
            }
        }

    }
    /**
     * Replaces any earlier listener on the tile, so a recycled tile always opens its current
     * entry. A click reports the event "special" with the topic name to Mofang, then opens
     * SpecialHomeActivity with the ID under secondarySpecialID.
     */
    private void setListener(View v, final String secondSpecialID,final String secondarySpecialName) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mofang.onEvent(context, "special", secondarySpecialName );
                Bundle bundle = new Bundle();
                bundle.putString("secondarySpecialID",secondSpecialID);
                IntentUtils.startActivity(context, SpecialHomeActivity.class,bundle);
            }
        });
    }

}
