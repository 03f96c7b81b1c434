/*
 * Shows a swipeable preview of the photos passed in the launching Intent, lets the user check or
 * uncheck the current photo up to a cap, and returns the chosen paths through setResult. Startup
 * reads the extras, binds the views, fills the pager and counters, then wires the click listeners.
 * currentIndex is the shared cursor: onPageSelected sets it, and the selection toggle, the bar
 * toggle and the checkbox refresh read it. Selection is kept twice, as each Photo's isSelected
 * flag and as paths in selectedImages, and both are changed together. Taps on a page come back
 * from PhotoPreviewAdapter as toggleActionBar.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.Photo;

import java.util.ArrayList;

public class PhotoPreViewActivity extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    
	
	private ViewPager pager_album_preview;
	private Button btn_leftBack;
	private CheckedTextView ctv_selector;
	private LinearLayout ll_ctv_selector;
	private RelativeLayout rel_top, rlayout_bottom;
	private TextView tv_selectedNum,tv_done,tv_photo_index;
	private LinearLayout llayout_done;
	/**最多能选择的照片数目*/
	private int limit = 0;
	/**
	 * Paths of the chosen photos. This list is taken from the extras, changed in place by the
	 * toggle, and handed back in the result. Its size is compared against limit and shown in
	 * tv_selectedNum.
	 */
	private ArrayList<String> selectedImages = null;
	private PhotoPreviewAdapter adapter = null;
	/**是否点击大图将顶部和底部索引隐藏*/
	private boolean hideTopAndBottomView = true;
	/**标识是否第一次滚动ViewPager*/
	private boolean isFirstScrolled = true;
	/**当前滚动到的索引*/
	private int currentIndex = 0;
	/**
	 * One Photo per pager page. Each photo's isSelected flag decides the checkbox state when that
	 * page is shown.
	 */
	private ArrayList<Photo> photoList = null;
	/**是否从新闻详情进入*/
	private boolean isFromNews;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_photo_preview);
        initView();
    }
	
	/**
	 * The order matters: initData needs both the extras and the looked-up views.
	 */
	private void initView(){
		getBundleData();
		findViewById();
		initData();
		setListener();
	}

	private void getBundleData() {

		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// When there is no "limit" extra, getInt gives 0, so any attempt to check a photo
				// fails the size >= limit test.
				limit = bundle.getInt("limit");
				currentIndex = bundle.getInt("currentIndex",0);
				selectedImages = bundle.getStringArrayList("selectedImages");
				photoList = (ArrayList<Photo>) bundle.getSerializable("photoList");
				isFromNews = bundle.getBoolean("isFromNews", false);
			}
		}
	}

	
	private void findViewById() {
		pager_album_preview = (ViewPager) findViewById(R.id.hvp_albumPreview);
		btn_leftBack = (Button) findViewById(R.id.btn_leftBack);
		ctv_selector = (CheckedTextView) findViewById(R.id.ctv_selector);
		ll_ctv_selector =(LinearLayout) findViewById(R.id.llayout_ctv_selector);
		
		rel_top = (RelativeLayout) findViewById(R.id.rel_top);
		rlayout_bottom = (RelativeLayout) findViewById(R.id.rlayout_bottom);
		tv_selectedNum = (TextView) findViewById(R.id.tv_selectedNum);
		tv_done = (TextView) findViewById(R.id.tv_done);
		llayout_done = (LinearLayout) findViewById(R.id.llayout_done);
		tv_photo_index = (TextView) findViewById(R.id.tv_photo_index);
	}
	
	private void initData() {
		// Entry from news changes the done label and hides the selected-count badge.
		if (isFromNews) {
			tv_done.setText("发送");
			tv_selectedNum.setVisibility(View.GONE);
		} else {
			tv_done.setText("完成");
			tv_selectedNum.setVisibility(View.VISIBLE);
		}
		
		adapter = new PhotoPreviewAdapter(this, photoList);
		pager_album_preview.setAdapter(adapter);
		pager_album_preview.addOnPageChangeListener(this);
		pager_album_preview.setCurrentItem(currentIndex);
		if(selectedImages != null )
			tv_selectedNum.setText(""+selectedImages.size());
		
		// The checkbox and the "n/total" label follow the starting page; for example, currentIndex
		// 2 in a list of 10 shows "3/10".
		if (photoList != null) {
			if (photoList.get(currentIndex).isSelected()) {
				ctv_selector.setChecked(true);
			}else {
				ctv_selector.setChecked(false);
			}
			String index = String.valueOf(currentIndex + 1);
			tv_photo_index.setText(index + "/" + photoList.size());
		}
	}
	

	private void setListener() {
		btn_leftBack.setOnClickListener(this);
		ll_ctv_selector.setOnClickListener(this);
		llayout_done.setOnClickListener(this);
	}

	
	/**
	 * 隐藏/显示标题栏
	 */
	public void toggleActionBar(){
		// A true flag means the bars are showing now and this tap hides them.
		if(hideTopAndBottomView){
			rel_top.setVisibility(View.GONE);
			rlayout_bottom.setVisibility(View.GONE);
			hideTopAndBottomView = false;
		}else{
			rel_top.setVisibility(View.VISIBLE);
			rlayout_bottom.setVisibility(View.VISIBLE);
			hideTopAndBottomView = true;
		}
		
		// The checkbox is synced again with the photo at currentIndex.
		if(photoList.get(currentIndex).isSelected()){
			ctv_selector.setChecked(true);
		}else{
			ctv_selector.setChecked(false);
		}
		
	}

	@Override
    public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.llayout_ctv_selector:
			changeSelectedByCurrentViewStatus();
			break;
		case R.id.llayout_done:
			
			// Finishing needs at least one selected path; otherwise a toast is shown and the
			// screen stays open.
			if (selectedImages == null || selectedImages.isEmpty()) {
				Toast.makeText(this, "请选择要上传的图片!", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedImages", selectedImages);
				bundle.putBoolean("isDone", true);
				intent.putExtras(bundle);
				// Both exits return result code 502 with the list. isDone tells the caller whether
				// the user confirmed (true) or just went back (false).
				setResult(502, intent);
				onBackPressed();
			}
			
			break;
		case R.id.btn_leftBack:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selectedImages", selectedImages);
			bundle.putBoolean("isDone", false);
			intent.putExtras(bundle);
			setResult(502, intent);
			onBackPressed();
			break;
		default:
			break;
		}
    }
	
	/**
	 * 根据当前View的选中状态来改变选中的图片集合的状态
	 */
	private void changeSelectedByCurrentViewStatus(){
		
		// The branch is chosen from the checkbox state rather than from the photo's flag. Every
		// path keeps the checkbox, photo.isSelected and selectedImages in step.
		Photo photo = photoList.get(currentIndex);
		String imagePath = photo.getImagePath();
		
		if(ctv_selector.isChecked()){
			ctv_selector.setChecked(false);
			photo.setIsSelected(false);
			selectedImages.remove(imagePath);
		}else{
			// The cap is checked before adding. The checkbox is forced off and the method returns
			// early, so the counter is not updated.
			if(selectedImages.size() >= limit){
				ctv_selector.setChecked(false);
				if (isFromNews) {
					Toast.makeText(this, "每次只能发一张图", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(this, "本次最多能选择"+limit+"张照片", Toast.LENGTH_SHORT).show();
				}
				return;
			}else{
				// The hint shows at exactly one count. With limit 20 and 9 already selected, 20 -
				// 9 = 11, so the toast appears and the count becomes 10.
				if(limit > 10){
					if(limit - selectedImages.size() == 11){
						Toast.makeText(this,"图片太多会影响加载速度哦", Toast.LENGTH_SHORT).show();
					}
				}
				ctv_selector.setChecked(true);
				photo.setIsSelected(true);
				selectedImages.add(imagePath);
			}
		}
		tv_selectedNum.setText(""+selectedImages.size());
	}

	

	@Override
    public void onPageScrollStateChanged(int arg0) {
	    
    }

	@Override
    public void onPageScrolled(int position, float arg1, int arg2) {
	    // While dragging, the checkbox follows the page at position. currentIndex changes only in
	    // onPageSelected.
	    if(photoList.get(position).isSelected()){
			ctv_selector.setChecked(true);
		}else{
			ctv_selector.setChecked(false);
		}
    }

	@Override
    public void onPageSelected(int position) {
		// Once this runs, later toggles and bar taps act on the newly shown photo.
		currentIndex = position;
		if(photoList.get(position).isSelected()){
			ctv_selector.setChecked(true);
		}else{
			ctv_selector.setChecked(false);
		}
		String index = String.valueOf(currentIndex+1);
		tv_photo_index.setText(index+"/"+photoList.size());
    }

}
