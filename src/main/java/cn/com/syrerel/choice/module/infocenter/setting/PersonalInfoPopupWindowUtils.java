/*
 * Builds and shows bottom-anchored popup windows for editing profile fields: a three-wheel
 * birthday picker, a province/city picker, a gender chooser and an avatar-source menu. Everything
 * is static, so all popups share one Activity in mActivity, one PopupWindow in pw_picker and, for
 * the birthday picker, the wheels, label lists and dateTime. Each show method overwrites mActivity
 * and assigns a new pw_picker before showing it. Choices reach the caller through CallBack.btnOk
 * as a string, while the avatar menu starts camera or gallery activities instead. Showing dims the
 * activity window to alpha 0.5, and dismissPopupWindow restores 1.0 and clears pw_picker.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.widget.cropphoto.CameraUtils;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;
import cn.com.syrerel.choice.widget.weelview.ArrayWheelAdapter;
import cn.com.syrerel.choice.widget.weelview.OnWheelChangedListener;
import cn.com.syrerel.choice.widget.weelview.OnWheelScrollListener;
import cn.com.syrerel.choice.widget.weelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Static-only helper; there is no per-instance state, so calls from different activities share the
 * fields below.
 */
public class PersonalInfoPopupWindowUtils {

    private static Context mContext;
    /**
     * Popup currently tracked for dismissal; set by showBirthdayPopupWindow and initPopupWindow,
     * reset to null by dismissPopupWindow only while it is showing.
     */
    public static PopupWindow pw_picker;
    private static WheelView wv_year;
    private static WheelView wv_month;
    private static WheelView wv_day;
    private static ImageView iv_cancel;
    private static ImageView iv_ok;
    /**
     * Last date built by getDateTime as yyyy-MM-dd, read by the OK handler and by the scroll
     * listener's check against today.
     */
    private static String dateTime;

    /**
     * Wheel labels carry a 年/月/日 suffix, and a wheel item index equals its list index, so year
     * item i is year 1900 + i, month item i is month i + 1 and day item i is day i + 1.
     */
    private static List<String> yearList;
    private static List<String> monthList;
    private static List<String> dayList;

    /**
     * currentMonth is zero-based like Calendar.MONTH and so matches the month wheel index
     * directly; currentDay is the 1-based day of month, so calculateDate subtracts 1.
     */
    private static int currentMonth;
    private static int currentDay;
    private static Activity mActivity;

    private static final int PERMISSION_REQUEST_CODE_FOR_CAMERA = 1;

    /**
     * 显示选择生日的popupwindow
     *
     * @param activity
     * @param currentTime        当前显示的时间
     * @param isClickOutsideDiss 是否可以点击外部关闭popupwindow
     * @param callBack           popupwindow中按钮点击后的回调
     */
    public static void showBirthdayPopupWindow(final Activity activity, String currentTime, boolean isClickOutsideDiss,
                                               final CallBack callBack) {
        // The wheels go into static fields because initWeelViewData, initDay, getDateTime and the
        // shared scroll listener all read them after this method returns.
        mActivity = activity;
        View view = View.inflate(mActivity, R.layout.pw_datepicker, null);
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);

        iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
        iv_ok = (ImageView) view.findViewById(R.id.iv_ok);
        // OK rebuilds dateTime from the wheels and compares it with today at day precision; a
        // later date shows a toast and keeps the popup open, while today or any earlier day is
        // passed to btnOk before dismissal.
        iv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getDateTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date endTime = null, beginTime = null;
                try {
                    endTime = sdf.parse(dateTime);
                    beginTime = sdf.parse(getCurrentDate());

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both values come from yyyy-MM-dd strings parsed at midnight, so the difference
                // is positive only for a day after today, and choosing today itself is accepted.
                if (endTime.getTime() - beginTime.getTime() > 0) {
                    Toast.makeText(mActivity, "生日必须在今天之前哦", Toast.LENGTH_SHORT).show();
                } else {
                    callBack.btnOk(dateTime);
                    dismissPopupWindow();
                }
            }
        });
        // Cancel reports to the callback first, then dismisses and restores the window alpha.
        iv_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callBack.btnCancel();
                dismissPopupWindow();
            }
        });
        // Runs after the wheels are looked up and before the popup is shown, so the initial
        // selection is already in place when it appears.
        initWeelViewData(currentTime);
        // Same window setup as initPopupWindow: full width, height of the content, focusable, with
        // outside touches delivered.
        pw_picker = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_picker.setTouchable(true);
        pw_picker.setOutsideTouchable(true);
        pw_picker.setFocusable(true);

        // Only with isClickOutsideDiss does the popup get a background and a dismiss listener that
        // puts the window alpha back to 1.0.
        if (isClickOutsideDiss) {
            // 如果需要监听popupwindow点击外部时的事件,必须给popupwindow设置背景颜色
            pw_picker.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
            // By the time onDismiss runs the popup is no longer showing, so the dismissPopupWindow
            // call here does nothing and the alpha reset above is what undims the window.
            pw_picker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                    setParentViewAlpha(1.0f);
                    dismissPopupWindow();
                }
            });
        }

        pw_picker.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        // 使背景变暗
        setParentViewAlpha(0.5f);
        // Anchored to the decor view with zero offsets, so the popup sits at the bottom edge of
        // the activity window.
        pw_picker.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 初始化弹出窗口中的日期控件数据
     *
     * @param currentTime
     */
    private static void initWeelViewData(String currentTime) {
        /*获取当前年月日*/
        Calendar instance = Calendar.getInstance();
        // The year list runs from 1900 up to and including the current year, so its last item is
        // always this year; calculateDate relies on that to snap back to today.
        int year = instance.get(Calendar.YEAR);
        // 添加年份
        yearList = new ArrayList<String>();
        for (int i = 1900; i <= year; i++) {
            yearList.add(i + "年");
        }
        String[] years = new String[yearList.size()];
        wv_year.setAdapter(new ArrayWheelAdapter<>(yearList.toArray(years), 5));
        wv_year.addScrollingListener(onScrollListener);

        // 添加月份
        monthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            monthList.add(i + "月");
        }
        String[] month = new String[monthList.size()];
        wv_month.setAdapter(new ArrayWheelAdapter<>(monthList.toArray(month), 5));
        // Month and day wheels wrap around when scrolled; the year wheel does not.
        wv_month.setCyclic(true);//显示循环滚动
        wv_month.addScrollingListener(onScrollListener);

        /*获取当前年月日*/
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Cached for calculateDate's reset to today; the two values come from separate Calendar
        // instances.
        currentDay = Calendar.getInstance().get(Calendar.DATE);

        // 添加日期
        initDay(year, currentMonth + 1);
        // Until a selection is made, the day wheel holds as many days as the current month.
        wv_day.setCyclic(true);
        wv_day.addScrollingListener(onScrollListener);

        // 设置初始选中的日期
        if (!TextUtils.isEmpty(currentTime)) {
            // currentTime must be yyyy-MM-dd with at least three dash-separated parts; a year
            // outside 1900 to the current year makes getYearFromTime return -1.
            String[] birthday = currentTime.split("-");
            //设置Year
            int yearIndex = getYearFromTime(birthday);
            wv_year.setCurrentItem(yearIndex);
            //设置month
            int monthIndex = getMonthFromTime(birthday);
            wv_month.setCurrentItem(monthIndex);
            //设置day
            initDay(wv_year.getCurrentItem() + 1900, wv_month.getCurrentItem() + 1);
            int dayIndex = getDayFromTime(birthday);
            wv_day.setCurrentItem(dayIndex);
        } else {
            /*初始化默认日期*/
            String[] birthday = "1990-01-01".split("-");
            //设置Year
            int yearIndex = getYearFromTime(birthday);
            // The default goes through the same lookups; the day list is left at the current
            // month's length, which still contains the default's first day.
            wv_year.setCurrentItem(yearIndex);
            //设置month
            int monthIndex = getMonthFromTime(birthday);
            wv_month.setCurrentItem(monthIndex);
            //设置day
            int dayIndex = getDayFromTime(birthday);
            wv_day.setCurrentItem(dayIndex);
        }
    }

    //从指定时间获取到当前是第几年
    private static int getYearFromTime(String[] birthday) {
        // Returns -1 when the year label is not in the list.
        return yearList.indexOf(birthday[0] + "年");
    }

    //从指定时间获取到当前是第几月
    private static int getMonthFromTime(String[] birthday) {
        int monthIndex;
        // A single leading zero is stripped by testing the first character, so "03" looks up "3月"
        // and gives index 2, while "11" keeps both digits and gives index 10; a non-digit first
        // character throws NumberFormatException.
        String month = birthday[1].substring(0, 1);
        if (Integer.parseInt(month) == 0) {
            month = birthday[1].substring(1);
            monthIndex = monthList.indexOf(month + "月");
        } else {
            monthIndex = monthList.indexOf(birthday[1] + "月");
        }
        return monthIndex;
    }

    //从指定时间获取到当前是几日
    private static int getDayFromTime(String[] birthday) {
        int day;
        // Same zero-stripping as the month lookup: "05" finds "5日" at index 4, and "25" finds
        // "25日" at index 24.
        String date = birthday[2].substring(0, 1);
        if (Integer.parseInt(date) == 0) {
            date = birthday[2].substring(1);
            day = dayList.indexOf(date + "日");
        } else {
            day = dayList.indexOf(birthday[2] + "日");
        }

        return day;
    }

    /**
     * 根据滚轮当前选中项生成日期字符串
     */
    private static void getDateTime() {
        // initDay runs before the day wheel is read, so its item is already clamped to the
        // selected month; a day wheel on the 31st with month 4 chosen drops to item 29, which
        // yields day 30.
        int year_num = wv_year.getCurrentItem() + 1900;
        int month_num = wv_month.getCurrentItem() + 1;
        initDay(year_num, month_num);
        // Month and day below 10 get a leading zero, so month item 2 becomes "03" and month item
        // 10 becomes "11", matching the yyyy-MM-dd pattern parsed elsewhere.
        dateTime = (wv_year.getCurrentItem() + 1900) + "-"
                + (((wv_month.getCurrentItem() + 1) < 10) ? ("0" + (wv_month.getCurrentItem() + 1)) : (wv_month.getCurrentItem() + 1)) + "-"
                + (((wv_day.getCurrentItem() + 1) < 10) ? ("0" + (wv_day.getCurrentItem() + 1)) : (wv_day.getCurrentItem() + 1));
    }

    /**
     * 初始化日期类
     *
     * @param year  被选中的年份
     * @param month 被选中的月份
     */
    private static void initDay(int year, int month) {
        // A fresh list and adapter are created on every call, so the day wheel always shows
        // exactly the selected month's length.
        int day_num = getDay(year, month);
        dayList = new ArrayList<String>();
        dayList.clear();
        for (int i = 1; i <= day_num; i++) {
            dayList.add(i + "日");
        }
        String[] days = new String[dayList.size()];
        wv_day.setAdapter(new ArrayWheelAdapter<>(dayList.toArray(days), 5));
        // 防止日期超出范围
        if (day_num == 29) {
            // For a 29-day February, an item of 29 or more (a 30th or 31st) moves to item 28, the
            // 29th.
            int tempDay = wv_day.getCurrentItem();
            if (tempDay >= 29) {
                wv_day.setCurrentItem(28);
            }
        } else if (wv_day.getCurrentItem() >= day_num) {
            // For other lengths, an item past the end moves to the last day; with 30 days, item 30
            // (the 31st) becomes item 29, the 30th.
            wv_day.setCurrentItem(day_num - 1);
        }
    }

    // 获取每个月的天数
    private static int getDay(int year, int month) {
        int day_num = 30;
        boolean flag = false;
        // February gets 29 days in Gregorian leap years: divisible by 4, except centuries not
        // divisible by 400. For example, 2024 gives 29 and 2023 gives 28. Every other month takes
        // its fixed length from the switch below.
        switch (year % 4) {
            case 0:
                flag = year % 100 != 0 || year % 400 == 0;
                break;
            default:
                flag = false;
                break;
        }
        // month is 1-based here, as passed by initDay's callers.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day_num = 31;
                break;
            case 2:
                day_num = flag ? 29 : 28;
                break;
            // Months 4, 6, 9 and 11, and any value outside 1 to 12, get 30 days.
            default:
                day_num = 30;
                break;
        }
        return day_num;
    }

    /*popupwindow中的滚轮滚动监听*/
    private static OnWheelScrollListener onScrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Fires after any of the three wheels stops; getDateTime also resizes the day list to
            // the new year and month before the date is checked.
            getDateTime();
            calculateDate(dateTime);
        }

    };

    /**
     * When the selected day is after today, a toast is shown and the wheels are set to today: the
     * last year item, currentMonth and currentDay - 1.
     */
    private static void calculateDate(String birthday) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date beginTime = null, endTime = null;
        try {
            beginTime = sdf.parse(getCurrentDate());
            endTime = sdf.parse(birthday);
            if (endTime.getTime() - beginTime.getTime() > 0) {
                Toast.makeText(mActivity, "生日必须在今天之前哦", Toast.LENGTH_SHORT).show();
                wv_year.setCurrentItem(yearList.size() - 1);
                wv_month.setCurrentItem(currentMonth);
                wv_day.setCurrentItem(currentDay - 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /* 得到当前的日期 */
    public static String getCurrentDate() {
        // Formatted in the device's default time zone; callers parse the result back to get
        // midnight today, which is what gives day-precision comparisons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * PopupWindow中的监听器
     */
    private static OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // One listener serves all three buttons of the avatar menu and dispatches on the
            // clicked view id.
            switch (v.getId()) {
                case R.id.tv_takePhoto: {
                    PackageManager pm = mActivity.getPackageManager();  //获得PackageManager对象
                    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    // WRITE_EXTERNAL_STORAGE and CAMERA are both checked against the fixed
                    // package name. Request code 131 (camera plus storage) and result code 100
                    // must match the activity's permission and result handlers. The popup closes
                    // whether or not the camera starts.
                    boolean permissionResult = pm.checkPermission(permission, "cn.com.syrerel.choice") == PackageManager.PERMISSION_GRANTED
                            && pm.checkPermission("android.permission.CAMERA", "cn.com.syrerel.choice") == PackageManager.PERMISSION_GRANTED;
                    if (permissionResult) {
                        // The camera writes its photo to a file named from Env.userAvatar and
                        // "original_avatar"; the activity gets the outcome under
                        // PHTOTO_REQUEST_TAKEPHOTO.
                        Uri mCameraTempFileUri = CropPhotoUtils.getOutputMediaFileUri(Env.userAvatar, "original_avatar");
                        CameraUtils.startCamera(mActivity, CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO, mCameraTempFileUri);
                    } else {
                        // This branch only asks for the permissions; nothing here starts the
                        // camera after the user grants them.
                        ActivityCompat.requestPermissions(mActivity, new String[]{
                                        "android.permission.CAMERA",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"},
                                131);
                    }

                    dismissPopupWindow();

                    break;
                }
                case R.id.tv_cancel:
                    dismissPopupWindow();
                    break;
                case R.id.tv_fromSystemAlbum: {
                    PackageManager pm = mActivity.getPackageManager();  //获得PackageManager对象
                    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    // The gallery path checks only storage permission, not camera.
                    boolean permissionResult = pm.checkPermission(permission, "cn.com.syrerel.choice") == PackageManager.PERMISSION_GRANTED;

                    if (permissionResult) {
                        CameraUtils.getLocalImage(mActivity,
                                CropPhotoUtils.PHOTO_REQUEST_GALLERY);
                    } else {
                        // A request code distinct from the camera's 131 lets the activity tell the
                        // two permission results apart.
                        ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},  //第二参数是需要申请的权限
                                132);       //权限请求码
                    }
                    dismissPopupWindow();
                    break;
                }
            }

        }
    };
    /**
     * 选择头像的popupwindow
     *
     * @param activity
     */
    public static void showChangeAvatarPopupWindow(Activity activity) {
        // The avatar menu takes no callback; its outcome arrives through the activity's result and
        // permission handlers.
        mActivity = activity;
        View pw_ChangeAvatar = LayoutInflater.from(mActivity).inflate(R.layout.pw_change_avatar, null);
        TextView tv_takePhoto = (TextView) pw_ChangeAvatar.findViewById(R.id.tv_takePhoto);
        TextView tv_fromSystemAlbum = (TextView) pw_ChangeAvatar.findViewById(R.id.tv_fromSystemAlbum);
        TextView tv_cancel = (TextView) pw_ChangeAvatar.findViewById(R.id.tv_cancel);
        tv_takePhoto.setOnClickListener(listener);
        tv_fromSystemAlbum.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
        // The avatar menu can always be closed by touching outside it.
        initPopupWindow(true, pw_ChangeAvatar);
    }

    /**
     * 显示定位的PopupWindow
     */
    public static void showLocationPopupWindow(final Activity activity, final String[] provines,
                                               final List<String[]> cityList, String currentLocation, boolean isClickOutsideDiss,
                                               final CallBack callBack) {
        mActivity = activity;
        View view = View.inflate(activity, R.layout.pw_locationpicker, null);

        final WheelView wv_province = (WheelView) view.findViewById(R.id.wv_provine);
        final WheelView wv_city = (WheelView) view.findViewById(R.id.wv_city);
        ImageView iv_cancle = (ImageView) view.findViewById(R.id.iv_cancle);
        ImageView iv_ok = (ImageView) view.findViewById(R.id.iv_ok);

        // The province wheel wraps around; the city wheel does not.
        wv_province.setVisibleItems(5);
        wv_province.setCyclic(true);
        wv_province.setAdapter(new ArrayWheelAdapter<>(provines, 5));

        wv_city.setVisibleItems(5);
        wv_city.setCyclic(false);
        // cityList runs parallel to provines, entry i holding province i's cities; the city wheel
        // starts with entry 0, so cityList must not be empty.
        wv_city.setAdapter(new ArrayWheelAdapter<>(cityList.get(0), 5));

        // 设置初始位置
        if (!TextUtils.isEmpty(currentLocation)) {
            // A comma means a province,city pair, the same format the OK button produces.
            if (currentLocation.indexOf(",") != -1) {
                String[] str = currentLocation.split(",");
                if (provines != null && provines.length > 0 && cityList != null && cityList.size() > 0) {

                    // 获取到当前初始地址所在省份的位置
                    int provinePosition = 0;
                    // An unmatched province name leaves position 0.
                    for (int i = 0; i < provines.length; i++) {
                        if (str[0].equals(provines[i])) {
                            provinePosition = i;
                            break;
                        }
                    }
                    wv_province.setCurrentItem(provinePosition);

                    // 获取到当前初始地址所在城市的位置
                    String[] cities = cityList.get(provinePosition);
                    int cityPosition = 0;
                    if (cities != null && cities.length > 0) {
                        for (int i = 0; i < cities.length; i++) {
                            if (str[1].equals(cities[i])) {
                                cityPosition = i;
                                break;
                            }
                        }
                        // The city adapter is replaced because the wheel was first filled with
                        // province 0's cities; an unmatched city leaves position 0.
                        wv_city.setAdapter(new ArrayWheelAdapter<>(cities, 5));
                        wv_city.setCurrentItem(cityPosition);
                    }
                }
            } else {
                // A location without a comma is taken as a province name only, and the city wheel
                // is put on its first item.
                if (provines != null && provines.length > 0) {

                    // 获取到当前初始地址所在省份的位置
                    int provinePosition = 0;
                    for (int i = 0; i < provines.length; i++) {
                        if (currentLocation.equals(provines[i])) {
                            provinePosition = i;
                            break;
                        }
                    }
                    wv_province.setCurrentItem(provinePosition);
                    wv_city.setCurrentItem(0);
                }
            }
        }

        // 添加省份滚动的监听事件
        wv_province.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Any province change reloads that province's cities and moves the city wheel back
                // to its first entry.
                wv_city.setAdapter(new ArrayWheelAdapter<>(cityList.get(newValue)));
                wv_city.setCurrentItem(0);
            }
        });

        iv_cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.btnCancel();
                }
                dismissPopupWindow();
            }
        });
        iv_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A province with no cities, or an empty city name, yields the province alone;
                // otherwise province "A" with city "B" gives "A,B".
                int provinePosition = wv_province.getCurrentItem();
                String provine = provines[provinePosition];
                String[] cities = cityList.get(provinePosition);
                String location = "";
                if (cities.length == 0) {
                    location = provine;
                } else {
                    String city = cities[wv_city.getCurrentItem()];
                    if (!"".equals(city)) {
                        location = provine + "," + city;
                    } else {
                        location = provine;
                    }
                }
                if (callBack != null) {
                    callBack.btnOk(location);
                }
                dismissPopupWindow();
            }
        });

        initPopupWindow(isClickOutsideDiss, view);
    }

    /**
     * 初始化PopupWindow
     *
     * @param isClickOutsideDiss
     * @param view
     */
    private static void initPopupWindow(boolean isClickOutsideDiss, View view) {
        // Shared by the avatar, location and gender popups; the birthday picker builds the same
        // window inline.
        pw_picker = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw_picker.setTouchable(true);
        pw_picker.setOutsideTouchable(true);
        pw_picker.setFocusable(true);

        if (isClickOutsideDiss) {
            // 如果需要监听popupwindow点击外部时的事件,必须给popupwindow设置背景颜色
            pw_picker.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
            pw_picker.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setParentViewAlpha(1.0f);
                    dismissPopupWindow();
                }
            });
        }
        // Dims the activity before showing; dismissPopupWindow or the dismiss listener sets the
        // alpha back to 1.0.
        pw_picker.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        setParentViewAlpha(0.5f);
        pw_picker.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /*设置父控件的透明度*/
    private static void setParentViewAlpha(float alpha) {
        // The alpha applies to the activity window's attributes, darkening the whole window behind
        // the popup.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /*关闭popupwindow*/
    private static void dismissPopupWindow() {
        // Acts only while the popup is showing, so repeated calls, including the one from the
        // dismiss listener, do nothing after the first.
        if (pw_picker != null) {
            if (pw_picker.isShowing()) {
                setParentViewAlpha(1.0f);
                // dismiss() can run the dismiss listener, which calls back into this method; since
                // isShowing is already false by then, that inner call returns without doing
                // anything.
                pw_picker.dismiss();
                pw_picker = null;
            }
        }
    }

    /**
     * 弹出修改性别的PopupWindow
     */
    public static void showGenderPopupWindow(Activity activity, boolean isClickOutsideDiss, final CallBack callback) {
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_gender, null);
        final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        final TextView tv_woman = (TextView) view.findViewById(R.id.tv_woman);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_man.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The result is the button's trimmed label text, so the string passed on is
                    // whatever the layout shows.
                    String content = tv_man.getText().toString().trim();
                    callback.btnOk(content);
                }
                dismissPopupWindow();
            }
        });
        tv_woman.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    String content = tv_woman.getText().toString().trim();
                    callback.btnOk(content);
                }
                dismissPopupWindow();
            }
        });
        // Cancel here closes the popup without calling btnCancel.
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        initPopupWindow(isClickOutsideDiss, view);
    }

    /**
     * btnOk receives a yyyy-MM-dd date, a province or province,city string, or a gender label;
     * btnCancel is called only by the birthday and location cancel buttons.
     */
    public interface CallBack {

        public void btnOk(String content);

        public void btnCancel();
    }
}
