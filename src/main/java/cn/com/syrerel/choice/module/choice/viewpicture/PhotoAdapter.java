/*
 * Supplies one pager page per URL in the bean's image list, inflated and added in instantiateItem
 * and removed in destroyItem. Type 1 beans get a richer page: a fading background, quote and
 * author, the day as two digit images plus an English month, a slide-in animation, and a share
 * button that screenshots a hidden copy of the page. Other types get a plain image that closes the
 * activity on tap and offers saving on long press. Both kinds show a progress bar until the loader
 * reports success or failure. getItemPosition returns POSITION_NONE, so each notifyDataSetChanged
 * from the activity rebuilds the pages.
 */
package cn.com.syrerel.choice.module.choice.viewpicture;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.module.imageloader.ImageLoadingListener;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.utils.SavePicUtils;
import cn.com.syrerel.choice.utils.ScreenShotUtil;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.CustomDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class PhotoAdapter extends PagerAdapter {
    /**
     * Hosting activity, used as the context for inflating, dialogs and sharing, and finished by
     * the pages' tap handlers.
     */
    private SeePicActivity activity;
    /**
     * Taken from the bean in the constructor. Its size is the page count, and instantiateItem
     * indexes it directly by position.
     */
    private ArrayList<String> imageUrls;
    private PictureBean pictureBean;
    private String subjectText;
    /**
     * Built once and shared by every load, so the same default drawable shows while an image loads
     * and when it fails.
     */
    private ImageLoaderConfig imageLoaderConfig;

    public String getSubjectText() {
        return subjectText;
    }

    public void setSubjectText(String subjectText) {
        this.subjectText = subjectText;
    }

    /**
     * pictureBean must be non-null because its image list is read at once. A null list itself is
     * tolerated by getCount.
     */
    public PhotoAdapter(PictureBean pictureBean, SeePicActivity popu) {
        this.imageUrls = pictureBean.getImageList();
        this.pictureBean = pictureBean;
        activity = popu;
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder();
        builder.setImageDefault(R.mipmap.defalt_750x480);
        builder.setImageOnFail(R.mipmap.defalt_750x480);
        imageLoaderConfig = builder.build();
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager rather than an exception.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page's root RelativeLayout as the key, so a page matches its
        // key by identity.
        return arg0 == (RelativeLayout) arg1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Captured as final so the long-press save dialog saves this position's image.
        final String imageUrl = imageUrls.get(position);
        RelativeLayout layout;
        final ProgressBar progressBar;
        final ImageView photoView;
        // Type 1 selects the focus layout; any other value falls through to the plain image page.
        if (pictureBean.getType() == 1) {
            layout = (RelativeLayout) inflate.inflate(R.layout.photo_show_focus, null);
            container.addView(layout);
            final RelativeLayout rl_show_bg = (RelativeLayout) layout.findViewById(R.id.rl_show_bg);
            // Fades the background in from transparent. Alpha goes 0, 6, 12 … 252 in 43 steps
            // about 10 ms apart, roughly 430 ms in all. Each change is posted to the view so it is
            // applied on the UI thread rather than on this worker thread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    for (int i = 0; i < 255; i = i + 6) {
                        final int j = i;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        rl_show_bg.post(new Runnable() {
                            @Override
                            public void run() {
                                rl_show_bg.getBackground().setAlpha(j);// 0~255透明度值
                            }
                        });
                    }
                }
            }.start();

            ImageView img_pretime = (ImageView) layout.findViewById(R.id.img_pretime);
            ImageView img_suftime = (ImageView) layout.findViewById(R.id.img_suftime);
            TextView tv_month = (TextView) layout.findViewById(R.id.tv_month);

            RelativeLayout layout1 = (RelativeLayout) layout.findViewById(R.id.relativeLayout);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            photoView = (ImageView) layout.findViewById(R.id.photo_view);
            TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
            TextView tv_author = (TextView) layout.findViewById(R.id.tv_author);
            ImageView iv_share = (ImageView) layout.findViewById(R.id.iv_share);
            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.linearLayout);

            // Second copy of the page that is filled with the same text, date and image. The share
            // button renders this view to a file, so every value set on the visible views is
            // mirrored here.
            final RelativeLayout relativeLayout_share = (RelativeLayout) layout.findViewById(R.id.relativeLayout_share);
            ImageView img_pretime_share = (ImageView) layout.findViewById(R.id.img_pretime_share);
            ImageView img_suftime_share = (ImageView) layout.findViewById(R.id.img_suftime_share);
            TextView tv_month_share = (TextView) layout.findViewById(R.id.tv_month_share);
            ImageView photoView_share = (ImageView) layout.findViewById(R.id.photo_view_share);
            TextView tv_content_share = (TextView) layout.findViewById(R.id.tv_content_share);
            TextView tv_author_share = (TextView) layout.findViewById(R.id.tv_author_share);
            LinearLayout linearLayout_share = (LinearLayout) layout.findViewById(R.id.linearLayout_share);

            //文字介绍
            tv_content.setText(pictureBean.getContent());
            tv_content_share.setText(pictureBean.getContent());

            // Separate author and content fields on the bean take precedence. Both must be
            // non-empty for the author row to show this way.
            String author = pictureBean.getAuthor();
            String desc = pictureBean.getContent();
            if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(desc)) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout_share.setVisibility(View.VISIBLE);
                tv_author.setText(author);
                tv_content.setText(desc);
                tv_author_share.setText(author);
                tv_content_share.setText(desc);
            } else {
                //从正文中拆分出内容和作者
                String[] split = pictureBean.getContent().split("(——|--|From|from)");
                if (split.length >= 2) {
                    linearLayout.setVisibility(View.VISIBLE);
                    linearLayout_share.setVisibility(View.VISIBLE);
                    tv_content.setText(split[0].trim().replaceAll("\n", ""));
                    tv_author.setText(split[split.length - 1].trim().replaceAll("\n", ""));
                    tv_content_share.setText(split[0].trim().replaceAll("\n", ""));
                    tv_author_share.setText(split[split.length - 1].trim().replaceAll("\n", ""));
                } else {
                    linearLayout.setVisibility(View.GONE);
                    linearLayout_share.setVisibility(View.GONE);
                    tv_content.setText(pictureBean.getContent().trim());
                    tv_content_share.setText(pictureBean.getContent().trim());
                }
            }

            //日期
            SimpleDateFormat sdf = new SimpleDateFormat("MMM.", Locale.ENGLISH);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The day field's first character picks the tens image and its second picks the
                // units image, so a day of 28 gives tens 2 and units 8. A missing day field or one
                // shorter than two characters throws a RuntimeException and lands in the catch.
                String[] day = pictureBean.getTime().split("-");
                setPreTimeSrc(img_pretime, Integer.valueOf(day[2].substring(0, 1)));
                setSufTimeSrc(img_suftime, Integer.valueOf(day[2].substring(1, 2)));
                tv_month.setText(sdf.format(sdf2.parse(pictureBean.getTime())));

                setPreTimeSrc(img_pretime_share, Integer.valueOf(day[2].substring(0, 1)));
                setSufTimeSrc(img_suftime_share, Integer.valueOf(day[2].substring(1, 2)));
                tv_month_share.setText(sdf.format(sdf2.parse(pictureBean.getTime())));
            } catch (ParseException | RuntimeException e) {
                // If the date cannot be read, the day images stay as already set and the month
                // shows a fixed text.
                tv_month.setText("Mar.");
                tv_month_share.setText("Mar.");
                e.printStackTrace();
            }
            // The share copy's photo loads with no listener; only the visible photo drives the
            // progress bar.
            ImageLoader.load(imageUrls.get(position), photoView_share, imageLoaderConfig, null);
            // Tapping anywhere on a focus page closes the viewer.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareEntity shareEntity = new ShareEntity();
                    // Renders the share copy to a cache file. A null result from the screenshot
                    // aborts the share before anything is sent.
                    String shareImg = ScreenShotUtil.getBitmapCachePath(activity, Env.focusShotFile);
                    if (ScreenShotUtil.shootView(relativeLayout_share, new File(shareImg)) == null) {
                        return;
                    }
                    shareEntity.setImage(shareImg);
                    shareEntity.setShareImgUrl(shareImg);
                    shareEntity.setShareMessage(pictureBean.getContent());
                    shareEntity.setTitle(pictureBean.getContent() + "（来自@CHOICE悦选）");
                    ShareUtil.share(activity, shareEntity);
                }
            });

            //图片缩放动画效果
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, -0.5f);
            scaleAnimation.setDuration(300);
            photoView.startAnimation(scaleAnimation);

            TranslateAnimation translateAnimation;

            //文字自上而下移入动画效果
            translateAnimation = new TranslateAnimation(0.0f, 0.0f, -200.0f, 0.0f);
            translateAnimation.setDuration(300);
            final ImageView finalIv_share = iv_share;
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    finalIv_share.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    finalIv_share.setVisibility(View.VISIBLE);
                }
            });
            tv_content.startAnimation(translateAnimation);

        } else {
            // Plain page: tapping the photo closes the viewer, and a long press asks whether to
            // save this page's URL.
            layout = (RelativeLayout) inflate.inflate(R.layout.photo_show_item, null);
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            photoView = (ImageView) layout.findViewById(R.id.photo_view);
            container.addView(layout);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });

            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CustomDialog.Builder alertBuilder = new CustomDialog.Builder(activity);
                    alertBuilder.setMessage("保存当前图片？").setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Saves the URL captured for this position, not necessarily the
                            // pager's current page.
                            SavePicUtils.savePic(activity, imageUrl);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertBuilder.create().show();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        // Both layouts provide progressBar and photo_view. The bar stays visible until the loader
        // reports success or error.
        progressBar.setVisibility(View.VISIBLE);

        final ProgressBar bar = progressBar;
        ImageLoader.load(imageUrls.get(position), photoView, imageLoaderConfig, new ImageLoadingListener() {
            @Override
            public void onSuccess() {
                if (activity != null) {
                    bar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (activity != null) {
                    bar.setVisibility(View.GONE);
                }
            }
        });
        // The root layout is the key object that isViewFromObject and destroyItem later receive.
        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged destroys and re-instantiates the
        // pages. This replays their animations and image loads.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }


    /**
     * Maps the tens digit of the day (0–3) to its image; any other value leaves the image as it
     * was.
     */
    private void setPreTimeSrc(ImageView img_pretime, int f) {
        switch (f) {
            case 0:
                img_pretime.setImageResource(R.mipmap.iv_time_pre0);
                break;
            case 1:
                img_pretime.setImageResource(R.mipmap.iv_time_pre1);
                break;
            case 2:
                img_pretime.setImageResource(R.mipmap.iv_time_pre2);
                break;
            case 3:
                img_pretime.setImageResource(R.mipmap.iv_time_pre3);
                break;
        }
    }

    /**
     * Maps the units digit of the day (0–9) to its image; any other value leaves the image
     * unchanged.
     */
    private void setSufTimeSrc(ImageView img_suftime, int s) {
        switch (s) {
            case 0:
                img_suftime.setImageResource(R.mipmap.iv_time_suf0);
                break;
            case 1:
                img_suftime.setImageResource(R.mipmap.iv_time_suf1);
                break;
            case 2:
                img_suftime.setImageResource(R.mipmap.iv_time_suf2);
                break;
            case 3:
                img_suftime.setImageResource(R.mipmap.iv_time_suf3);
                break;
            case 4:
                img_suftime.setImageResource(R.mipmap.iv_time_suf4);
                break;
            case 5:
                img_suftime.setImageResource(R.mipmap.iv_time_suf5);
                break;
            case 6:
                img_suftime.setImageResource(R.mipmap.iv_time_suf6);
                break;
            case 7:
                img_suftime.setImageResource(R.mipmap.iv_time_suf7);
                break;
            case 8:
                img_suftime.setImageResource(R.mipmap.iv_time_suf8);
                break;
            case 9:
                img_suftime.setImageResource(R.mipmap.iv_time_suf9);
                break;
        }
    }
}
