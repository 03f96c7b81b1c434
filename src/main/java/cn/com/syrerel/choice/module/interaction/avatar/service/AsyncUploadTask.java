/*
 * Uploads one local image as a Runnable and reports each step through an UploadListener. run sends
 * a start message, then uploadPhoto shrinks the image to at most 700 pixels wide as JPEG bytes and
 * posts them as a multipart request, and the outcome is sent back through the same handler.
 * Progress messages come from the entity's listener while the body is written. getAlbumImgUrl
 * picks the address out of the JSON reply, and PathCollect pairs that address with the local path
 * for the success message.
 */
package cn.com.syrerel.choice.module.interaction.avatar.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.utils.AccountUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUploadTask implements Runnable {

	/**
	 * 上传图片文件名的后缀
	 */
	private final static String UPLOAD_PHOTO_SUFFIX = ".jpg";
	private String TAG = getClass().getSimpleName();

	private Context context;
	private Message msg = null;
	private String filePath;

	private UploadListener uploadListener;

	public AsyncUploadTask(Context context, String filePath,
			UploadListener uploadListener) {
		this.context = context;
		this.filePath = filePath;
		this.uploadListener = uploadListener;
	}

	@Override
	public void run() {

		// Announces this file before any network work, so the listener sees it as started even if
		// the upload then fails.
		msg = uploadListener.obtainMessage();
		msg.obj = filePath;
		msg.what = UploadService.TYPE_SEND_SINGLE_START;
		uploadListener.sendMessage(msg);
		Log.d(TAG, "相册图片file:" + filePath);
		String url = uploadPhoto(context, filePath);

		Log.d(TAG, "相册图片   url:" + url);
		// Null and empty both count as failure; sendEmptyMessage leaves arg1 at 0, so the listener
		// routes this to onFail rather than onFailure.
		if (TextUtils.isEmpty(url)) {
			uploadListener
					.sendEmptyMessage(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION);
		} else {
			PathCollect pathCollect = new PathCollect();
			pathCollect.setFilePath(filePath);
			pathCollect.setHttpPath(url);
			msg = uploadListener.obtainMessage();
			msg.obj = pathCollect;
			msg.what = UploadService.TYPE_SEND_SINGLE_SUCCESS;
			uploadListener.sendMessage(msg);
		}
	}

	/**
	 * 将图片按宽度压缩后上传到upc的空间
	 * 
	 * @param context
	 * @param picFilePath
	 * @return 上传后的图片地址，失败时为null
	 */
	private String uploadPhoto(Context context, final String picFilePath) {
		String resultUrl = null;
		String url = Urls.UPLOAD_TO_UPC;
		url += "?command=102001&keepSrc=yes&application=syrerel_choice_app";

		// Stays empty when nobody is logged in, so the Cookie header is still sent, but with an
		// empty session value.
		String sessionId = "";
		if (AccountUtils.isLogin()) {
			sessionId = AccountUtils.getLoginAccount().getSessionId();
		}
		HttpPost httpPost = new HttpPost(url);
		// A null result from an empty path or a failed decode returns before any request is built.
		final byte[] bytes = compressWithWidth(picFilePath, 700);
		if (bytes == null) {
			return null;
		}
		CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName(HTTP.UTF_8), null);
		ByteArrayInputStream is = new ByteArrayInputStream(bytes);
		// The part's file name is the current Date's toString plus .jpg; getContentLength is
		// overridden so the entity can report a definite total from the byte array.
		InputStreamBody isb = new InputStreamBody(is, "image/pjpeg", new Date()
				+ UPLOAD_PHOTO_SUFFIX) {
			@Override
			public long getContentLength() {
				return bytes.length;
			}
		};
		// 上传图片
		multipartEntity.addPart("file", isb);
		// Read once after the only part is added, so percentages are measured against the whole
		// body, multipart headers included.
		final long finalContentLength = multipartEntity.getContentLength();
		CustomMultipartEntity.ProgressListener progressListener = new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				Message msg = uploadListener.obtainMessage();
				msg.obj = picFilePath;
				msg.what = UploadService.TYPE_SEND_SINGLE_PROGRESS;

				// Multiplying before dividing keeps integer precision: 50,000 of 200,000 bytes
				// gives 5,000,000 / 200,000 = 25.
				msg.arg1 = (int) ((num * 100) / finalContentLength);
				uploadListener.sendMessage(msg);
			}

		};
		multipartEntity.setProgressListener(progressListener);
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
		httpPost.addHeader("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
		httpPost.setEntity(multipartEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 becomes an exception, so it takes the same catch path as
			// network and parse errors and leaves resultUrl null.
			if (stateCode == 200) {
				HttpEntity entity = httpResponse.getEntity();
				String data = EntityUtils.toString(entity, "utf-8");

				resultUrl = getAlbumImgUrl(data);

				Log.d(TAG, "album fit url: " + resultUrl);
				httpPost.abort();
			} else {
				throw new IllegalStateException("SERVER REQUEST ERROR!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultUrl;
	}

	/**
	 * 按照宽度进行等比缩放
	 * 
	 * @param bitmap
	 * @param dstWidth
	 * @return
	 */
	public static Bitmap compressWithWidth(Bitmap bitmap, int dstWidth) {
		// A null input gives null. The method only shrinks: with w = 1400 and dstWidth = 700, sx =
		// sy = 0.5 and the result is 700 wide with half the height, while a 500-wide image keeps
		// scale 1.
		Bitmap newbmap = null;
		if (null != bitmap) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// 记录src , dst 的比例
			float sx;
			float sy;
			float fWidth = w;
			float fHeight = h;
			if (w > dstWidth) {
				sx = dstWidth / fWidth;
				sy = sx;

			} else {
				sx = 1;
				sy = 1;
			}

			// 创建一个matrix 容器
			Matrix m = new Matrix();
			// 开始缩放
			m.postScale(sx, sy);
			// 创建缩放后的图片
			newbmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
			// The source is recycled only when a distinct bitmap was produced, so the bitmap being
			// returned is never recycled here.
			if (bitmap != newbmap) {
				bitmap.recycle();
			}
		}
		return newbmap;
	}

	public static byte[] compressWithWidth(String filePath, int dstWidth) {
		Bitmap newbmap = null;
		byte[] bytes = null;
		if (!TextUtils.isEmpty(filePath)) {
			int sampleSize = dstWidth;
			newbmap = compressWithWidth(BitmapDecoder
					.decodeSampledBitmapFromFile(filePath, sampleSize,
							sampleSize), dstWidth);
			if (newbmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Quality 60 keeps the upload small; the bitmap is recycled right after encoding
				// because only the bytes are kept.
				newbmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				bytes = baos.toByteArray();
			}
			if (newbmap != null && !newbmap.isRecycled()) {
				newbmap.recycle();
				newbmap = null;
			}
		}
		return bytes;
	}

	/**
	 * 从json字符串解析出图片地址，优先取原图，否则取最后一张
	 * 
	 * @param json
	 * @return String
	 */
	private String getAlbumImgUrl(String json) {
		// Returns the url of the first entry under files whose isorg is 1, or else the url of the
		// last entry looped over. Malformed JSON or a missing files array gives null.
		String url = null;
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		try {
			JSONObject jsonObject2 = new JSONObject(json);
			jsonArray = jsonObject2.getJSONArray("files");
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.optInt("isorg") == 1) {
					url = jsonObject.optString("url");
					return url;
				}
			}
		} catch (JSONException e) {
			return null;
		}
		url = jsonObject.optString("url");
		return url;
	}

	/**
	 * Serializable so it can travel as a Message's obj to onSingleSuccess.
	 */
	public static class PathCollect implements Serializable {
		private String filePath;
		private String httpPath;

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getHttpPath() {
			return httpPath;
		}

		public void setHttpPath(String httpPath) {
			this.httpPath = httpPath;
		}
	}
}
