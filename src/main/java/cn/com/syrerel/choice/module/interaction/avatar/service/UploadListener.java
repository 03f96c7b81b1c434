/*
 * Turns the integer what codes from UploadService into callbacks, run on the Looper thread this
 * Handler is bound to, so pool-thread upload tasks can reach UI code. Subclasses must implement
 * the per-file and batch callbacks, while onProgress and onFailure default to doing nothing. Codes
 * with no branch, such as TYPE_SENDING, are ignored.
 */
package cn.com.syrerel.choice.module.interaction.avatar.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public abstract class UploadListener extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION) {
			onFail(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_NOT_LOGIN) {
			onFail(UploadService.TYPE_SENDFAIL_NOT_LOGIN);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_PARAMETER_LACK) {
			onFail(UploadService.TYPE_SENDFAIL_PARAMETER_LACK);
		} else if (msg.what == UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION) {
			// An arg1 of 0, as left by sendEmptyMessage, means there is no detail code, so onFail
			// is called; any other value goes to onFailure as the failure code.
			if (msg.arg1 == 0) {
				onFail(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
			} else {
				onFailure(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION,
						msg.arg1);
			}
		} else if (msg.what == UploadService.TYPE_SEND_START) {
			// The obj must be the path list sent with TYPE_SEND_START, or this cast fails.
			onStart((ArrayList<String>) (msg.obj));
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_START) {
			onSingleStart(String.valueOf(msg.obj));
		} else if (msg.what == UploadService.TYPE_SEND_PROGRESS) {
			onProgress(msg.arg1);
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_PROGRESS) {
			onSingleProgress(String.valueOf(msg.obj), msg.arg1);
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_SUCCESS) {
			onSingleSuccess((AsyncUploadTask.PathCollect) (msg.obj));
		} else if (msg.what == UploadService.TYPE_SEND_SUCCESS) {
			onSuccess();
		} else if (msg.what == UploadService.TYPE_PERMISSION_ERROR) {
			// 添加权限响应处理
			onPermissionError(msg.arg1, String.valueOf(msg.obj));
		}
	}

	public void onProgress(int progress) {

	}

	public void onFailure(int failType, int failureCode) {

	}

	public abstract void onSingleStart(String filePath);

	public abstract void onSingleProgress(String filePath, int progress);

	public abstract void onSingleSuccess(AsyncUploadTask.PathCollect pathCollect);

	public abstract void onStart(ArrayList<String> filePath);

	public abstract void onSuccess();

	public abstract void onFail(int failType);

	/**
	 * 权限问题.
	 * 
	 * @param permissionType
	 * @param filePath
	 */
	public abstract void onPermissionError(int permissionType, String filePath);

}
