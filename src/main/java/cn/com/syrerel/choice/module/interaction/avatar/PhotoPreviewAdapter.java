package cn.com.syrerel.choice.module.interaction.avatar;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.pc.framwork.android.widget.photo.PhotoView;
import cn.com.pc.framwork.android.widget.photo.PhotoViewAttacher;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.model.Photo;
import cn.com.syrerel.choice.utils.ImageLoadingListener;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;

import java.util.List;

/**
 * 图片预览适配器
 * 
 */
public class PhotoPreviewAdapter extends PagerAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<Photo> photoList = null;

	/**
	 * The context must be a PhotoPreViewActivity because the tap listener casts it to that type.
	 */
	public PhotoPreviewAdapter(Activity context, List<Photo> photoList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.photoList = photoList;
	}

	@Override
	public int getCount() {
		if (photoList != null) {
			return photoList.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and rebuild every page on
		// notifyDataSetChanged, so a new list from setData appears in full.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// The key object for each page is the inflated layout itself, as returned by
		// instantiateItem.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.hvp_photo_preview_item, null);
		final PhotoView photoView = (PhotoView) layout.findViewById(R.id.pv_photo);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		/**背景默认图*/
		final ImageView ivBg = (ImageView) layout.findViewById(R.id.iv_bg);
		/** 进度条 */
		final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressbar);

		// The layout is added to the container before loading starts. destroyItem later removes
		// this same layout.
		container.addView(layout);
		String path = photoList.get(position).getImagePath();
		// With a null path the page keeps its placeholder, and no load or tap listener is
		// attached.
		if (path != null) {
			UniversalImageLoadTool.disPlay("file://" + path, photoView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					/**开始加载图片时再现进度条*/
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view) {
					// Failure and cancel only hide the progress bar, so the background placeholder
					// stays visible.
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
					ivBg.setVisibility(View.GONE);
					photoView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

					progressBar.setVisibility(View.GONE);
				}
			});
			
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				
				@Override
				public void onViewTap(View view, float x, float y) {
					/**点击切换大图标题栏等*/
					((PhotoPreViewActivity) context).toggleActionBar();
					
				}
			});
			
		}
		
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ViewGroup) object);
	}

	/**
	 * Only the reference is swapped; the caller must call notifyDataSetChanged for the pager to
	 * redraw.
	 */
	public void setData(List<Photo> photoList) {

		this.photoList = photoList;
	}
	
}
