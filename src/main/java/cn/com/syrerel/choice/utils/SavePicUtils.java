/*
 * Copies an image into the Env.userPic directory as choice<millis>.jpg and then asks the media
 * scanner to index it. The source is first looked up in ImageLoader's cache and then treated as a
 * local path. If neither is an existing file, source is fetched as a URL with an asynchronous GET.
 * Outcomes are reported with toasts, and closeQuietly releases the streams in finally blocks.
 */
package cn.com.syrerel.choice.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.http.HttpResponseHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 保存图片
 */
public class SavePicUtils {
	public static void savePic(final Activity activity,String source){
		// source serves in turn as the cache key, a file path and a download URL.
		File cacheFile=ImageLoader.getCache(activity, source);
		if(!cacheFile.exists()){
			cacheFile=new File(source);
		}
		if(!Env.userPic.exists()){
			Env.userPic.mkdirs();
		}
		// The millisecond timestamp keeps repeated saves from overwriting each other, unless two
		// land in the same millisecond.
		final File file=new File(Env.userPic.getAbsolutePath()+"/choice"+System.currentTimeMillis()+".jpg");

		//是否有缓存
		if(cacheFile.exists() && cacheFile.isFile()){
			FileInputStream fis=null;
			FileOutputStream fos=null;
			try{
				fis=new FileInputStream(cacheFile);
				fos=new FileOutputStream(file);
				byte []bt=new byte[2048];
				int i;
				while((i=fis.read(bt))!=-1){
					fos.write(bt, 0, i);
				}
				fos.flush();
				// Closing here ensures the file is complete before the scanner broadcast. The
				// finally block's second close covers the failure path.
				fos.close();
				fis.close();
				ToastUtils.show(activity, "文件已保存到"+file.getAbsolutePath(),Toast.LENGTH_SHORT);
				try {
					// The broadcast makes the file visible to gallery apps. If it fails, the error
					// is only logged, and the saved-file toast has already been shown.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					activity.sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e){
				ToastUtils.show(activity, "保存失败",Toast.LENGTH_SHORT);
				e.printStackTrace();
			}finally{
				closeQuietly(fis);
				closeQuietly(fos);
			}
			return;
		}else {
			HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
				@Override
				public void onSuccess(HttpManager.PCResponse response) {
					if (activity != null) {
						InputStream fis = null;
						FileOutputStream fos = null;
						try {
							fis = response.getInputStream();
							fos = new FileOutputStream(file);
							byte[] bt = new byte[2048];
							int i;
							while ((i = fis.read(bt)) != -1) {
								fos.write(bt, 0, i);
							}
							fos.flush();
							fos.close();
							fis.close();
							// The toast and the broadcast are posted through a Handler instead of
							// running inline in the download callback.
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtils.show(activity, "文件已保存到"+file.getAbsolutePath(),Toast.LENGTH_SHORT);
									try {
										Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										Uri uri = Uri.fromFile(file);
										intent.setData(uri);
										activity.sendBroadcast(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							if (activity != null){
								ToastUtils.show(activity, "保存失败",Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
						} finally {
							closeQuietly(fis);
							closeQuietly(fos);
						}
					}
				}
				@Override
				public void onException(Exception exception) {
					// The output file is only opened in onSuccess, so a request failure leaves no
					// file behind.
					ToastUtils.show(activity, "保存失败",Toast.LENGTH_SHORT);
				}
			};
			HttpManager.getInstance().asyncRequestForInputStream(source, requestCallBack,
					HttpManager.RequestMode.GET,"",null,null);
		}
	}

	/**
	 * Close errors are logged and swallowed, so a failure on the first stream does not stop the
	 * caller from closing the second.
	 */
	private static void closeQuietly(Closeable c){
		if(c!=null){
			try{
				c.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
