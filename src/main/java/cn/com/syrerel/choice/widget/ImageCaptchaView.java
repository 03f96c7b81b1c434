/*
 * Runs a tap-in-order image captcha: the user taps three of six zones on a server image, and the
 * zones' coordinates are posted back for checking. getCaptcha fetches the captcha page and stores
 * the Set-Cookie segment that contains COOKIE_KEY in cookieHeader, then loads the thumbnail and
 * the main image with that cookie. Loading the main image shows the six zone buttons. Each tap
 * goes through placeNumber, which places or removes numbered badges; filling the third badge slot
 * calls postCoordinate, which sends the coordinates with the same cookie. The result is reported
 * to CaptchaListener, and mHandler then either refreshes the captcha or hides the view.
 */
package cn.com.syrerel.choice.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.http.RequestCallBackHandler;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.utils.DisplayUtils;
import cn.com.syrerel.choice.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 点触式图片验证码
 */
public class ImageCaptchaView extends RelativeLayout {

    private static final String TAG = "ImageCaptchaView";

    /**
     * The Referer is sent only with the captcha page request. The cookie segment found through
     * COOKIE_KEY is replayed under the COOKIE header name for the image loads and for the check.
     */
    private static final String REFERER_HEADER = "Referer";
    private static final String REFERER_VALUE = "http://app.portal.example";
    private static final String COOKIE = "Cookie";
    private static final String COOKIE_KEY = "pointCaptch";

    /**
     * These are mHandler delays: a wrong answer refreshes after ONE_SECOND, while success-hide and
     * the code 2 refresh wait HALF_SECOND.
     */
    private static final int ONE_SECOND = 1000;
    private static final int HALF_SECOND = 500;

    private Context mContext;
    private RelativeLayout mLayout;
    private TextView mTipTv;
    private ImageView mThumbIv;
    private RelativeLayout mCaptchaLayout;
    private ImageView mCaptchaIv;
    private TextView mRefreshIv;
    /**
     * These are the result marks shown after a check; every successful image load and
     * setDefaultImage hides both.
     */
    private ImageView mRightIv;
    private ImageView mWrongIv;

    /**
     * The constructor sets this to true through setToastMode. When it is true, a correct answer
     * hides the whole view and the refresh control stays visible.
     */
    private boolean mToastMode;
    private ImageView mCloseIv;

    /**
     * These are sizes in dp; initValue converts them to pixels for the on-screen image.
     */
    private static final int IMAGE_WIDTH = 212;
    private static final int IMAGE_HEIGHT = 138;

    // 数字图标及验证码图片的像素尺寸，在 initValue 中按 dip 换算
    private static int NUMBER_WIDTH;
    /**
     * These fields are static, so each new instance overwrites them using the display metrics of
     * its own context.
     */
    private static int CAPTCHA_WIDTH;
    private static int CAPTCHA_HEIGHT;

    /**
     * Holds six (x, y) pairs, one per zone in button order, read at pos*2 and pos*2+1 and posted
     * as-is. For example, zone 4 gives (115, 111).
     */
    private List<Integer> mCoordinate;
    /**
     * Holds the pixel centres of the same six zones on the displayed image: columns at 1/6, 1/2
     * and 5/6 of the width, rows at 1/4 and 3/4 of the height.
     */
    private List<Integer> mNumberCoordinate;

    /**
     * The order of these ids defines the zone index 0..5 that buttonsListener derives through
     * mViews.indexOf. It must match the order of both coordinate lists.
     */
    private List<Integer> mViewIds = Arrays.asList(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6);
    private List<View> mViews = new ArrayList<View>();
    /**
     * mNumberTvs holds the badges "1", "2" and "3". mNumberPos.get(i) is the zone that badge i
     * sits on, or -1 when that slot is empty.
     */
    private List<TextView> mNumberTvs = new ArrayList<TextView>();
    private List<Integer> mNumberPos = new ArrayList<Integer>();
    /**
     * Holds at most one entry, COOKIE, which getCaptcha fills. It goes out as request headers for
     * the images and the check, and its value is handed to the listener on success.
     */
    private Map<String, String> cookieHeader = new HashMap<String, String>();
    private CaptchaListener mCaptchaListener;

    // 防止重复或太过频繁点击刷新
    private boolean canClick = true;
    /**
     * Both spellings are tried because the header map lookup may be case-sensitive.
     */
    private static final String SET_COOKIE_1 = "Set-Cookie";
    private static final String SET_COOKIE_2 = "set-cookie";
    /**
     * These are message codes for mHandler; CHECK_RIGHT_WHAT is derived from REFRESH_WHAT so the
     * two can never be equal.
     */
    private static final int REFRESH_WHAT = 17;
    private static final int CHECK_RIGHT_WHAT = REFRESH_WHAT + 1;

    /**
     * Passing null is allowed, because every call site checks for null before notifying.
     */
    public void setCaptchaListener(CaptchaListener listener) {
        mCaptchaListener = listener;
    }

    /**
     * onCheck(true, cookie) fires on code 0. onCheck(false, null) fires on any other code except
     * 2, on a parse error, or on request failure. Code 2 and non-200 replies do not notify.
     * onClose fires when the user taps the backdrop or the close button.
     */
    public interface CaptchaListener {
        void onCheck(boolean isRight, String onRightCookie);
        void onClose();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. REFRESH_WHAT
     * reloads the captcha, and CHECK_RIGHT_WHAT hides the view only in toast mode.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_WHAT) {
                getCaptcha();
            } else if (msg.what == CHECK_RIGHT_WHAT) {
                if (mToastMode) {
                    setVisibility(GONE);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };


    public ImageCaptchaView(Context context) {
        this(context, null);
    }

    public ImageCaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order is required. initValue sizes NUMBER_WIDTH before the badges are created, and
     * initView must find mCaptchaLayout before setClickAndNumberView adds the badges.
     * resetToDefault needs the three badges to exist.
     */
    public ImageCaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        initValue();
        initView(context);
        setClickAndNumberView();
        resetToDefault();
        setToastMode();
    }

    /**
     * Converts dp to px. At density 2, CAPTCHA_WIDTH is 424, CAPTCHA_HEIGHT is 276 and
     * NUMBER_WIDTH is 52, so zone 0's centre is (424/6, 276/4) = (70, 69) with integer division.
     */
    private void initValue() {
        NUMBER_WIDTH = DisplayUtils.convertDIP2PX(getContext(), 26);
        // 212 × 138
        CAPTCHA_WIDTH = DisplayUtils.convertDIP2PX(getContext(), IMAGE_WIDTH);
        CAPTCHA_HEIGHT = DisplayUtils.convertDIP2PX(getContext(), IMAGE_HEIGHT);

        mCoordinate = Arrays.asList(38, 37, 115, 37, 192, 37, 38, 111, 115, 111, 192, 111);
        mNumberCoordinate = Arrays.asList(CAPTCHA_WIDTH / 6, CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH / 2,
                CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH * 5 / 6, CAPTCHA_HEIGHT / 4, CAPTCHA_WIDTH / 6,
                CAPTCHA_HEIGHT * 3 / 4, CAPTCHA_WIDTH / 2, CAPTCHA_HEIGHT * 3 / 4, CAPTCHA_WIDTH * 5 / 6,
                CAPTCHA_HEIGHT * 3 / 4);
    }

    /**
     * The layout is inflated into this view itself. The card (mLayout) and the outer backdrop
     * (this) then get separate click listeners.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.captcha_layout, this);

        mLayout = (RelativeLayout) findViewById(R.id.captcha_layout);
        mTipTv = (TextView) findViewById(R.id.tv_tip);
        mThumbIv = (ImageView) findViewById(R.id.iv_thumb);
        mCaptchaLayout = (RelativeLayout) findViewById(R.id.captcha_rl);
        mCaptchaIv = (ImageView) findViewById(R.id.iv_captcha);
        mRightIv = (ImageView) findViewById(R.id.check_right);
        mWrongIv = (ImageView) findViewById(R.id.check_wrong);

        mRefreshIv = (TextView) findViewById(R.id.tv_refresh);
        mRefreshIv.setOnClickListener(refreshListener);

        // Making the card clickable consumes taps inside it, so only taps on the backdrop reach
        // the close listener below.
        mLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // 点击遮罩区域关闭验证码
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                if(mCaptchaListener != null) {
                    mCaptchaListener.onClose();
                }
            }
        });
    }

    private void resetToDefault() {
        resetPos();
        setDefaultImage();
    }

    /**
     * Always leaves exactly three -1 slots and hides the three badges. It fails if mNumberTvs has
     * fewer than three entries.
     */
    private void resetPos() {
        mNumberPos.clear();
        for (int i = 0; i < 3; i++) {
            mNumberTvs.get(i).setVisibility(View.GONE);
            mNumberPos.add(-1);
        }
    }

    /**
     * The buttons start hidden and appear only after the main image loads. RelativeLayout converts
     * the FrameLayout params when each badge is added, which is what lets placeNumber cast them to
     * RelativeLayout.LayoutParams.
     */
    private void setClickAndNumberView() {
        // click buttons
        for (int viewId : mViewIds) {
            View view = findViewById(viewId);
            view.setOnClickListener(buttonsListener);
            view.setVisibility(View.GONE);
            mViews.add(view);
        }

        // number textview
        for (int i = 0; i < 3; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(String.valueOf(i + 1));
            textView.setTextColor(Color.rgb(0, 0, 0));
            textView.setBackgroundResource(R.drawable.shape_oval_bg);
            textView.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(NUMBER_WIDTH, NUMBER_WIDTH);
            textView.setVisibility(INVISIBLE);
            mCaptchaLayout.addView(textView, params);
            mNumberTvs.add(textView);
        }
    }

    /**
     * 放置的数字位置
     *
     * @param clickPos
     */
    private void placeNumber(int clickPos) {

        Log.d(TAG, ">>>" + "clickPos:" + clickPos);

        int tvIndex = mNumberPos.indexOf(clickPos);

        Log.d(TAG, ">>>" + "tvIndex:" + tvIndex);

        // A -1 means this zone has no badge yet, so the code looks for the lowest empty slot.
        if (tvIndex == -1) {
            for (int i = 0; i < 3; i++) {
                if (mNumberPos.get(i) == -1) {
                    tvIndex = i;

                    Log.d(TAG, ">>>" + "set tvIndex:" + tvIndex);

                    break;
                }
            }
            // All three slots are taken, so the tap is ignored.
            if (tvIndex == -1) {
                return;
            }

            Log.d(TAG, ">>>" + "set mNumberPos tvIndex:" + tvIndex + " clickPos:" + clickPos);

            mNumberPos.set(tvIndex, clickPos);
            TextView textView = mNumberTvs.get(tvIndex);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // 数字显示在热区中间
            params.leftMargin = mNumberCoordinate.get(clickPos * 2) - NUMBER_WIDTH / 2;
            params.topMargin = mNumberCoordinate.get(clickPos * 2 + 1) - NUMBER_WIDTH / 2;
            textView.setLayoutParams(params);
            textView.setVisibility(VISIBLE);

            // 点击第三次
            if (tvIndex == 2) {
                postCoordinate();
            }

        } else {
            // The zone already has a badge, so the tap removes it and leaves a gap that the next
            // tap fills first.
            mNumberPos.set(tvIndex, -1);
            TextView textView = mNumberTvs.get(tvIndex);
            textView.setVisibility(GONE);
        }
    }

    /**
     * Dims the backdrop, fixes the card width at 262dp, and adds a 32dp close button. Negative
     * margins of half that size pull the button half outside the card's top-right corner.
     */
    public void setToastMode() {
        mToastMode = true;

        setBackgroundResource(R.color.color_c8494949);
        mLayout.setBackgroundResource(R.color.white);

        int width = DisplayUtils.convertDIP2PX(getContext(), 32);
        int margin = width / 2;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
        params.width = DisplayUtils.convertDIP2PX(getContext(), 262);
        mLayout.setLayoutParams(params);

        mTipTv.setText("请从下图\n依次点击");

        mCloseIv = new ImageView(getContext());
        params = new LayoutParams(width, width);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.captcha_layout);
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.captcha_layout);
        params.topMargin = -margin;
        params.rightMargin = -margin;
        mCloseIv.setImageResource(R.drawable.captcha_close);
        mCloseIv.setOnClickListener(closeListener);
        addView(mCloseIv, params);
    }

    /**
     * canClick drops calls while a fetch is in flight; it turns true again on both response and
     * failure. The state is reset before the request, so the buttons stay hidden until the new
     * main image arrives.
     */
    public void getCaptcha() {

        if (!canClick) {
            return;
        }

        canClick = false;

        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // 恢复默认状态
        resetToDefault();

        final String url = Urls.CAPTCHA_URL;
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put(REFERER_HEADER, REFERER_VALUE);

        HttpManager.getInstance().asyncRequest(url, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object result, HttpManager.PCResponse response) {
                canClick = true;
                if (response.getCode() == 200) {
                    Map<String, List<String>> headers = response.getHeaders();
                    // Header names are tried in both cases; an empty list under the second
                    // spelling simply leaves the loop below with nothing to do.
                    List<String> setcookies = headers.get(SET_COOKIE_1);
                    if (setcookies == null || setcookies.isEmpty()) {
                        setcookies = headers.get(SET_COOKIE_2);
                    }
                    // No cookie header was found, so the default images stay and no image request
                    // is made.
                    if (setcookies == null) {
                        Toast toast = Toast.makeText(getContext(), "刷新失败，请稍后再尝试", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                    // Takes the first Set-Cookie that contains COOKIE_KEY, splits it on ';', and
                    // stores the first segment containing the key. For example, "<key>=v; Path=/"
                    // stores "<key>=v".
                    for (String cookie : setcookies) {
                        if (cookie.indexOf(COOKIE_KEY) != -1) {
                            String[] strings = cookie.split(";");
                            for (String s : strings) {
                                if (s.indexOf(COOKIE_KEY) != -1) {
                                    cookieHeader.put(COOKIE, s);
                                    long current = System.currentTimeMillis();
                                    String thumbUrl = Urls.CAPTCHA_THUMB;
                                    // Both URLs share one timestamp, so the address changes on
                                    // every refresh while the pair stays matched.
                                    thumbUrl = thumbUrl.concat("?stamp=" + current + "&nohttps=1");
                                    String imgUrl = Urls.CAPTCHA_IMG;
                                    imgUrl = imgUrl.concat("?stamp=" + current + "&nohttps=1");
                                    loadImageWithCookie(thumbUrl, mThumbIv);
                                    loadImageWithCookie(imgUrl, mCaptchaIv);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Exception error) {
                // Restores the default images, which also hides the buttons, and allows another
                // refresh.
                setDefaultImage();
                canClick = true;
                Toast toast = Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, url, headParams, null);
    }

    /**
     * Sends cookieHeader so the image matches the fetched captcha. The two loads run
     * independently, and only the main image reveals the buttons. A failure of either load resets
     * both images to the default. decodeByteArray returns null for undecodable bytes, which clears
     * the image.
     */
    private void loadImageWithCookie(String url, final ImageView imageView) {
        HttpManager.getInstance().asyncRequestForBytes(url, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object result, HttpManager.PCResponse response) {
                if (response.getCode() == 200) {
                    byte[] b = response.getBytes();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(VISIBLE);
                    mRightIv.setVisibility(GONE);
                    mWrongIv.setVisibility(GONE);
                    if (imageView == mCaptchaIv) {
                        hideButtons(false);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Exception error) {
                setDefaultImage();
            }
        }, HttpManager.RequestMode.GET, url, cookieHeader, null);
    }

    /**
     * Returns the widget to its idle look: placeholder images, no badges, no buttons and no result
     * mark. mNumberPos is left untouched.
     */
    private void setDefaultImage() {
        mThumbIv.setImageResource(R.mipmap.defalt_218x140);
        mCaptchaIv.setImageResource(R.mipmap.defalt_218x140);
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(GONE);
    }

    /**
     * Outside toast mode the refresh control is hidden after success; in toast mode the view
     * itself is hidden later by mHandler.
     */
    private void setRightVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(VISIBLE);
        mWrongIv.setVisibility(GONE);

        if (!mToastMode) {
            mRefreshIv.setVisibility(INVISIBLE);
        }
    }

    private void setWrongVisible() {
        hideNumbers();
        hideButtons(true);
        mRightIv.setVisibility(GONE);
        mWrongIv.setVisibility(VISIBLE);
    }

    private void hideNumbers() {
        for (TextView textView : mNumberTvs) {
            textView.setVisibility(GONE);
        }
    }

    private void hideButtons(boolean isHide) {
        for (View v : mViews) {
            v.setVisibility(isHide ? GONE : VISIBLE);
        }
    }

    /**
     * Posts the three zones in slot order as "x1,y1,x2,y2,x3,y3". Slots [4,0,2] give
     * "115,111,38,37,192,37". Every slot is non-negative here because this method is called only
     * once slot 2 is filled.
     */
    private void postCoordinate() {

        // With no network the badges and slots are cleared, but the buttons stay visible so the
        // user can tap again.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastUtils.show(getContext(), "网络异常", Toast.LENGTH_SHORT);
            resetPos();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        StringBuilder temp = new StringBuilder();
        for (int pos : mNumberPos) {
            int coordinate = mCoordinate.get(pos * 2);
            temp.append(coordinate + ",");
            coordinate = mCoordinate.get(pos * 2 + 1);
            temp.append(coordinate + ",");
        }
        // Removes the trailing comma left by the loop.
        temp.deleteCharAt(temp.length() - 1);

        params.put("captcha_point", temp.toString());

        HttpManager.getInstance().asyncRequest(Urls.CAPTCHA_CHECK, new RequestCallBackHandler() {
            @Override
            public Object doInBackground(HttpManager.PCResponse response) {
                return null;
            }

            @Override
            public void onResponse(Object result, HttpManager.PCResponse response) {
                // Code 0 means correct: the listener gets the cookie, and the view hides after
                // HALF_SECOND in toast mode. Code 2 shows the server's message and refreshes
                // without notifying. Any other code shows the wrong mark, notifies false and
                // refreshes after ONE_SECOND. A parse exception only notifies false.
                if (response.getCode() == 200) {
                    try {
                        String s = response.getResponse();
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        if (code == 0) {
                            setRightVisible();
                            if (mCaptchaListener != null) {
                                mCaptchaListener.onCheck(true, cookieHeader.get(COOKIE));
                            }
                            mHandler.sendEmptyMessageDelayed(CHECK_RIGHT_WHAT, HALF_SECOND);
                        } else if (code == 2) {
                            ToastUtils.showShort(getContext(), jsonObject.optString("message"));
                            mHandler.sendEmptyMessageDelayed(REFRESH_WHAT, HALF_SECOND);
                        } else {
                            setWrongVisible();
                            if (mCaptchaListener != null) {
                                mCaptchaListener.onCheck(false, null);
                            }
                            mHandler.sendEmptyMessageDelayed(REFRESH_WHAT, ONE_SECOND);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mCaptchaListener != null) {
                            mCaptchaListener.onCheck(false, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, Exception error) {
                if (mCaptchaListener != null) {
                    mCaptchaListener.onCheck(false, null);
                }
            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, null, cookieHeader, params);
    }

    /**
     * Removing any pending REFRESH_WHAT stops a scheduled auto-refresh from firing after this
     * manual one. getCaptcha's canClick still drops the tap while a fetch is running.
     */
    private OnClickListener refreshListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                mHandler.removeMessages(REFRESH_WHAT);
                getCaptcha();
            } else {
                ToastUtils.showShort(mContext, "网络异常");
            }
        }
    };

    /**
     * The tapped view's index in mViews is its zone number 0..5, which matches the coordinate
     * lists.
     */
    private OnClickListener buttonsListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager inputManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            int clickPos = mViews.indexOf(v);
            placeNumber(clickPos);
        }
    };

    /**
     * Does the same as a tap on the backdrop: it hides the view and reports onClose.
     */
    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setVisibility(GONE);
            if(mCaptchaListener != null) {
                mCaptchaListener.onClose();
            }
        }
    };
}
