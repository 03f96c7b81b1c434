/*
 * Shows a full-screen popup whose two entries form a two-level profile menu. The first level
 * offers change avatar or change nickname. After choosing the avatar, the same entries offer take
 * photo or pick from the gallery. The current level is known only from the entries' text, so
 * onClick compares labels to decide what a tap means. Photo and gallery taps either start the
 * camera or gallery for a result the host Activity receives, or request the missing permissions
 * using the codes defined here, so the host can continue in its permission callback.
 */
package cn.com.syrerel.choice.module.infocenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.module.infocenter.setting.ChangeNameActivity;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.widget.cropphoto.CameraUtils;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

import com.imofan.android.basic.Mofang;

@SuppressLint("InflateParams")
public class SettingPopupWindow extends PopupWindow implements OnClickListener {
	/**
	 * Request codes passed to requestPermissions, so the host's permission callback can tell the
	 * camera flow from the gallery flow.
	 */
	public static final int PERMISSION_REQUEST_CODE_FORCARAME = 131;
	public static final int PERMISSION_REQUEST_CODE_FORSTORAGE = 132;

	private RelativeLayout ll_popup;
	private TextView tv_change_avtar, tv_change_nickname, tv_cancel;

	private Activity context;
	private View conentView;

	public SettingPopupWindow(Activity context) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		conentView = inflater.inflate(R.layout.setting_popup, null);
		this.setContentView(conentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00ffeeaa);
		this.setBackgroundDrawable(dw);
		setUpViews(conentView);
		setUpListener();
	}

	private void setUpViews(View view) {

		ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);
		tv_change_avtar = (TextView) view.findViewById(R.id.tv_change_avtar);
		tv_change_nickname = (TextView) view
				.findViewById(R.id.tv_change_nickname);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

	}

	private void setUpListener() {

		ll_popup.setOnClickListener(this);
		tv_change_avtar.setOnClickListener(this);
		tv_change_nickname.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		boolean hasCameraPermission = false;
		boolean hasStoragePermission = false;

		switch (v.getId()) {
		case R.id.tv_change_avtar:
			// Only the second level shows the photo label here. At the first level this tap
			// switches levels instead.
			if (tv_change_avtar.getText().toString().equals("拍照")) {
				// 拍照前检查相机和存储权限
				hasCameraPermission = (PackageManager.PERMISSION_GRANTED == context
						.getPackageManager().checkPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								"cn.com.syrerel.choice"))
						&& (PackageManager.PERMISSION_GRANTED == context
						.getPackageManager().checkPermission(
								Manifest.permission.CAMERA,
								"cn.com.syrerel.choice"));
				// Both CAMERA and WRITE_EXTERNAL_STORAGE are checked here. When either is missing,
				// both are requested together.
				if (hasCameraPermission) {
					// The camera writes its picture to a file named original_avatar under
					// Env.userAvatar, which the host later reads through the same request code.
					Uri imageUri = CropPhotoUtils.getOutputMediaFileUri(
							Env.userAvatar, "original_avatar");
					CameraUtils.startCamera(context, CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO, imageUri);
				} else {
					ActivityCompat
							.requestPermissions(
									context,
									new String[] {
											Manifest.permission.CAMERA,
											Manifest.permission.WRITE_EXTERNAL_STORAGE },
									PERMISSION_REQUEST_CODE_FORCARAME);
				}
			} else {
				// Switches to the second level and ends the current Mofang page before starting
				// one under the new name. The early return skips the label reset and dismiss
				// below, so the popup stays open.
				Mofang.onPause(context);
				tv_change_avtar.setText("拍照");
				tv_change_nickname.setText("从相册选择");
				Mofang.onResume(context, "用户头像弹层");
				return;
			}
			break;
		case R.id.tv_change_nickname:
			// At the first level this opens the nickname editor. At the second level the same
			// entry means picking from the gallery.
			if (tv_change_nickname.getText().toString().equals("更改昵称")) {
				Mofang.onPause(context);
				// 跳转更改昵称的页面
				IntentUtils.startActivity(context, ChangeNameActivity.class, null);
			} else {
				// 获取相册权限
				hasStoragePermission = (PackageManager.PERMISSION_GRANTED == context
						.getPackageManager().checkPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								"cn.com.syrerel.choice"));
				// Reading from the gallery needs only storage permission, unlike the camera path,
				// which also needs CAMERA.
				if (hasStoragePermission) {
					CameraUtils.getLocalImage(context, CropPhotoUtils.PHOTO_REQUEST_GALLERY);
				} else {
					ActivityCompat
							.requestPermissions(
									context,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									PERMISSION_REQUEST_CODE_FORSTORAGE);
				}
			}
			break;
		case R.id.ll_popup:
			Mofang.onPause(context);
			break;
		case R.id.tv_cancel:
			Mofang.onPause(context);
			break;
		default:
			break;
		}

		// Reached by every tap except the level switch, including the permission-request paths, so
		// the popup closes and returns to the first level. After the host grants permission, the
		// action has to be started again.
		tv_change_avtar.setText("更换头像");
		tv_change_nickname.setText("更改昵称");
		dismiss();
	}
}
