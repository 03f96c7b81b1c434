/*
 * Shows a centered signup popup with one input field per entry of the given apply list, checks
 * what the user typed, posts it as a form, and on success swaps in a second popup. The form fields
 * and the apply list are paired by index: the finish handler reads field i as the value for entry
 * i's params key. The two static fields hold shared state. Each show method replaces the stored
 * activity, and initPopupWindow replaces the stored popup. The activity is used later by toasts,
 * window dimming and the response callbacks. While any popup is open the whole activity window is
 * dimmed, and each dismiss path sets it back to full opacity.
 */
package cn.com.syrerel.choice.module.interaction;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.ActivityApply;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.EmojiUtils;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名PopupWindow
 *
 */
public class ApplyPopupWindow {

    /**
     * The popup currently on screen. initPopupWindow overwrites it and dismissPopupWindow clears
     * it, so only the most recently shown popup can be closed through this field.
     */
    private static PopupWindow pw_apply;
    /**
     * Set by each show method and read long after it returns, by watchers and network callbacks,
     * so it always points at the last activity that opened a popup.
     */
    private static Activity mActivity;

    public interface OnApplyCallBack{
        void onApplySuccess();
        void onJoinDisable();
    }
    /**
     * Builds one EditText per entry in applyList, in list order, inside llayout_content. applyList
     * must be non-null; an empty list gives a form with no fields that submits only activityID.
     */
    public static void showApplyPopupWindow(Activity activity, final String activityID, final List<ActivityApply.Apply> applyList, final String title, final String message, final OnApplyCallBack onApplyCallBack){
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_apply,null);
        LinearLayout llayout_content = (LinearLayout)view.findViewById(R.id.llayout_content);
        TextView tv_cancle = (TextView)view.findViewById(R.id.tv_cancel);
        TextView tv_finish = (TextView)view.findViewById(R.id.tv_finish);
        final int applyListSize = applyList.size();
        // Same length and order as applyList, which lets the finish handler look up each entry's
        // params by the same index.
        final EditText[] editTexts = new EditText[applyListSize];
        for (int i = 0; i < applyListSize; i++){
            final ActivityApply.Apply apply = applyList.get(i);
            editTexts[i] = new EditText(mActivity);
            editTexts[i].setHint(apply.getName());
            editTexts[i].setBackgroundColor(Color.parseColor("#f8f8f8"));
            editTexts[i].setPadding(DisplayUtils.convertDIP2PX(mActivity, 10),DisplayUtils.convertDIP2PX(mActivity, 10),0,DisplayUtils.convertDIP2PX(mActivity, 10));
            editTexts[i].setTextSize(13);
            editTexts[i].setGravity(Gravity.CENTER_VERTICAL);
            String contentParams = apply.getParams();
            // The params key chooses the keyboard: "phone" gets a phone pad, "age" a numeric pad,
            // and any other key plain text.
            if ("phone".equals(contentParams)){
                editTexts[i].setInputType(InputType.TYPE_CLASS_PHONE);
            }else if("age".equals(contentParams)){
                editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            }else {
                editTexts[i].setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Each field gets its own watcher, limited by that entry's length and named by its
            // name in the limit toast.
            editTexts[i].addTextChangedListener(new ContentTextWathcer(editTexts[i],apply.getLength(),apply.getName()));
            // Fixed size of 255 by 40 dp, converted to pixels for this activity's screen density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.convertDIP2PX(mActivity, 255), DisplayUtils.convertDIP2PX(mActivity, 40));
            params.bottomMargin = DisplayUtils.convertDIP2PX(mActivity, 10);
            params.gravity = Gravity.CENTER;
            llayout_content.addView(editTexts[i], params);
        }

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing alone would leave the activity dimmed, so the alpha is restored
                // first.
                setParentViewAlpha(1F);
                dismissPopupWindow();
            }
        });

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by each entry's params value, so two entries with the same params leave
                // only the later field's text in the body.
                Map<String,String> bodyMap = new HashMap<String,String>();
                for (int i = 0; i < applyListSize; i++){
                    String param = applyList.get(i).getParams();
                    String content;
                    if ("phone".equals(param)){
                        content = editTexts[i].getText().toString().trim();
                    }else {
                        content = editTexts[i].getText().toString().trim();
                    }

                    String name = applyList.get(i).getName();
                    // The first empty field stops the whole submission with a toast, and no
                    // request is sent.
                    if (TextUtils.isEmpty(content)){
                        ToastUtils.showShort(mActivity,"信息填写不完整，提交失败");
                        return;
                    }else if ("phone".equals(param)){
                        // With matches(), this needs a leading 1, exactly one digit 3–8, then
                        // exactly nine digits. For example, "13812345678" passes: 1, 3, then
                        // 812345678.
                        String regExp = "^[1][3-8]\\d{9}";
                        Pattern p = Pattern.compile(regExp);
                        Matcher m = p.matcher(content);
                        if (!m.matches()){
                            ToastUtils.showShort(mActivity,"请输入正确的手机号");
                            return;
                        }
                    }else if ("sex".equals(param)){
                        // Only the exact strings 男 or 女 are accepted, and they are sent as "1" and
                        // "2". For example, typing 女 puts "2" under the "sex" key.
                        if ("男".equals(content) || "女".equals(content)){
                            if ("男".equals(content)){
                                content = String.valueOf(1);
                            }else {
                                content = String.valueOf(2);
                            }
                        }
                        else {
                            ToastUtils.showShort(mActivity,"性别只能为男或者女");
                            return;
                        }
                    }
                    // The empty-string concatenation turns a null params into the key "null"
                    // instead of passing a null key.
                    bodyMap.put(""+param,content);
                }
                // Added after the loop, so it overrides any field whose params is also
                // "activityID".
                bodyMap.put("activityID",activityID);
                submitApplyInfo(bodyMap, title, message, onApplyCallBack);
            }
        });
        initPopupWindow(view);
    }

    /**
     * Sends the collected fields with a Cookie header of the form COMMON_SESSION_ID=sessionId,
     * taken from the logged-in account. The reply decides whether the success popup is shown or
     * the callback is told the activity is full.
     */
    private static void submitApplyInfo(Map<String,String> bodyMap, final String title, final String message, final OnApplyCallBack onApplyCallBack) {
        Map<String,String> headerMap = new HashMap<String,String>();
        headerMap.put("Cookie", Config.COMMON_SESSION_ID +"="+AccountUtils.getLoginAccount().getSessionId());
        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // An empty or null reply returns before dismissing, so the form stays open and the
                // activity stays dimmed.
                if (response == null || TextUtils.isEmpty(response.getResponse())){
                    return;
                }
                setParentViewAlpha(1F);
                dismissPopupWindow();
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    String msg = jsonObject.optString("msg");
                    // optInt gives 0 when "status" is missing, so a reply without it takes the
                    // success branch. Status 1 means the activity is full, and any other value
                    // shows the server's msg.
                    int status = jsonObject.optInt("status");
                    if (status == 0){
                        // The form popup was dismissed just above, so this success popup becomes
                        // the new pw_apply.
                        showApplySuccessPopupWindow(mActivity,title,message);
                        if (onApplyCallBack != null){
                            onApplyCallBack.onApplySuccess();
                        }
                    }else if (status == 1){
                        ToastUtils.showShort(mActivity, "名额已满，去看看其它活动吧");
                        if (onApplyCallBack != null){
                            onApplyCallBack.onJoinDisable();
                        }

                    }else {
                        ToastUtils.showShort(mActivity, msg);
                    }

                } catch (JSONException e) {
                    // By this point the form is already closed, so a malformed body only prints a
                    // stack trace and the user gets no toast.
                    e.printStackTrace();
                }
            }
            @Override
            public void onException(Exception exception) {
                // On a network failure the form is closed and the exception's message is shown as
                // a toast.
                setParentViewAlpha(1F);
                dismissPopupWindow();
                ToastUtils.showShort(mActivity,exception.getMessage());
            }
        };
        // FORCE_NETWORK asks HttpManager for a fresh network request, posting the body map to the
        // collect-information URL.
        HttpManager.getInstance().asyncRequest(Urls.COLLECT_INFORMATION, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST,"",headerMap,bodyMap);
    }

    /**
     * Public so callers can show the confirmation on its own. An empty title keeps whatever text
     * the layout defines, while message is always set.
     */
    public static void showApplySuccessPopupWindow(Activity activity, String title, String message){
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_apply_success,null);
        ImageView iv_close = (ImageView)view.findViewById(R.id.iv_close);
        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_message = (TextView)view.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(title)){
            tv_title.setText(title);
        }
        tv_message.setText(message);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setParentViewAlpha(1F);
                dismissPopupWindow();
            }
        });
        initPopupWindow(view);
    }


    /**
     * Shared by both show methods: it wraps the view, dims the activity to half opacity, and shows
     * the popup centered over the decor view.
     */
    private static void initPopupWindow(View view) {
        pw_apply = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_apply.setTouchable(true);
        // Focusable is needed so the EditTexts inside the popup can take keyboard input.
        pw_apply.setFocusable(true);
        pw_apply.setOutsideTouchable(true);
        // A non-null background drawable, even one with no bitmap, lets outside touches and the
        // back key dismiss the popup.
        pw_apply.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        setParentViewAlpha(0.5F);
        // Touching outside or pressing back dismisses without going through the buttons, so the
        // alpha reset is repeated here.
        pw_apply.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setParentViewAlpha(1F);
                dismissPopupWindow();
            }
        });
        pw_apply.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        pw_apply.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 设置父窗口的透明值
     * @param alpha 取值在0.0f-1.0f之间
     */
    private static void setParentViewAlpha(float alpha){
		// Changing the alpha in the window attributes dims the whole activity window behind the
		// popup; 1F restores it.
		WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
		params.alpha=alpha;
		mActivity.getWindow().setAttributes(params);
	}

    /**
     * 关闭报名窗口
     */
    public static void dismissPopupWindow(){
        // The null and isShowing checks make repeated calls, such as the button handler followed
        // by the dismiss listener, harmless.
        if (pw_apply != null && pw_apply.isShowing()){
            pw_apply.dismiss();
            pw_apply = null;
        }
    }

    /**
     * Blocks emoji with a warning and caps a field's length. Printable ASCII counts as one unit
     * and any other char as two, against a budget of twice the entry's length.
     */
    private static class ContentTextWathcer implements TextWatcher{

        /**
         * These flags keep each warning to one toast per edit; beforeTextChanged clears them on
         * every change.
         */
        private boolean hasShowToast;
        private boolean hasShowEmojiToast;
        private int length;
        private String name;
        private EditText et_content;
        private int selectionStart;
        private int selectionEnd;
        private String content;

        public ContentTextWathcer(EditText et_content,int length,String name) {
            this.length = length;
            this.name=name;
            this.et_content=et_content;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            hasShowEmojiToast = false;
            hasShowToast = false;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Text with emoji only triggers the toast; nothing is removed, and the length check is
            // skipped for that edit.
            if (EmojiUtils.isContainsEmoji(editable)){
                if (!hasShowEmojiToast){
                    ToastUtils.showShort(mActivity, "不支持emoji表情");
                    hasShowEmojiToast = true;
                }
            }else {
                content = editable.toString();

                selectionStart = et_content.getSelectionStart();
                selectionEnd = et_content.getSelectionEnd();
                // printable ASCII counts as one unit, everything else as two
                double len = 0;
                for (int i = 0 ;i < content.length(); i++){
                    int num = content.charAt(i);
                    // Chars 32 to 126 are the printable ASCII range. With length 5 the budget is
                    // 10 units: "abcdefghij" uses 10 and passes, while six Chinese characters use
                    // 12 and are cut.
                    if (num >= 32 && num < 127){
                        len = len + 1;
                    }else {
                        len = len + 2;
                    }

                }
                // Worked case: five Chinese characters make len 10, which fits a length of 5. A
                // sixth brings len to 12, which is over 10, and triggers the trim.
                if (len > length * 2){
                    if (!hasShowToast){
                        ToastUtils.showShort(mActivity, name + "最多"+length+"个字");
                        hasShowToast = true;
                    }
                    // Removes the char just before the cursor. setText then fires the watcher
                    // again, which repeats the check, so an over-long paste is trimmed one char
                    // per pass until it fits.
                    editable.delete(selectionStart - 1, selectionEnd);
                    et_content.setText(editable);
                    et_content.setSelection(content.length());
                }else {
                    hasShowToast = false;
                }
            }

        }
    }

}
