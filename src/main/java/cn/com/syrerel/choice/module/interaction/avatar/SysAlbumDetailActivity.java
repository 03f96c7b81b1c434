/*
 * Shows the photos of one album bucket in a grid and lets the user tick up to a limit. The
 * selection is kept in three places that must stay in step: selectedImages holds the paths sent
 * back to the caller, tempList and photoList hold per-cell state in grid order, and photoSelList
 * holds only the ticked photos for preview. onCreate reads the caller's bundle, wires the views,
 * then loads the bucket on a posted Runnable behind a progress dialog. Ticks arrive from the
 * adapter through onCheck. Tapping a cell or the preview button opens PhotoPreViewActivity, and
 * its result rewrites the selection. Each button exit sets result code SEL_PHOTO_FROM_SYS with an
 * isBack or isDone flag, so the list screen can tell back, cancel and done apart.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.ImageItem;
import cn.com.syrerel.choice.model.Photo;
import cn.com.syrerel.choice.module.interaction.base.CustomToolbarActivity;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.ArrayList;

public class SysAlbumDetailActivity extends CustomToolbarActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener,SysAlbumDetailAdapter.CheckListener{


    /**
     * Result code for every result this screen sets, and also the request code the album list uses
     * to open it.
     */
    public static final int SEL_PHOTO_FROM_SYS = 501;
    /**
     * Request code for the preview screen; onActivityResult switches on the result code, so the
     * preview must also return this value as its result code.
     */
    public static final int PREVIEW_PHOTO = 502;

    private ImageView ivTitleLeft = null;
    private TextView tvTitleCenter = null;
    private TextView txt_preview = null;
    private TextView txt_done = null;
    private LinearLayout ll_done = null;
    private TextView txt_sele_num = null;
    private TextView tvTitleRight  = null;
    private GridView gridView = null;
    private LinearLayout rel_empty = null;

    private String bucketId = null;
    private AlbumHelper albumHelper = null;
    private SysAlbumDetailAdapter adapter = null;

    private ArrayList<String> selectedImages = null;    //将要传回去的图片地址
    private boolean isFromNews;

    /**
     * Bucket items as AlbumHelper returns them; index i matches grid position i and
     * photoList.get(i), which is why onCheck can use the adapter position on both lists.
     */
    private ArrayList<ImageItem> tempList = null;
    private ArrayList<Photo> photoList = null; //大图预览 原始数据 List
    /**
     * Only the ticked photos, in the order they were ticked; the preview button pages through this
     * list rather than the whole bucket.
     */
    private ArrayList<Photo> photoSelList = null;

    /**
     * Maximum number of ticks. It stays 0 when the caller sends none, and then every tick is
     * refused, because size >= 0 always holds.
     */
    private int limit = 0;

    private boolean isDone = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_album_detail_layout);
        customToolbar.showLeftButton(R.mipmap.iv_media_person_back)
                .setTitle("\u9009\u7167\u7247")
                .setTitleTextSize(17)
                .setRightTextView("\u53d6\u6d88");
        initView();
    }

    /**
     * Order matters: the bundle must be read before initData uses isFromNews, selectedImages and
     * bucketId, and the views must be found before setListener attaches to them.
     */
    private void initView(){
        getBundleData();
        initConfig();
        findViewById();
        setListener();
        initData();
    }

    private void getBundleData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Bundle.getInt gives 0 when the key is missing.
                limit = bundle.getInt("limit");
                selectedImages = bundle.getStringArrayList("selectedImages");
                bucketId = bundle.getString("bucketId");
                isFromNews = bundle.getBoolean("isFromNews");
            }
        }
    }

    /**
     * The helper is initialised with the application context before initData queries it for the
     * bucket's images.
     */
    private void initConfig() {
        albumHelper = AlbumHelper.getHelper();
        albumHelper.init(getApplicationContext());
    }

    private void findViewById() {
        txt_preview = (TextView) findViewById(R.id.tv_preview);
        txt_done = (TextView) findViewById(R.id.tv_done);
        ll_done = (LinearLayout) findViewById(R.id.llayout_done);
        txt_sele_num = (TextView) findViewById(R.id.tv_selected_num);
        rel_empty = (LinearLayout) findViewById(R.id.llayout_empty);
        gridView = (GridView) findViewById(R.id.gv_album);

    }

    private void setListener() {
        customToolbar.getRightTextView().setOnClickListener(this);
        customToolbar.getLeftButton().setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        txt_preview.setOnClickListener(this);
        ll_done.setOnClickListener(this);
    }

    private void initData() {
        // In news mode the count is hidden and the done button shows a different label.
        if(isFromNews) {
            txt_sele_num.setVisibility(View.GONE);
            txt_done.setText("\u53d1\u9001");
        } else {
            txt_sele_num.setVisibility(View.VISIBLE);
            txt_done.setText("\u5b8c\u6210");
        }

        photoList = new ArrayList<>();
        photoSelList = new ArrayList<>();
        // The adapter starts with no list; the posted Runnable fills it through replaceAll once
        // the bucket is loaded.
        adapter = new SysAlbumDetailAdapter(this, true, null,this);
        gridView.setAdapter(adapter);

        if (selectedImages != null) {
            txt_sele_num.setText(selectedImages.size() + "");
        }
        DialogUtils.showProgressDialog(this);

        // photoSelList is seeded from the caller's paths in the same order, so preview works
        // before anything new is ticked.
        if(selectedImages != null) {
            for(String imgPath : selectedImages) {
                Photo photo = new Photo();
                photo.setIsSelected(true);
                photo.setImagePath(imgPath);
                photoSelList.add(photo);    //之前选择的照片
            }
        }

        // The post defers the load until onCreate has returned, so the progress dialog can be
        // drawn first; the Handler is created on the main thread, so the load still runs there.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                // selectedImages is passed in so items that were already chosen come back marked
                // selected; the loop copies that mark onto each Photo.
                tempList = albumHelper.getImageListByBucketId(bucketId, selectedImages);
                for(ImageItem imageItem : tempList) {
                    Photo photo = new Photo();
                    photo.setImagePath(imageItem.getImagePath());
                    if (imageItem.isSelected()) {
                        photo.setIsSelected(true);
                    } else {
                        photo.setIsSelected(false);
                    }
                    photoList.add(photo);
                }
                adapter.replaceAll(photoList);
                DialogUtils.hideProgressDialog();
                if (photoList == null || photoList.size() == 0) {
                    showEmptyData();
                }
            }
        });
    }

    /**
     * 设置没有图片的内容
     */
    private void showEmptyData() {
        // The empty layout replaces the grid; it is only shown when the bucket yields no photos.
        rel_empty.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            // The back arrow returns isBack plus the current selection, so the album list keeps it
            // and hands it to the next bucket it opens.
            case R.id.btn_left:
                Intent mIntent1 = new Intent();
                Bundle mBundle1 = new Bundle();
                mBundle1.putBoolean("isBack", true);
                mBundle1.putStringArrayList("selectedImages",selectedImages);
                mIntent1.putExtras(mBundle1);
                setResult(SEL_PHOTO_FROM_SYS,mIntent1);
                onBackPressed();
                break;
            // Cancel returns isDone false with no paths; since isBack is absent, the list screen
            // forwards this result and finishes too.
            case R.id.tv_right:
                Intent mIntent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("isDone", false);
                mIntent.putExtras(mBundle);
                setResult(SEL_PHOTO_FROM_SYS, mIntent);
                onBackPressed();
                break;
            // Preview starts at index 0 of photoSelList, so only the ticked photos are paged.
            case R.id.tv_preview:
                if (selectedImages == null || selectedImages.isEmpty()) {
                    Toast.makeText(this, "\u8bf7\u9009\u62e9\u81f3\u5c11\u4e00\u5f20\u56fe\u7247!", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("limit", limit);
                    bundle.putInt("currentIndex", 0);
                    bundle.putSerializable("photoList", photoSelList);
                    bundle.putSerializable("selectedImages", selectedImages);
                    bundle.putBoolean("isFromNews",isFromNews);
                    IntentUtils.startActivityForResult(this, PhotoPreViewActivity.class, bundle, PREVIEW_PHOTO);
                }
                break;
            // Done needs at least one path; it returns isDone true with the paths, and the list
            // screen forwards that to its own caller.
            case R.id.llayout_done:
                if (selectedImages == null || selectedImages.isEmpty()) {
                    Toast.makeText(this, "\u8bf7\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u56fe\u7247!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isDone", true);
                    bundle.putStringArrayList("selectedImages", selectedImages);
                    intent.putExtras(bundle);
                    setResult(SEL_PHOTO_FROM_SYS, intent);
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清空页面数据
     */
    private void clearPageData() {
        if (tempList != null) {
            for (int i = 0; i < tempList.size(); i++) {
                ImageItem imageItem = tempList.get(i);
                imageItem.setSelected(false);
                if (selectedImages != null && selectedImages.contains(imageItem.getImagePath())) {
                    selectedImages.remove(imageItem.getImagePath());
                }
            }
            txt_sele_num.setText(selectedImages.size() + "");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从大图预览界面返回 更新数据
        switch(resultCode) {
            case PREVIEW_PHOTO:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        ArrayList<String> images = bundle.getStringArrayList("selectedImages");
                        if (images != null) {
                            boolean done = bundle.getBoolean("isDone");
                            // If the user did not finish in the preview, its list replaces the
                            // selection in place and the grid flags are recomputed; the same list
                            // object is kept, so any other reference to it sees the change.
                            if (!done) {
                                if (selectedImages == null) {
                                    selectedImages = new ArrayList<>();
                                }
                                selectedImages.clear();
                                selectedImages.addAll(images);
                                txt_sele_num.setText(selectedImages.size() + "");
                                updatePhotoList(selectedImages);
                                adapter.notifyDataSetChanged();
                            } else {
                                // If the user finished in the preview, its selection goes straight
                                // to this screen's caller with isDone true, and this screen
                                // closes.
                                Intent mIntent = new Intent();
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("isDone", true);
                                mBundle.putStringArrayList("selectedImages", images);
                                mIntent.putExtras(mBundle);
                                setResult(SEL_PHOTO_FROM_SYS, mIntent);
                                finish();
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * 大图预览页面返回更新数据
     */
    private void updatePhotoList(ArrayList<String> selectedImages) {
        // Each photo's flag is recomputed from path membership, a linear List.contains per photo,
        // so a photo missing from the preview's list is unticked.
        for(Photo photo : photoList) {
            if (selectedImages.contains(photo.getImagePath())) {
                photo.setIsSelected(true);
            } else {
                photo.setIsSelected(false);
            }
        }

        // photoSelList is rebuilt in the order of selectedImages, which keeps the preview order
        // the same as the returned paths.
        if (photoSelList != null) {
            photoSelList.clear();
            for(String imagePath: selectedImages) {
                Photo photo = new Photo();
                photo.setImagePath(imagePath);
                photo.setIsSelected(true);
                photoSelList.add(photo);
            }
        }
    }

    /**
     * A tapped cell opens the preview over the whole bucket (photoList), starting at the tapped
     * index, with the current paths so it can show and change the ticks.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle = new Bundle();
        bundle.putInt("limit", limit);
        bundle.putInt("currentIndex", i);
        bundle.putSerializable("photoList", photoList);
        bundle.putSerializable("selectedImages", selectedImages);
        bundle.putBoolean("isFromNews",isFromNews);
        IntentUtils.startActivityForResult(this, PhotoPreViewActivity.class, bundle, PREVIEW_PHOTO);
    }

    @Override
    public void onCheck(CheckedTextView ct, int position) {
        String imagePath = tempList.get(position).getImagePath();
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        if (ct.isChecked()) {
            // Example: limit 9 with 9 already ticked, so the tenth tick is undone and a toast
            // names the limit; news mode shows its own message instead.
            if (selectedImages.size() >= limit) {
                ct.setChecked(false);
                if(isFromNews) {
                    Toast.makeText(this, "\u6bcf\u6b21\u53ea\u80fd\u53d1\u4e00\u5f20\u56fe", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(this, "\u672c\u6b21\u6700\u591a\u80fd\u9009\u62e9" + limit + "\u5f20\u7167\u7247", Toast.LENGTH_SHORT).show();
                return;
            }

            // This hint only applies when limit > 10 and fires when exactly 11 slots remain; with
            // limit 20 it fires as the 10th photo is ticked (20 - 9 = 11).
            if (limit > 10 && (limit - selectedImages.size() == 11)) {
                Toast.makeText(this, "\u56fe\u7247\u592a\u591a\u4f1a\u5f71\u54cd\u52a0\u8f7d\u901f\u5ea6\u54e6!", Toast.LENGTH_SHORT).show();
            }
            // Both per-cell lists are updated by the same position because they share bucket
            // order.
            tempList.get(position).setSelected(true);
            photoList.get(position).setIsSelected(true);
            selectedImages.add(imagePath);
            addOrRemoveFromSelList(imagePath,true);
        } else {
            tempList.get(position).setSelected(false);
            photoList.get(position).setIsSelected(false);
            // List.remove(Object) removes the first matching path, which is enough because a path
            // is only added when its box goes from unticked to ticked.
            selectedImages.remove(imagePath);
            addOrRemoveFromSelList(imagePath,false);
        }
        txt_sele_num.setText(""+selectedImages.size());
    }

    /**
     * 预览时需要更新
     */
    private void addOrRemoveFromSelList(String imagePath, boolean isAdd) {
        // Removal drops the first photo with a matching path and stops. Adding appends at the end,
        // so photoSelList keeps the same tick order as selectedImages.
        if (!isAdd) {
            for(int i=0; i<photoSelList.size(); i++) {
                Photo photo = photoSelList.get(i);
                if (photo.getImagePath().equals(imagePath)) {
                    photoSelList.remove(photo);
                    break;
                }
            }
        } else {
            Photo photo = new Photo();
            photo.setImagePath(imagePath);
            photo.setIsSelected(true);
            photoSelList.add(photo);
        }
    }
}
