/*
 * Starts a batch of image uploads. After checking network, login and a non-empty path list, it
 * sends TYPE_SEND_START and submits one AsyncUploadTask per path to a cached thread pool, so files
 * upload in parallel and all report through the shared UploadListener. Futures of submitted tasks
 * are kept weakly in a static map keyed by the batch's first path. The static helpers split image
 * addresses of the form base@WIDTHxHEIGHT.
 */
package cn.com.syrerel.choice.module.interaction.avatar.service;

import android.content.Context;
import android.os.Message;

import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.utils.AccountUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadService {

	// 上传图片的状态信息

	public final static int TYPE_SEND_START = 1;
	public final static int TYPE_SEND_SINGLE_START = 2;
	public final static int TYPE_SENDING = 3;
	public final static int TYPE_SEND_PROGRESS = 4;
	public final static int TYPE_SEND_SINGLE_PROGRESS = 5;
	public final static int TYPE_SEND_SINGLE_SUCCESS = 6;
	public final static int TYPE_SEND_SUCCESS = 7;
	public final static int TYPE_SENDFAIL_NOT_LOGIN = 8;// 未登录错误
	public final static int TYPE_SENDFAIL_NETWORK_EXCEPTION = 9;// 网络不可用

	public final static int TYPE_SENDFAIL_PARAMETER_LACK = 16;// 参数错误

	// 请求服务器异常
	public final static int TYPE_SENDFAIL_SERVER_EXCEPTION = 17;

	// 请求服务器 权限错误
	public final static int TYPE_PERMISSION_ERROR = 18;

	private static final String TAG = UploadService.class.getSimpleName();
	/**
	 * Static, so every instance shares it; weak keys and weakly held futures let entries vanish
	 * once nothing else references them.
	 */
	private static Map<String, List<WeakReference<Future<?>>>> requestMap = new WeakHashMap<String, List<WeakReference<Future<?>>>>();

	/***
	 * 发送线程的停止标记
	 */
	protected boolean stopSendThread = false;

	private ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
			.newCachedThreadPool();

	/**
	 * Description:设置发送线程的停止标记
	 * 
	 * @param stopSendThread
	 */
	public void setStopSendThread(boolean stopSendThread) {

		this.stopSendThread = stopSendThread;
	}

	public void uploadPhotoToUpc(Context context, ArrayList<String> picFilePaths,
			UploadListener uploadListener) {
		// Early failures go out as empty messages, so arg1 is 0 and the listener calls onFail.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			uploadListener.sendEmptyMessage(TYPE_SENDFAIL_NETWORK_EXCEPTION);
			return;
		}
		// 登录校验
		if (AccountUtils.getLoginAccount() == null) {
			uploadListener.sendEmptyMessage(TYPE_SENDFAIL_NOT_LOGIN);
			return;
		}
		// A null or empty list returns without any message to the listener.
		if (picFilePaths == null || picFilePaths.size() == 0) {
			return;
		}
		Message msg = new Message();
		msg.obj = picFilePaths;
		msg.what = TYPE_SEND_START;
		uploadListener.sendMessage(msg);
		for (int i = 0; i < picFilePaths.size(); i++) {
			Future<?> request = threadPool.submit(new AsyncUploadTask(context,
					picFilePaths.get(i), uploadListener));
			// Every future of the batch is filed under the first path rather than its own, so one
			// key groups the whole batch; a null first path skips this bookkeeping.
			if (picFilePaths.get(0) != null) {
				List<WeakReference<Future<?>>> requestList = requestMap
						.get(picFilePaths.get(0));
				if (requestList == null) {
					requestList = new LinkedList<WeakReference<Future<?>>>();
					requestMap.put(picFilePaths.get(0), requestList);
				}

				requestList.add(new WeakReference<Future<?>>(request));
			}
		}
	}

	public static String getImageOriginalUrl(String url) {
		String param = url;
		try {
			// For a@300x200 this gives a; with no @, substring(0, -1) throws and the input comes
			// back unchanged.
			param = url.substring(0, url.lastIndexOf("@"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	public static String getImageW(String url) {
		String param = "";
		try {
			// For a@300x200 this gives 300; with no @ the start index becomes 0, so the text
			// before the first x of the whole url is returned.
			param = url.substring(url.lastIndexOf("@") + 1).split("x")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
	
	public static String getImageH(String url) {
		String param = "";
		try {
			// Gives 200 for a@300x200; when the split yields no second piece, index 1 is out of
			// range and an empty string is returned.
			param = url.substring(url.lastIndexOf("@") + 1).split("x")[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
}
