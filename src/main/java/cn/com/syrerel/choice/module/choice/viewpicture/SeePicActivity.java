/*
 * Full-screen picture viewer that reads a PictureBean, a starting index and subject text from the
 * launching intent, hands them to PhotoAdapter and opens the pager at the chosen page. For
 * non-type-1 beans an n/total counter tracks the current page. A save button saves the current
 * page's image, while the back button and a tap on the outer layout close the viewer.
 */
package cn.com.syrerel.choice.module.choice.viewpicture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.utils.SavePicUtils;

/**
 * 图片显示界面
 */
public class SeePicActivity extends BaseActivity implements View.OnClickListener {

    private View conentView;
    private RelativeLayout ll_popup;
    private Button bt_save_pic;
    private Button bt_back;
    private PictureBean pictureBean;
    private ViewPager pic_viewPage;
    /**
     * Current page, or -1 when the intent gave no index. Wherever a page is needed, -1 is read as
     * page 0.
     */
    private int index;
    private TextView tv_index;
    private PhotoAdapter photoAdapter;
    private String subjectText;

    @Override
    public void init() {
        conentView = getWindow().getDecorView();
        // Relies on pictureBean, index and subjectText having been read already by getBundleData.
        photoAdapter = new PhotoAdapter(pictureBean, this);
        photoAdapter.setSubjectText(subjectText);
        pic_viewPage.setAdapter(photoAdapter);
        if (index == -1) {
            tv_index.setVisibility(View.GONE);
        } else if (pictureBean.getType() != 1) {
            tv_index.setVisibility(View.VISIBLE);
            tv_index.setText((index + 1) + "/" + (photoAdapter.getCount()));
        }
        setCurrentPic(index != -1 ? index : 0);
    }


    /**
     * Moves the pager to the page, then notifies the adapter. Because PhotoAdapter returns
     * POSITION_NONE, this rebuilds the pages and restarts their animations.
     */
    public void setCurrentPic(int index) {
        pic_viewPage.setCurrentItem(index);
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void getBundleData(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            pictureBean = (PictureBean) bundle.getSerializable("pictureBean");
            // -1 marks an index that was not passed.
            index = bundle.getInt("currIndex", -1);
            subjectText = bundle.getString("subjectText");
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.see_pic_popupwindow);
    }

    @Override
    protected void findViewById() {
        ll_popup = (RelativeLayout) findViewById(R.id.ll_popup);
        pic_viewPage = (ViewPager) findViewById(R.id.pic_viewPage);
        bt_save_pic = (Button) findViewById(R.id.bt_save_pic);
        bt_back = (Button) findViewById(R.id.bt_back);
        tv_index = (TextView) findViewById(R.id.tv_index);
        // Type 1 pages never show the counter.
        if (pictureBean.getType() == 1) {
            tv_index.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        ll_popup.setOnClickListener(this);
        bt_save_pic.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        pic_viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps index in step with swipes so the save button saves the visible image. The
                // counter text is updated even while the counter is hidden.
                index = i;
                tv_index.setText((index + 1) + "/" + (photoAdapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_popup:
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_save_pic:
                // 未传入下标时显示的是第一张
                String url = photoAdapter.getImageUrls().get(index != -1 ? index : 0);
                SavePicUtils.savePic(this, url);
                break;
        }
    }
}
