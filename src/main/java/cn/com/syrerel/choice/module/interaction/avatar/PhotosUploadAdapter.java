/*
 * Adapts a list of photos queued for upload into rows that show a thumbnail, a delete button and a
 * progress overlay. The overlay is driven by each UploadStatusItem's status and cur values.
 * Tapping delete reports the row position, and tapping a failed overlay asks for a retry by file
 * path, each through a listener the owner registers. The row count is capped by limit when one is
 * given. data and inflater come from the base adapter.
 */
package cn.com.syrerel.choice.module.interaction.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.utils.UniversalImageLoadTool;

import java.util.ArrayList;
import java.util.List;

public class PhotosUploadAdapter extends AbsBaseMulitiImgAdapter<PhotosUploadAdapter.UploadStatusItem> {
	/**
	 * Only the three-argument constructor sets this. getCount returns the smaller of the list size
	 * and limit, or the list size when limit is unset.
	 */
	private int limit = -1;
	private OnPhotoDelClickListener onPhotoDeleteClickListener = null;
	private OnReUploadListener onReUploadListener = null;
	
	public PhotosUploadAdapter(Context mCtx, List<UploadStatusItem> list) {
		super(mCtx,list);
	}
	public PhotosUploadAdapter(Context mCtx, List<UploadStatusItem> list,int limit) {
		this(mCtx,list);
		this.limit = limit;
	}
	
	
	/**
	 * The upload state of one file. cur is the value passed to the overlay's setProgress, and
	 * status uses the codes noted in getView.
	 */
	public static class UploadStatusItem{
		private String filePath = "";
		private int cur = 0;
		private int status = 0;
		
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public int getCur() {
			return cur;
		}
		public void setCur(int cur) {
			this.cur = cur;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		
		
		
	}

	
	@Override
	public int getCount() {
		if(data != null){
			// With limit 9 and 12 items, 9 rows are shown. With limit -1, or with 5 items, the
			// list size is used.
			return (limit < 0 || data.size()<limit)?data.size():limit;
		}else{
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are recycled through the ViewHolder tag. Because of this, every visibility and
		// listener is set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (View) inflater.inflate(
					R.layout.album_upload_photo_item, parent, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			holder.iv_progress = (ProcessImageView) convertView.findViewById(R.id.iv_progress);
			holder.ll_err = (LinearLayout) convertView.findViewById(R.id.ll_err);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These resets clear the error and progress state left over from whatever item last used
		// this row.
		holder.ll_err.setVisibility(View.GONE);
		holder.iv_progress.setVisibility(View.GONE);
		
		holder.ivDel.setVisibility(View.VISIBLE);
		holder.iv.setVisibility(View.GONE);
		// The thumbnail is hidden before the display call and shown after it.
		UniversalImageLoadTool.disPlay("file://" + data.get(position).getFilePath(), holder.iv);
		holder.iv.setVisibility(View.VISIBLE);
		// The listener is replaced on each bind so it reports this row's current position.
		holder.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhotoDeleteClickListener != null) {
					onPhotoDeleteClickListener.onPhotoDelete(position);
				}
			}
		});

		// By default the overlay is visible and not failed. Status 0 leaves it like that.
		holder.iv_progress.setVisibility(View.VISIBLE);
		holder.iv_progress.setFailStauts(false);
		final UploadStatusItem item = data.get(position);
		if (item.getStatus() != 0) { // 0-等待;1-传输中;2-完成;3-失败
			if (item.getStatus() == 1) {
				holder.iv_progress.setProgress(item.getCur());
			} else if (item.getStatus() == 2) {
				// A finished upload sets its final progress and then hides the overlay.
				holder.iv_progress.setProgress(item.getCur());
				holder.iv_progress.setVisibility(View.GONE);
			} else if (item.getStatus() == 3) { 
				// On failure the error panel shows and the overlay is flagged failed, which
				// enables the retry tap below.
				holder.ll_err.setVisibility(View.VISIBLE);
				holder.iv_progress.setVisibility(View.VISIBLE);
				holder.iv_progress.setFailStauts(true);
			}
		}
		holder.iv_progress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A retry is requested only while the overlay is flagged failed. It uses the item
				// captured when the row was bound.
				if(holder.iv_progress.getFailStatus()){
					onReUploadListener.onSingleUpload(item.getFilePath());
				}
				
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		private ImageView iv;
		private ImageView ivDel;
		private ProcessImageView iv_progress;
		private LinearLayout ll_err;
	}


	/**
	 * This delegates unchanged to the base adapter's replaceAll.
	 */
	public void replaceAll(ArrayList<UploadStatusItem> elem) {
		super.replaceAll(elem);
	}
	
	public void setOnPhotoDeleteClickListener(
			OnPhotoDelClickListener onPhotoDeleteClickListener) {
		this.onPhotoDeleteClickListener = onPhotoDeleteClickListener;
	}
	
	public void setOnReUploadListener(
			OnReUploadListener onReUploadListener) {
		this.onReUploadListener = onReUploadListener;
	}
	
	public static interface OnPhotoDelClickListener {
		/**
		 * Receives the row position of the photo whose delete button was tapped.
		 */
		void onPhotoDelete(int postions);
	}
	
	public static interface OnReUploadListener {
		void onSingleUpload(String filePath);
	}
	
}
