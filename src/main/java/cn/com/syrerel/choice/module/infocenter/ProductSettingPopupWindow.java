/*
 * Shows a full-screen popup with edit, delete and cancel entries for a list, and passes the chosen
 * action to a Handler supplied by the host. The constructor inflates the layout, sizes and
 * configures the window, binds the views, and routes every click to this single listener.
 * setHandler must be called before edit or delete is tapped, because onClick posts EDIT_LIST or
 * DELETE_LIST messages through it. Tapping the backdrop or cancel only reports a pause to Mofang.
 * Every click restores the labels and dismisses the window.
 */
package cn.com.syrerel.choice.module.infocenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;

import com.imofan.android.basic.Mofang;

@SuppressLint("InflateParams")
public class ProductSettingPopupWindow extends PopupWindow implements
		OnClickListener {

	/**
	 * Values for Message.what, which the host Handler uses to tell edit from delete.
	 */
	public static final int EDIT_LIST = 133;
	public static final int DELETE_LIST = 134;

	private RelativeLayout ll_popup;
	private TextView tv_edit_list, tv_delete_list, tv_cancel;
	private Activity context;
	private View conentView;
	/**
	 * Stays null until setHandler is called.
	 */
	private Handler handler = null;

	public ProductSettingPopupWindow(Activity context) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		conentView = inflater.inflate(R.layout.pro_setting_popup, null);
		this.setContentView(conentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The alpha byte is zero, so the background is fully transparent. Setting a background
		// lets the focusable window respond to outside touches and dismiss.
		ColorDrawable dw = new ColorDrawable(0x00ffeeaa);
		this.setBackgroundDrawable(dw);
		setUpViews(conentView);
		setUpListener();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void setUpViews(View view) {

		ll_popup = (RelativeLayout) view.findViewById(R.id.ll_popup);

		tv_edit_list = (TextView) view.findViewById(R.id.tv_edit_list);
		tv_delete_list = (TextView) view.findViewById(R.id.tv_delete_list);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
	}

	private void setUpListener() {
		// The root layout fills the screen, so a tap on the empty backdrop also reaches onClick
		// and closes the popup.
		ll_popup.setOnClickListener(this);

		tv_edit_list.setOnClickListener(this);
		tv_delete_list.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit_list:
			Message msg1 = handler.obtainMessage();
			msg1.what = EDIT_LIST;
			handler.sendMessage(msg1);
			break;
		case R.id.tv_delete_list:
			Message msg2 = handler.obtainMessage();
			msg2.what = DELETE_LIST;
			handler.sendMessage(msg2);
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

		// Labels are reset before dismissing, so the next show starts with the default text.
		tv_edit_list.setText("编辑清单");
		tv_delete_list.setText("删除清单");
		dismiss();
	}
}
