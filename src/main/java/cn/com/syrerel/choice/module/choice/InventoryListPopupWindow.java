/*
 * Shows two bottom-animated popups for product lists. One is a full-screen picker that lays out
 * existing lists as chips and has a field for creating a new list. The other is a dimmed dialog
 * for creating or editing a list's title and description. All popup state is static and shared:
 * pw_productList holds whichever popup was shown last, mActivity receives every toast and window
 * change, and isCreateing blocks repeat submissions until a request path finishes. Both submit
 * paths first call RegisterUtils.bindPhoneNum; only its onFailure(int, String) branch goes on to
 * createInventoryList, which posts to the server and reports back through
 * OnCreateProductListCallBack.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.SpannableUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.imofan.android.basic.Mofang;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 清单pw
 */
public class InventoryListPopupWindow {

    /**
     * The popup most recently built by either show method. It is public so other classes can check
     * it; dismissPopupWindow sets it back to null after closing it.
     */
    public static PopupWindow pw_productList;
    /**
     * Replaced on every show call and read by all listeners, watchers and HTTP callbacks. Toasts
     * and window changes therefore go to the activity that opened the latest popup.
     */
    private static Activity mActivity;
    private List<Product> products;
    private static EditText et_productListTitle;
    private static EditText et_productListDesc;
    /**
     * Weighted lengths from calLength, written by the two text watchers and read by the finish
     * button. A value of 20 means 10 CJK characters; 100 means 50.
     */
    private static double listTitleLen = 0;
    private static double listDescLen = 0;
    /**
     * Set before the phone-binding check. It is reset on the bind-required branch, on the
     * throwable failure, and in the create request's success or exception handlers. While it is
     * true, further taps on create or finish do nothing.
     */
    private static boolean isCreateing = false;
    private static LinearLayout llayout_bg;
    private static LinearLayout llayout_bg1;
    /**
     * Selection bounds read in afterTextChanged. When the limit is exceeded they mark the
     * character just typed, which is then removed.
     */
    private static int titleSelectionStart;
    private static int titleSelectionEnd;
    private static int descSelectionStart;
    private static int descSelectionEnd;
    /**
     * Emoji-toast flag for the picker's name field. It is cleared before each edit, so one toast
     * shows per edit that leaves emoji in the text.
     */
    private static boolean isShowEmojiToast1;
    /**
     * Holds the msg of the last parsed server response. It starts empty and is what onFail
     * receives when a create request throws.
     */
    private static String msg = "";

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    /**
     * 创建清单pw
     *
     * @param activity
     */
    public static void showAllInventoryListPopupWindow(Activity activity, final List<InventoryList.DataEntity> allInventoryList, final boolean isMove,
                                                       final OnCreateProductListCallBack onCreateProductListCallBack) {
        // Every listener below reads the static mActivity, so the activity passed in here becomes
        // the target for all later toasts.
        if (mActivity != null) {
            mActivity = null;
        }
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_all_inventory_list, null);
        llayout_bg = (LinearLayout) view.findViewById(R.id.llayout_bg);
        llayout_bg1 = (LinearLayout) view.findViewById(R.id.llayout_bg1);
        FlexboxLayout fblayout_allInventoryList = (FlexboxLayout) view.findViewById(R.id.fblayout_allInventoryList);
        final EditText et_list_name = (EditText) view.findViewById(R.id.et_list_name);
        TextView tv_create_list = (TextView) view.findViewById(R.id.tv_create_list);

        //像左对齐
        fblayout_allInventoryList.setFlexDirection(FlexDirection.ROW);
        // Row direction with wrapping makes the list chips flow left to right onto new lines.
        fblayout_allInventoryList.setFlexWrap(FlexWrap.WRAP);

        /**
         * 处理输入框emoji表情
         */
        et_list_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Reset before every edit so that afterTextChanged can show the emoji toast again
                // for this edit.
                isShowEmojiToast1 = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emoji are only warned about, not removed, so the name can still be submitted
                // with them.
                if (EmojiUtils.isContainsEmoji(editable)) {
                    if (!isShowEmojiToast1) {
                        ToastUtils.showShort(mActivity, "不支持emoji表情");
                        isShowEmojiToast1 = true;
                    }
                }
            }
        });

        tv_create_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the dialog's finish path, the name is not trimmed here. A name with
                // surrounding spaces therefore passes the reserved-name check below.
                final String textName = et_list_name.getText().toString();
                if (TextUtils.isEmpty(textName)) {
                    ToastUtils.showShort(mActivity, "请输入1-10个字的标题");
                } else if (!TextUtils.isEmpty(textName) && calLength(textName) > 20) {
                    ToastUtils.showShort(mActivity, "请输入1-10个字的标题");
                } else if (textName.equals("默认清单")) {
                    ToastUtils.showShort(mActivity, "自建清单名称不可以为默认清单");
                } else {
                    // Ignores taps while a previous bind check or create request is still pending.
                    if (!isCreateing) {
                        isCreateing = true;
                        //<editor-fold desc="必须绑定手机号">
                        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                            // This branch means the phone must still be bound. It clears the flag,
                            // hides the keyboard, closes any ProductListPopupWindow popup, then
                            // opens BindMobileActivity for a result. No list is created.
                            @Override
                            public void onSuccess(JSONObject success) {
                                super.onSuccess(success);
                                isCreateing = false;
                                closedSoftInput(mActivity);//关闭软键盘
                                if (ProductListPopupWindow.pw_productList != null && ProductListPopupWindow.pw_productList.isShowing()){
                                    ProductListPopupWindow.dismissPopupWindow();
                                }
                                Toast.makeText(mActivity,"请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(mActivity, BindMobileActivity.class);
                                mActivity.startActivityForResult(intent, 0);
                            }

                            @Override
                            public void onFailure(int errorNo, String message) {
                                super.onFailure(errorNo, message);
                                // Binding is not required on this branch, so the list is created.
                                // A listID of -1 marks a new list: no listID goes into the body,
                                // and success uploads the creation task.
                                createInventoryList(textName, "", new OnCreateProductListCallBack() {
                                    @Override
                                    public void onFinish(String title, String desc, int listId) {
                                        // Uses textName rather than the title argument. listId is
                                        // the server's new id, or 0 if none came back.
                                        isCreateing = false;
                                        if (onCreateProductListCallBack != null) {
                                            onCreateProductListCallBack.onFinish(textName, "", listId);
                                            //切换软键盘
                                            try {
                                                // Uses the activity parameter, not mActivity.
                                                // SHOW_FORCED toggling flips the keyboard's
                                                // visibility, and any exception from the service
                                                // lookup is swallowed.
                                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                            } catch (Exception ignored) {
                                            }
                                            // The picker is closed only when a callback exists to
                                            // receive the new list.
                                            dismissPopupWindow();
                                        }
                                        // Appends the new list to the caller's list, so a later
                                        // show call includes it as a chip.
                                        InventoryList.DataEntity dataEntityCreate = new InventoryList.DataEntity();
                                        dataEntityCreate.setListID(listId);
                                        dataEntityCreate.setListTitle(textName);
                                        if (allInventoryList != null) {
                                            allInventoryList.add(dataEntityCreate);
                                        }
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        // The flag is reset here as well, because
                                        // createInventoryList's exception path calls onFail
                                        // without going through onFinish.
                                        isCreateing = false;
                                        ToastUtils.showShort(mActivity, msg);
                                    }
                                },-1);
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                isCreateing = false;
                            }
                        });
                        //</editor-fold>
                    }
                }
            }
        });

        // Builds one chip per list. An empty or null list leaves the flexbox empty and only the
        // create field shows.
        if (allInventoryList != null && allInventoryList.size() > 0) {
            final int inventoryListDataSize = allInventoryList.size();
            for (int i = 0; i < inventoryListDataSize; i++) {
                final InventoryList.DataEntity dataEntity = allInventoryList.get(i);
                TextView textView = new TextView(mActivity);
                final String listTitle = dataEntity.getListTitle();
                final int num = dataEntity.getNum();
                // A count of 15 or more marks a list as full and greys it out. "默认清单" is exempt
                // and always stays selectable.
                if (num >= 15 && !"默认清单".equals(listTitle)) {//不可用的listID
                    textView.setTextColor(Color.parseColor("#999999"));
                    Drawable bgDrawable = mActivity.getResources().getDrawable(R.drawable.all_inventory_list_bg_unable);
                    textView.setBackgroundDrawable(bgDrawable);
                } else {
                    textView.setTextColor(Color.parseColor("#b0a377"));
                    Drawable bgDrawable = mActivity.getResources().getDrawable(R.drawable.all_inventory_list_bg_enable);
                    textView.setBackgroundDrawable(bgDrawable);
                }
                textView.setText(listTitle);
                // Horizontal padding is 12dp converted to pixels; vertical padding is 10 raw
                // pixels.
                textView.setPadding(DisplayUtils.convertDIP2PX(mActivity, 12), 10, DisplayUtils.convertDIP2PX(mActivity, 12), 10);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection is refused offline before the full-list rule is checked again.
                        if (NetworkUtils.isNetworkAvailable(mActivity)) {
                            if (num >= 15 && !"默认清单".equals(listTitle)) {
                                ToastUtils.showShort(mActivity, "清单已满，换一个吧");
                            } else {
                                // Selecting a list passes its title and id to the callback. The
                                // picker closes only if a callback exists.
                                if (onCreateProductListCallBack != null) {
                                    onCreateProductListCallBack.onFinish(listTitle, "", dataEntity.getListID());
                                    dismissPopupWindow();
                                }
                            }
                        } else {
                            ToastUtils.showShort(mActivity, "网络异常，请检查网络设置");
                        }
                    }
                });
                // The chip is added first because its layout params only exist after addView.
                // Before that, getLayoutParams can return null and the margins would be skipped.
                fblayout_allInventoryList.addView(textView);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                if (params != null) {
                    // Right margin of 5dp and bottom margin of 15dp space the chips within and
                    // between wrapped rows.
                    params.setMargins(0, 0, DisplayUtils.convertDIP2PX(mActivity, 5), DisplayUtils.convertDIP2PX(mActivity, 15));
                    textView.setLayoutParams(params);
                }
            }
        }

        //点击任意关闭菜单
        llayout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the background closes the picker. Returning false lets the event
                // keep propagating.
                dismissPopupWindow();
                return false;
            }
        });

        // Giving the inner panel a click listener makes it clickable, so touches on it are
        // consumed there instead of reaching a touch handler further up.
        llayout_bg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // This full-screen popup is built here rather than through initPopupWindow. It gets no dim
        // and no dismiss listener, so the activity alpha is never changed for it.
        pw_productList = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pw_productList.setTouchable(true);
        pw_productList.setFocusable(true);
        pw_productList.setOutsideTouchable(true);
        // A non-null background drawable with no bitmap lets the popup handle outside touches and
        // back presses for dismissal.
        pw_productList.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        pw_productList.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        pw_productList.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭软键盘
     */
    public static void closedSoftInput(Activity acitivity) {
        // Returns without doing anything when there is no activity, no focused view or no window.
        if (acitivity == null || acitivity.getCurrentFocus() == null || acitivity.getWindow() == null) {
            return;
        }
        // Focus is cleared before hiding so the focused field does not reopen the keyboard.
        acitivity.getWindow().getDecorView().clearFocus();
        InputMethodManager im = (InputMethodManager) acitivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user forced it open explicitly.
            im.hideSoftInputFromWindow(acitivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //创建清单pw window
    public static void createInventoryListPopupWindow(Activity activity, final String listTitle, final String listDesc,
                                                       final int listID, final OnCreateProductListCallBack onCreateProductListCallBack) {
        mActivity = activity;

        // Reports an analytics event with id 5128 each time the dialog opens.
        Mofang.onExtEvent(mActivity, 5128, "page", "", 0, null, "", "");

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_create_product_list, null);
        et_productListTitle = (EditText) view.findViewById(R.id.et_productListTitle);
        et_productListDesc = (EditText) view.findViewById(R.id.et_productListDesc);
        final TextView tv_operateTitle = (TextView) view.findViewById(R.id.tv_operateTitle);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView tv_finish = (TextView) view.findViewById(R.id.tv_finish);

        // A non-empty title means edit mode, where the fields are pre-filled and the cursor goes
        // to the end of the title. An empty title means create mode.
        if (!TextUtils.isEmpty(listTitle)) {
            tv_operateTitle.setText("编辑清单");
            et_productListTitle.setText(listTitle);
            et_productListTitle.setSelection(listTitle.length());
            et_productListDesc.setText(listDesc);
        } else {
            tv_operateTitle.setText("新建清单");
        }

        // The watchers are attached after the pre-fill, so the pre-filled text does not run them
        // or change the shared length fields.
        et_productListTitle.addTextChangedListener(new TitleLimitTextWatcher());
        et_productListDesc.addTextChangedListener(new DescLimitTextWatcher());

        String hint = "清单名称* ";
        // Colours the range from index 4 to 5 of the hint, which is the asterisk after the
        // four-character label, in red.
        et_productListTitle.setHint(SpannableUtils.setTextForeground(hint,4,5,Color.parseColor("#FF0000")));

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores full activity opacity, which initPopupWindow lowered to 0.5.
                setParentViewAlpha(1f);
                dismissPopupWindow();
            }
        });

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before validation, so a title made only of spaces counts
                // as empty.
                final String productListTitle = et_productListTitle.getText().toString().trim();
                final String productListDesc = et_productListDesc.getText().toString().trim();
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    if (!TextUtils.isEmpty(productListTitle)) {
                        if ("默认清单".equals(productListTitle)) {
                            ToastUtils.showShort(mActivity, "自建清单名称不可以为默认清单");
                        } else if (listTitleLen > 20) {
                            ToastUtils.showShort(mActivity, "清单名称不能多于10个字");
                        } else if (listDescLen > 100) {
                            ToastUtils.showShort(mActivity, "清单描述不能多于50个字");
                        } else {
                            if (!isCreateing){
                                isCreateing = true;
                                //<editor-fold desc="必须绑定手机号">
                                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                                    @Override
                                    public void onSuccess(JSONObject success) {
                                        super.onSuccess(success);
                                        isCreateing = false;
                                        Toast.makeText(mActivity,"请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(mActivity, BindMobileActivity.class);
                                        mActivity.startActivityForResult(intent, 0);
                                    }

                                    @Override
                                    public void onFailure(int errorNo, String message) {
                                        super.onFailure(errorNo, message);
                                            // The caller's listID is passed through. A positive id
                                            // is sent as an update, and -1 creates a new list.
                                            // isCreateing stays true until the request's handlers
                                            // reset it.
                                            createInventoryList(productListTitle, productListDesc, onCreateProductListCallBack, listID);
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        super.onFailure(e);
                                        isCreateing = false;
                                    }
                                });
                                //</editor-fold>
                            }
                        }
                    } else {
                        ToastUtils.showShort(mActivity, "清单名称不能为空");
                    }
                } else {
                    ToastUtils.showShort(mActivity, "网络异常,请检查网络设置");
                }
            }
        });
        //初始化pw
        initPopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, false, null);
    }

    /**
     * Builds a wrap-content popup with the given height and dims the activity to half opacity
     * while it shows. On any dismissal it restores opacity, checks the network, and when isMove is
     * true with a callback it reports onFinish with empty strings and id -1. Offline dismissal
     * shows a toast instead. Callers here pass isMove false and no callback.
     */
    private static void initPopupWindow(View view, int height, final boolean isMove, final OnCreateProductListCallBack onCreateProductListCallBack) {
        pw_productList = new PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT, height);
        pw_productList.setTouchable(true);
        pw_productList.setFocusable(true);
        pw_productList.setOutsideTouchable(true);
        pw_productList.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        setParentViewAlpha(0.5f);
        pw_productList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1f);
                dismissPopupWindow();
                if (NetworkUtils.isNetworkAvailable(mActivity)) {
                    if (isMove && onCreateProductListCallBack != null) {
                        onCreateProductListCallBack.onFinish("", "", -1);
                    }
                } else {
                    ToastUtils.showShort(mActivity, "网络异常，请检查网络设置");
                }
            }
        });
        pw_productList.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        pw_productList.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 创建清单
     * @param listTitle
     * @param listDesc
     * @param onCreateProductListCallBack
     */
    private static void createInventoryList(String listTitle, String listDesc, final OnCreateProductListCallBack onCreateProductListCallBack, final int listID) {
        // Only runs with a logged-in account that has a session id. Otherwise no request is made
        // and no callback is invoked.
        Account account = AccountUtils.getLoginAccount();
        if (account != null && !TextUtils.isEmpty(account.getSessionId())) {
            Map<String, String> headersMap = new HashMap<String, String>();
            // Authenticates the request by sending the session id as a cookie under
            // Config.COMMON_SESSION_ID.
            headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
            Map<String, String> bodyMap = new HashMap<>();
            bodyMap.put("listTitle", listTitle);
            bodyMap.put("listDesc", listDesc);
            // Only a positive id is sent, so both -1 and 0 go out as a create body without listID.
            if (listID > 0) {
                bodyMap.put("listID", String.valueOf(listID));
            }
            final String title = listTitle;
            final String desc = listDesc;
            HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
                @Override
                public void onSuccess(HttpManager.PCResponse response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response.getResponse())) {
                            JSONObject object = new JSONObject(response.getResponse());
                            // A missing status or msg throws JSONException. That case is caught
                            // below with only a stack trace: no toast and no callback.
                            final int status = object.getInt("status");
                            msg = object.getString("msg");
                            int createListId = 0;
                            try {
                                // listID is optional in the response. When it is absent or
                                // unreadable, createListId stays 0.
                                createListId = object.getInt("listID");
                            } catch (Exception e) {
                            }
                            if (mActivity != null) {
                                // The popup closes before status is checked, so it also closes on
                                // failure.
                                dismissPopupWindow();
                            }
                            // Status 0 is success. An update shows a toast; a creation instead
                            // records the create-list task through UploadTaskUtils.
                            if (status == 0) {
                                if (listID != -1) {
                                    ToastUtils.showShort(mActivity, "更新成功");
                                } else {
                                    UploadTaskUtils.uploadCreateInventoryListTask(mActivity);
                                }
                                if (onCreateProductListCallBack != null) {
                                    // The callback receives the server id when it is positive,
                                    // otherwise 0. For example, an update response without listID
                                    // reports id 0, not the edited list's id.
                                    int id = 0;
                                    if (createListId > 0) {
                                        id = createListId;
                                    }
                                    onCreateProductListCallBack.onFinish(title, desc, id);
                                }
                            } else {
                                if (listID != -1) {
                                    ToastUtils.showShort(mActivity, "更新失败，" + msg);
                                } else {
                                    ToastUtils.showShort(mActivity, "创建失败，" + msg);
                                }
                            }
                        }
                        // Reset in the try block and again in finally, so the JSONException path
                        // also releases the submit guard.
                        isCreateing = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        isCreateing = false;
                    }
                }

                @Override
                public void onException(Exception e) {
                    // The error text comes from the exception message. onFail runs only for
                    // creations and is passed the shared msg from the last parsed response, not
                    // this exception.
                    if (listID != -1) {
                        ToastUtils.showShort(mActivity, "更新失败，" + e.getMessage());
                    } else {
                        ToastUtils.showShort(mActivity, "创建失败，" + e.getMessage());
                        if (onCreateProductListCallBack != null) {
                            onCreateProductListCallBack.onFail(msg);
                        }
                    }
                    isCreateing = false;
                }
            };
            // Create and update both post asynchronously to the same endpoint; the body's listID
            // decides which one happens.
            HttpManager.getInstance().asyncRequest(Urls.INVENTORY_EDIT, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headersMap, bodyMap);
        }
    }

    /**
     * 改变parentView 背景色透明度
     */
    private static void setParentViewAlpha(float alpha) {
        // Changes the alpha of the whole activity window, which dims or restores everything behind
        // the popup.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * 关闭PopupWindow
     */
    public static void dismissPopupWindow() {
        // Does nothing unless a popup exists and is showing. Clearing the reference makes repeat
        // calls harmless.
        if (pw_productList != null && pw_productList.isShowing()) {
            pw_productList.dismiss();
            pw_productList = null;
        }
    }

    /**
     * Receives either the chosen or saved list's title, description and id through onFinish, or a
     * failure message through onFail.
     */
    public interface OnCreateProductListCallBack {
        void onFinish(String title, String desc, int listId);
        void onFail(String msg);
    }

    /**
     * 清单名称输入框
     */
    private static class TitleLimitTextWatcher implements TextWatcher {
        /**
         * content keeps the text as it was before any trimming. The two flags limit the length
         * toast and the emoji toast to one showing each until their reset conditions occur.
         */
        String content;
        private boolean isShowTitleToast;
        private boolean isShowEmojiToast;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cleared before each edit so every edit that leaves emoji in the text warns once.
            isShowEmojiToast = false;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // While the text contains emoji it is only warned about, not removed; its length is
            // still recorded so the finish check sees the current text.
            if (EmojiUtils.isContainsEmoji(editable)) {
                // With emoji present, the length is still recorded so the finish check sees the
                // current text, but no truncation happens.
                listTitleLen = calLength(editable.toString());
                if (!isShowEmojiToast) {
                    ToastUtils.showShort(mActivity, "不支持emoji表情");
                    isShowEmojiToast = true;
                }
            } else {
                content = editable.toString();
                // Read before deleting: after a single typed character both bounds sit just after
                // it.
                titleSelectionStart = et_productListTitle.getSelectionStart();
                titleSelectionEnd = et_productListTitle.getSelectionEnd();
                double len = calLength(content);
                listTitleLen = len;
                // For example, with ten CJK characters (20), typing one more makes 22, which
                // deletes the character before the cursor. The length toast then stays suppressed
                // until the length is back within 20.
                if (len > 20.0) {
                    if (!isShowTitleToast) {
                        ToastUtils.showShort(mActivity, "最多10个字");
                        isShowTitleToast = true;
                    }
                    // Removes from one before the selection start to the selection end. A paste
                    // that pushes the length over the limit loses only one character.
                    editable.delete(titleSelectionStart - 1, titleSelectionEnd);
                    listTitleLen = 20.0;
                    // Re-applies the edited text and puts the cursor at the pre-delete text
                    // length, which content still holds.
                    et_productListTitle.setText(editable);
                    et_productListTitle.setSelection(content.length());
                } else {
                    isShowTitleToast = false;
                }
            }
        }
    }

    /**
     * 计算Edittext文本内容的长度(字符码在34到126之间的占一个长度，其他字符占两个长度)
     * @param content
     * @return
     */
    private static double calLength(String content) {
        // Weighted length: chars 0x20 to 0x7e, including space and '!', count 1, everything else
        // counts 2. Example: "ab 中" gives 1 + 1 + 1 + 2 = 5. A limit of 20 allows 10
        // CJK chars or 20 plain ASCII chars.
        int num;
        double len = 0;
        for (int i = 0; i < content.length(); i++) {
            // charAt returns UTF-16 code units, so a character outside the basic plane counts as
            // two units, each weighted 2, for a total of 4.
            num = content.charAt(i);
            if (num >= 0x20 && num < 0x7f) {
                len++;
            } else {
                len += 2.0;
            }
        }
        return len;
    }

    /**
     * 清单描述输入框
     */
    private static class DescLimitTextWatcher implements TextWatcher {
        /**
         * Mirrors TitleLimitTextWatcher for the description, with a limit of 100 weighted units.
         */
        private boolean isShowDescToast;
        String descContent;
        private boolean isShowEmojiToast;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Allows one emoji toast per edit, the same as the title watcher.
            isShowEmojiToast = false;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //处理emoji表情
            if (EmojiUtils.isContainsEmoji(editable)) {
                // Emoji text is measured with calLength but left in place.
                listDescLen = calLength(editable.toString());
                if (!isShowEmojiToast) {
                    ToastUtils.showShort(mActivity, "不支持emoji表情");
                    isShowEmojiToast = true;
                }
            } else {
                //英文等ASCII字符占1个字符，中文等其他字符占两个字符
                descContent = editable.toString();
                descSelectionStart = et_productListDesc.getSelectionStart();
                descSelectionEnd = et_productListDesc.getSelectionEnd();
                int num;
                // Inlines the same weighting as calLength but keeps an int total. For example,
                // "ok好" gives 1 + 1 + 2 = 4.
                int len = 0;
                for (int i = 0; i < descContent.length(); i++) {
                    num = descContent.charAt(i);
                    if (num >= 0x20 && num < 0x7f) {
                        len++;
                    } else {
                        len += 2;
                    }
                }
                listDescLen = len;
                // Fifty CJK characters make exactly 100 and are accepted; a 51st makes 102 and is
                // trimmed.
                if (len > 100) {
                    if (!isShowDescToast) {
                        ToastUtils.showShort(mActivity, "最多50个字");
                        isShowDescToast = true;
                    }
                    // Deletes the character just before the cursor and pins the recorded length at
                    // 100, so the finish check passes.
                    editable.delete(descSelectionStart - 1, descSelectionEnd);
                    listDescLen = 100;
                    et_productListDesc.setText(editable);
                    // Moves the cursor to the length of the text before deletion, captured in
                    // descContent.
                    et_productListDesc.setSelection(descContent.length());
                } else {
                    isShowDescToast = false;
                }
            }
        }
    }
}
