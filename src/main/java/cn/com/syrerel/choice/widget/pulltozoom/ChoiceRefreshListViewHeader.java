/*
 * Builds a pull-down refresh header that inflates a zoomable layout and hands its child views to
 * the owning list through getters. The refresh area starts collapsed at height zero. The owner
 * resizes it with setVisiableHeight as the user drags. That call also runs the frame animation on
 * the choice image while any height shows, and stops it once the area collapses.
 */
package cn.com.syrerel.choice.widget.pulltozoom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;

public class ChoiceRefreshListViewHeader extends FrameLayout {

	private LinearLayout header_content;
	private ImageView img_choice;
	private FrameLayout mZoomView;
	private TextView tv_tip, tv_subject_text, txt_time;
	private ImageView imageZoomView, img_focus_circle1, img_focus_circle2;
	private LinearLayout ll_time, ll_month;
	/**
	 * Refresh states 0 to 2; the shown code sets mState only to its initial STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	private int mState = STATE_NORMAL;
	private Animation mRotateDownAnim;
	private Animation mRotateUpAnim;
	private MashImageView mashImg;
	private final int ROTATE_ANIM_DURATION = 180;
	/**
	 * Frame animation taken from img_choice's background; it runs only while the refresh area has
	 * positive height.
	 */
	private AnimationDrawable choiceAnim;

	public ChoiceRefreshListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public ChoiceRefreshListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public TextView getTv_subject_text() {
		return tv_subject_text;
	}

	public TextView getTv_tip() {
		return tv_tip;
	}


	/**
	 * Must run from every constructor before any getter, since all view fields are filled here.
	 */
	private void initView(Context context) {
		mZoomView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.choice_list_head_zoom_view, null);
		addView(mZoomView);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_month = (LinearLayout) findViewById(R.id.ll_month);
		txt_time = (TextView) findViewById(R.id.txt_time);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_subject_text = (TextView) findViewById(R.id.tv_subject_text);
		header_content = (LinearLayout) findViewById(R.id.ll_choice_head);
		img_choice = (ImageView) findViewById(R.id.img_choice);
		// Throws ClassCastException unless the layout gives img_choice an AnimationDrawable
		// background.
		choiceAnim = (AnimationDrawable) img_choice.getBackground();
		// A height of 0 hides the refresh area until setVisiableHeight grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		header_content.setLayoutParams(lp);
		mashImg = (MashImageView) findViewById(R.id.mashImg);
		imageZoomView = (ImageView) findViewById(R.id.imageZoomView);
		img_focus_circle1 = (ImageView) findViewById(R.id.img_focus_circle1);
		img_focus_circle2 = (ImageView) findViewById(R.id.img_focus_circle2);
		
		// Rotates about the view's centre over 180 ms; fillAfter keeps the final angle instead of
		// snapping back.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}

	public TextView getTxt_time() {
		return txt_time;
	}

	public ImageView getFocusCircle1() {
		return img_focus_circle1;
	}

	public ImageView getFocusCircle2() {
		return img_focus_circle2;
	}

	
	public LinearLayout getLl_time() {
		return ll_time;
	}

	public LinearLayout getLl_month() {
		return ll_month;
	}

	public ImageView getImageZoomView() {
		return imageZoomView;
	}

	public MashImageView getMashImg() {
		return mashImg;
	}

	/**
	 * Negative drag offsets clamp to 0, so setVisiableHeight(-20) collapses the area and stops the
	 * animation, while setVisiableHeight(40) shows 40 px and starts it.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) header_content
				.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = height;

		header_content.setLayoutParams(params);
		if (height == 0) {
			stopHeadAnimation();
		} else {
			startHeadAnimation();
		}
	}

	public LinearLayout getRefreshHeader() {
		return header_content;
	}
	
	/**
	 * Reads the laid-out height, which can lag the height just set until the next layout pass.
	 */
	public int getVisiableHeight() {
		return header_content != null ? header_content.getHeight() : 0;
	}
	
	/**
	 * The isRunning check lets repeated calls during a drag leave a running animation alone
	 * instead of restarting it.
	 */
	private void startHeadAnimation() {
		if (header_content.getLayoutParams().height > 0 && img_choice != null 
				&& choiceAnim != null && !choiceAnim.isRunning()) {
			choiceAnim.start();
        }
	}
	
	/**
	 * Stops only a running animation, so calls while it is already stopped do nothing.
	 */
	private void stopHeadAnimation() {
		if (img_choice != null 
				&& choiceAnim != null && choiceAnim.isRunning()) {
			choiceAnim.stop();
        }
	}
}
