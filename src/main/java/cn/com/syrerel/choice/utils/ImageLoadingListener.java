package cn.com.syrerel.choice.utils;

import android.view.View;

/**
 * 图片加载监控事件
 */
public interface ImageLoadingListener {
	/** The task was started 加载已经开始*/
	public void onLoadingStarted(String imageUri, View view);

	/** The task was failed 加载失败*/
	public void onLoadingFailed(String imageUri, View view);

	/** The task was cancelled 加载取消*/
	public void onLoadingCancelled(String imageUri, View view);

	/** The task was completed  加载完成、监听事件*/
	public void onLoadingComplete(String imageUri, View view);

}
