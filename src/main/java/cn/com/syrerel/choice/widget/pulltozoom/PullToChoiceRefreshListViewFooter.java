/*
 * A list footer that inflates a layout and resizes its inner content view to a given height.
 * Changing the height starts or stops a frame animation on the image. setState and the visibility
 * helpers switch between the image and a hint text, and each begins by resetting through normal().
 */
package cn.com.syrerel.choice.widget.pulltozoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;

@SuppressWarnings("deprecation")
public class PullToChoiceRefreshListViewFooter extends LinearLayout {
	private Context mContext;
	/**
	 * Returned by getText, but initView never applies it to the hint, so the TextView keeps its
	 * layout text until setText is called.
	 */
	private String text = "下面没有文章了";

	private TextView hint_textview;
	private View mContentView;

	private AnimationDrawable choiceAnim;
	private ImageView img_choice;

	/**
	 * 一般状态
	 */
	public static final int STATE_NORMAL = 0;
	/**
	 * 准备状态
	 */
	public static final int STATE_READY = 1;
	/**
	 * 加载状态
	 */
	public static final int STATE_LOADING = 2;
	/**
	 * 加载停止
	 */
	public static final int STATE_STOP = 3;
	/**
	 * 无数据状态
	 */
	public static final int STATE_NODATA = 4;

	public PullToChoiceRefreshListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public PullToChoiceRefreshListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置Footer显示的状态
	 * @param state	0 / 3 : 收起Footer并隐藏提示文字<br>
	 * 		4 : 隐藏图片并显示无数据提示<br>
	 * 		其他 : 一般状态
	 */
	public void setState(int state) {
		// Resetting first means READY and LOADING need no branch of their own: they end with the
		// image shown and the hint hidden.
		normal();
		if (state == STATE_NORMAL || state == STATE_STOP) {
			setBottomMargin(0);
			hint_textview.setVisibility(View.GONE);
		} else if (state == STATE_NODATA) {
			// For NODATA the height is left unchanged, so the hint shows at whatever height the
			// footer already has.
			img_choice.setVisibility(View.GONE);
			hint_textview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置Footer的可见性
	 * @param visible	View的可见性值
	 */
	public void setGoneOrVisible(int visible) {
		mContentView.setVisibility(visible);
	}

	/**
	 * 设置Footer的容器内容到指定高度
	 * @param height	容器内容的高度
	 */
	public void setBottomMargin(int height) {
		normal();
		// normal() still runs for a negative height, but the layout is not touched, so -5 only
		// resets visibility.
		if (height < 0) {
			return;
		}
		// The cast requires mContentView's params to be LinearLayout.LayoutParams; width -1 is
		// MATCH_PARENT.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.width = -1;
		lp.height = height;
		mContentView.setLayoutParams(lp);
		// The animation helpers test getHeight(), which reflects the last layout pass. A first
		// setBottomMargin(40) before any layout sees height 0 and does not start the animation.
		if (height == 0) {
			//高度为0时停止动画
			stopHeadAnimation();
		} else {
			startHeadAnimation();
		}
	}

	/**
	 * 设置Footer状态为一般状态
	 */
	public void normal() {
		img_choice.setVisibility(View.VISIBLE);
		hint_textview.setVisibility(View.GONE);
	}

	/**
	 * 设置Footer状态为加载状态
	 */
	public void loading() {
		normal();
	}

	/**
	 * 设置Footer不可见
	 */
	public void hide() {
		img_choice.setVisibility(View.GONE);
		hint_textview.setVisibility(View.GONE);
		// Unlike setBottomMargin(0), this zeroes the height without stopping the animation.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	/**
	 * 设置Footer可见
	 */
	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		normal();
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		mContext = context;
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(mContext)
				.inflate(R.layout.app_choice_listview_footer, null);
		addView(moreView);
		// The inflated root is added with full width and zero height; later calls size
		// mContentView inside it.
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0));

		hint_textview = (TextView)moreView.findViewById(R.id.hint_textview);
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);

		img_choice = (ImageView) moreView.findViewById(R.id.img_choice);
		// The cast requires the layout to give img_choice an AnimationDrawable background.
		choiceAnim = (AnimationDrawable) img_choice.getBackground();
	}

	public int getVisiableHeight() {
		return mContentView != null ? mContentView.getHeight() : 0;
	}

	private void startHeadAnimation() {
		if (getVisiableHeight() > 0) {
				if (img_choice != null) {
					if (choiceAnim != null && !choiceAnim.isRunning()) {
						choiceAnim.start();
					}
				}
		}
	}

	private void stopHeadAnimation() {
		if (getVisiableHeight() > 0) {
			if (img_choice != null) {
				if (choiceAnim != null && choiceAnim.isRunning()) {
					choiceAnim.stop();
				}
			}
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// Updates both the stored field and the visible hint.
		hint_textview.setText(text);
	}

}
