/*
 * Builds a themed Android dialog from one inflated layout using a chainable Builder that collects
 * title, message, remark, up to three buttons, colours, a key listener, an optional custom view or
 * string list, and a cancelable flag. create() inflates the layout and wires each button so it
 * calls its listener and then dismisses. It hides absent parts and picks background drawables from
 * which parts are present. It turns a list into the content view and adds a fallback cancel button
 * when no button is visible. show() runs create() and shows the result. The builder's dialog field
 * is set by create() and read by every click handler when the click happens.
 */
package cn.com.syrerel.choice.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.syrerel.choice.R;

public class CustomDialog extends Dialog {

	/**
	 * Used by Builder.create() with the R.style.Dialog theme.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public interface OnListItemClickListener {
		/**
		 * i is the zero-based index into the array given to Builder.setList; dialog is the dialog
		 * the item belongs to, so the listener can dismiss it, since item clicks do not.
		 */
		void onListItemClick(int i, CustomDialog dialog);
	}

	@SuppressLint("NewApi")
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String remark;
		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;
		/**
		 * A value of 0 means unset for both colours. create() passes negativeButtonColor through
		 * getColor, so it is read as a colour resource id.
		 */
		private int negativeButtonColor;
		private int positiveButtonColor;
		private int messageGravity;
		private boolean bottomRadio = false;
		/**
		 * A value of 0 means unset; create() passes it to setBackgroundResource, so it is read as
		 * a resource id.
		 */
		private int bottomLayoutColor;
		/**
		 * Holds either a caller's view or, after initList(), the inflated list layout; create()
		 * shows it only when message is null.
		 */
		private View contentView;
		private String itemsList[];
		private boolean mCancelable = true;
		/**
		 * When true, create() skips the fallback cancel button even if no button is visible.
		 */
		private boolean hideAllButton;

		private OnClickListener negativeButtonClickListener;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener neutralButtonClickListener;
		private OnKeyListener mOnKeyListener;
		private OnListItemClickListener itemClickListenerListener;
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
			hideAllButton = false;
			messageGravity = Gravity.CENTER;
		}

		public Builder(Context context, String title) {
			this.context = context;
			hideAllButton = false;
			messageGravity = Gravity.CENTER;
			this.title = title;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// getText returns a CharSequence, so the cast works only for resources without styling
			// markup. The same holds for the other int-based setters in this builder.
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Returns null until create() or show() has run, and afterwards the dialog from the latest
		 * call.
		 */
		public CustomDialog getDialog() {
			return dialog;
		}

		// 更新备注
		public Builder setRemark(String remark) {
			this.remark = remark;
			return this;
		}

		public Builder setRemark(int remark) {
			this.remark = (String) context.getText(remark);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, final OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButtonColor(int color) {
			this.positiveButtonColor = color;
			return this;
		}

		public Builder setbottomLayoutColor(int color) {
			this.bottomLayoutColor = color;
			return this;
		}

		public Builder setbottomRadio(boolean flag) {
			this.bottomRadio = flag;
			return this;
		}

		public Builder setNegativeButtonColor(int color) {
			this.negativeButtonColor = color;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, final OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, final OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, final OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButtonText(int neutralButtonText, final OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButtonText(String neutralButtonText, final OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			mOnKeyListener = onKeyListener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		/**
		 * Unlike most setters here this returns void, so it cannot be chained and must be called
		 * as a separate statement.
		 */
		public void setHideAllButton(boolean hideAllButton) {
			this.hideAllButton = hideAllButton;
		}

		/**
		 * Gravity - Left, Center
		 * 
		 * @param gravity
		 */
		public void setMessageTextGravity(int gravity) {
			messageGravity = gravity;
		}

		/**
		 * Each call builds a new dialog and overwrites the dialog field, which every button and
		 * list handler reads at click time. Visibility and backgrounds are set in several passes,
		 * and later passes override earlier ones.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new CustomDialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Covers back-press and outside-touch cancelling; a key listener set below can still
			// consume keys first.
			dialog.setCancelable(mCancelable);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// The title text is set even when it is null or empty, but its container is made
			// visible only for a non-empty title.
			if (title != null && !title.equals("")) {
				LinearLayout titleLayout = (LinearLayout) layout.findViewById(R.id.dialog_title_layout);
				titleLayout.setVisibility(View.VISIBLE);
				layout.findViewById(R.id.content).setBackgroundResource(R.drawable.rc_item);
			}
			// Text made only of spaces hides the button here. The null-only checks in the restyle
			// pass further down still count such text as present.
			if (positiveButtonText != null && positiveButtonText.trim().length() > 0) {
				((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
				if (positiveButtonColor != 0) {
					((Button) layout.findViewById(R.id.positiveButton)).setTextColor(positiveButtonColor);
				}
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// BUTTON1 is the deprecated alias of BUTTON_POSITIVE. The listener
							// runs before dismiss(), so it still sees the dialog as showing.
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON1);
							dialog.dismiss();
						}
					});
				}
			} else {
				layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			if (negativeButtonText != null && negativeButtonText.trim().length() > 0) {
				((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON2);
							dialog.dismiss();
						}
					});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			if (neutralButtonText != null && neutralButtonText.trim().length() > 0) {
				((Button) layout.findViewById(R.id.neutralButton)).setText(neutralButtonText);
				if (neutralButtonClickListener != null) {
					layout.findViewById(R.id.neutralButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON3);
							dialog.dismiss();
						}
					});
				}
			} else {
				layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
			}

			// 重新调整样式
			if (negativeButtonText != null && positiveButtonText == null) {
				if (neutralButtonText == null) {
					layout.findViewById(R.id.negativeButton).setBackgroundResource(R.drawable.rc_down_btn);
				} else {
					layout.findViewById(R.id.negativeButton).setBackgroundResource(R.drawable.rc_down_left_btn);
					layout.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				}
			} else if (negativeButtonText == null && positiveButtonText != null) {
				if (neutralButtonText == null) {
					layout.findViewById(R.id.positiveButton).setBackgroundResource(R.drawable.rc_down_btn);
				} else {
					layout.findViewById(R.id.positiveButton).setBackgroundResource(R.drawable.rc_down_left_btn);
					layout.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				}
			}
			// With all three buttons, positive switches to rc_item. With neutral only, neutral
			// takes the rc_down_btn background.
			if (positiveButtonText != null && negativeButtonText != null && neutralButtonText != null) {
				layout.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.positiveButton).setBackgroundResource(R.drawable.rc_item);
			} else if (positiveButtonText == null && negativeButtonText == null && neutralButtonText != null) {
				layout.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.neutralButton).setBackgroundResource(R.drawable.rc_down_btn);
			}

			// Must run after the dialog field is assigned, because list item handlers pass that
			// field to the listener. It also replaces contentView with the list layout, and the
			// content pass below relies on that.
			initList();

			// Fallback when the caller set no button text. For example, with only setList called,
			// all three buttons are GONE, so the two-button row is hidden and neutral shows the
			// cancel string. Clicking it runs any neutral listener and then dismisses.
			if (!hideAllButton && layout.findViewById(R.id.positiveButton).getVisibility() == View.GONE && layout.findViewById(R.id.negativeButton).getVisibility() == View.GONE
					&& layout.findViewById(R.id.neutralButton).getVisibility() == View.GONE) {
				layout.findViewById(R.id.double_layout).setVisibility(View.GONE);
				layout.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				((Button) layout.findViewById(R.id.neutralButton)).setText(context.getResources().getString(R.string.custom_dialog_cancel));
				if (neutralButtonClickListener != null) {
					layout.findViewById(R.id.neutralButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON3);
							dialog.dismiss();
						}
					});
				} else {
					layout.findViewById(R.id.neutralButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
			}
			// Null and empty remarks are treated alike: the remark view is hidden.
			if (remark != null && !remark.equals("")) {
				TextView remarkTextview = (TextView) layout.findViewById(R.id.remark);
				remarkTextview.setVisibility(View.VISIBLE);
				remarkTextview.setText(remark);
			} else {
				TextView remarkTextview = (TextView) layout.findViewById(R.id.remark);
				remarkTextview.setVisibility(View.GONE);
			}

			LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.content);
			// A message wins over contentView, so a list or custom view is shown only when no
			// message was set. When one is shown, it replaces every existing child of the content
			// area.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setGravity(messageGravity);
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				contentLayout.removeAllViews();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contentLayout.addView(contentView, params);
				contentLayout.setGravity(Gravity.CENTER);
			}
			// Four cases by title and buttons. No title and no buttons gives rc_btn, no title with
			// buttons gives rc_up_btn, a title without buttons gives rc_down_btn, and a title with
			// buttons gives rc_item.
			if (title == null) {
				if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
					contentLayout.setBackgroundResource(R.drawable.rc_btn);
				} else {
					contentLayout.setBackgroundResource(R.drawable.rc_up_btn);
				}
			} else {
				if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
					contentLayout.setBackgroundResource(R.drawable.rc_down_btn);
				} else {
					contentLayout.setBackgroundResource(R.drawable.rc_item);
				}
			}
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}
			if (bottomLayoutColor != 0) {
				((LinearLayout) layout.findViewById(R.id.double_layout)).setBackgroundResource(bottomLayoutColor);
				// The radius drawables replace earlier button backgrounds only when
				// bottomLayoutColor is also non-zero.
				if (bottomRadio) {
					((Button) layout.findViewById(R.id.positiveButton)).setBackgroundResource(R.drawable.bottom_right_radius_bg);
					((Button) layout.findViewById(R.id.negativeButton)).setBackgroundResource(R.drawable.bottom_left_radius_bg);
				}
			}
			if (negativeButtonColor != 0) {
				((Button) layout.findViewById(R.id.negativeButton)).setTextColor(context.getResources().getColor(negativeButtonColor));
				if (bottomRadio) {
				}
			}
			if (positiveButtonColor != 0) {
				((Button) layout.findViewById(R.id.positiveButton)).setTextColor(context.getResources().getColor(positiveButtonColor));
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Calls create() every time, so each call shows a new dialog and rebinds getDialog() to
		 * it.
		 */
		public CustomDialog show() {
			CustomDialog dialog = create();
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			return dialog;
		}

		/**
		 * Returns void, so it is not chainable. It must be called before create(), and the array
		 * is kept by reference.
		 */
		public void setList(String itemsList[], OnListItemClickListener itemClickListenerListener) {
			this.itemsList = itemsList;
			this.itemClickListenerListener = itemClickListenerListener;
		}

		/**
		 * Each string is inflated as one row. Row 0 uses the top layout when there is no title.
		 * The last row uses the bottom layout when no button text is set. All other rows use the
		 * plain layout. For example, three items with no title and a positive button give top,
		 * plain, plain. A single item takes only the row 0 branch, so only the title decides its
		 * layout.
		 */
		public void initList() {
			if (itemsList != null && itemsList.length > 0) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_dialog_list_layout, null);
				for (int i = 0; i < itemsList.length; i++) {
					final int index = i;
					View item = null;

					if (i == 0) {
						if (title == null) {
							item = inflater.inflate(R.layout.custom_dialog_list_item_top, null);
						} else {
							item = inflater.inflate(R.layout.custom_dialog_list_item, null);
						}
					} else if (i == itemsList.length - 1) {
						if (positiveButtonText == null && negativeButtonText == null && neutralButtonText == null) {
							item = inflater.inflate(R.layout.custom_dialog_list_item_bottom, null);
						} else {
							item = inflater.inflate(R.layout.custom_dialog_list_item, null);
						}
					} else {
						item = inflater.inflate(R.layout.custom_dialog_list_item, null);
					}

					TextView tv = (TextView) item.findViewById(R.id.dialog_list_item_text);
					LinearLayout ly = (LinearLayout) item.findViewById(R.id.dialog_list_item_layout);
					tv.setText(itemsList[i]);

					// The click handler reads the builder's dialog field when clicked, so rows
					// wired outside create() pass whichever dialog create() last built.
					if (itemClickListenerListener != null) {
						ly.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								itemClickListenerListener.onListItemClick(index, dialog);
							}
						});
					}
					layout.addView(item);
				}
				// This calls the builder's own setContentView, so the list is stored as
				// contentView rather than put on a dialog directly.
				setContentView(layout);
			}
		}
	}
}
