/*
 * Lists the device's photo albums, and as soon as the list loads it opens the detail screen for
 * the first album. It keeps selectedImages across visits to detail screens. A back result from a
 * detail screen stores that selection, which is handed to the next album opened. Any other result
 * with extras is forwarded to this screen's caller, and the screen finishes. The limit and
 * isFromNews values pass through unchanged to each detail screen.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.ImageBucket;
import cn.com.syrerel.choice.module.interaction.base.CustomToolbarActivity;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *	本地相册列表
 */
public class SystemAlbumListActivity extends CustomToolbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private ListView lv_album = null;
    private ImageView iv_noData = null;

    private SystemAlbumListAdapter adapter = null;
    private AlbumHelper albumHelper = null;
    private int limit = 0;
    private ArrayList<String> selectedImages = new ArrayList<>();   //传回选择的本地图片 因为需要本地选中的数目

    private boolean isFromNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_album_list);
        customToolbar.showLeftButton(R.mipmap.iv_media_person_back)
                .setTitle("\u9009\u7167\u7247")
                .setTitleTextSize(17)
                .setRightTextView("\u53d6\u6d88");
        // The bundle and helper must be ready before initData, because its posted load uses
        // albumHelper, limit and isFromNews; setListener comes after initView, which creates the
        // list view.
        getBundleData();
        initConfig();
        initView();
        initData();
        setListener();
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                limit = bundle.getInt("limit");
                isFromNews = bundle.getBoolean("isFromNews");
            }
        }
    }

    private void initView() {
        lv_album = (ListView) findViewById(R.id.lv_album);
        iv_noData = (ImageView) findViewById(R.id.iv_noData);
        adapter = new SystemAlbumListAdapter(this);
        lv_album.setAdapter(adapter);
    }

    private void setListener() {
        lv_album.setOnItemClickListener(this);
        customToolbar.getRightTextView().setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel sets the same isDone false result as the detail screen's cancel, so the
            // caller sees one format either way.
            case R.id.tv_right:
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isDone", false);
                mIntent.putExtras(mBundle);
                setResult(SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS, mIntent);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ImageBucket bucket = (ImageBucket) adapter.getItem(i);
        if (bucket != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("limit", limit);
            bundle.putString("bucketId", bucket.bucketId);
            bundle.putStringArrayList("selectedImages",selectedImages);
            bundle.putBoolean("isFromNews",isFromNews);
            IntentUtils.startActivityForResult(this, SysAlbumDetailActivity.class, bundle, SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS);
        }
    }

    private void initData() {
        DialogUtils.showProgressDialog(this);
        // The post defers the load until after onCreate, so the progress dialog shows; the dialog
        // is hidden before the result is checked, so it also closes when no album is found.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<ImageBucket> tempList = albumHelper.getImagesBucketList(true);
                DialogUtils.hideProgressDialog();
                if (tempList != null && tempList.size() > 0) {
                    lv_album.setVisibility(View.VISIBLE);
                    iv_noData.setVisibility(View.GONE);
                    adapter.replaceAll(tempList);
                    // 直接打开第一个相册
                    ImageBucket bucket = tempList.get(0);
                    // The first album opens at once, with this list kept underneath, so leaving
                    // the detail screen with the back arrow shows the list of albums.
                    if (bucket != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("limit", limit);
                        bundle.putString("bucketId", bucket.bucketId);
                        bundle.putStringArrayList("selectedImages",selectedImages);
                        bundle.putBoolean("isFromNews",isFromNews);
                        IntentUtils.startActivityForResult(SystemAlbumListActivity.this, SysAlbumDetailActivity.class, bundle, SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS);
                    }
                } else {
                    lv_album.setVisibility(View.GONE);
                    iv_noData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initConfig() {
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The switch is on resultCode; the detail screen's buttons all return SEL_PHOTO_FROM_SYS.
        // When data is null, nothing happens and the list stays open.
        switch(resultCode) {
            case SysAlbumDetailActivity.SEL_PHOTO_FROM_SYS:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // isBack defaults to false, so cancel and done results from the detail
                        // screen are both forwarded as they are, and this screen finishes; the
                        // caller reads isDone to tell them apart.
                        boolean isBack = bundle.getBoolean("isBack",false);
                        if (isBack) {
                            selectedImages = bundle.getStringArrayList("selectedImages");
                        } else {
                            setResult(resultCode, data);
                            finish();
                        }
                    }
                }
                break;
        }
    }
}
