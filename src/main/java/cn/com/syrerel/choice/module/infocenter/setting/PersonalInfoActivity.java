/*
 * Shows and edits the logged-in user's profile: avatar, nickname, gender, city, birthday, bound
 * mobile and a password entry. Each onResume reloads the avatar, fetches the profile from the
 * server, and checks phone binding and whether a password is set; the async callbacks fill the
 * labels. Gender, city and birthday edits go from popup pickers into uploadAccountInfo, and its
 * success posts a message so the handler updates the matching label. Avatar changes go from camera
 * or gallery, to crop, to upload, and then to a handler refresh. The handler also runs the
 * profile-completeness check after every message it handles.
 */
package cn.com.syrerel.choice.module.infocenter.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.FileUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.Region;
import cn.com.syrerel.choice.module.infocenter.login.SetPasswordActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.interaction.avatar.UploadAvatarUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CommonEnv;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.JSONUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.StringUtils;
import cn.com.syrerel.choice.widget.circleimage.RoundImageView;
import cn.com.syrerel.choice.widget.cropphoto.CropPhotoUtils;

import com.imofan.android.basic.Mofang;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;

    /**
     * Tappable rows. Each one's click lands in onClick and is dispatched by view id.
     */
    private RelativeLayout rlayout_avatar;
    private RoundImageView riv_avatar;
    private RelativeLayout rlayout_city;
    private RelativeLayout rlayout_birthday;
    private RelativeLayout rlayout_gender;
    private RelativeLayout rlayout_nickName;
    private RelativeLayout rlayout_mobile;

    private RelativeLayout rlayout_password;
    private TextView tv_password;

    /**
     * Value labels. They also serve as the state that haveCompletePersonalInfo reads, so an empty
     * label counts as a missing field.
     */
    private TextView tv_nickName;
    private TextView tv_gender;
    private TextView tv_cityName;
    private TextView tv_birthday;
    private TextView tv_mobile;

    //设置头像上传成功
    private static final int UPLOAD_SUCESS = 0;
    //设置头像上传失败
    private static final int UPLOAD_FAIL = 1;
    //头像不存在
    private static final int UPLOAD_EMPTY = 2;
    //无网络，上传失败
    private static final int UPLOAD_NONETWORK = 3;
    //修改个人信息
    private static final int UPDATE_SEX = 10;
    /**
     * Message codes for updates confirmed by the server. For UPDATE_SEX, UPDATE_CITY and
     * UPDATE_BIRTHDAY, msg.obj carries the new value.
     */
    private static final int UPDATE_CITY = 11;
    private static final int UPDATE_BIRTHDAY = 12;
    /**
     * Sent only by checkBind's failure callback, with no obj. The switch has no case for it, so it
     * only triggers the completeness check.
     */
    private static final int UPDATE_MOBILE = 13;

    /**
     * Set by readCropImage from the crop result and read by uploadUserAvatar, which is only called
     * once this is non-null.
     */
    private Uri avatarUri;
    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity, the
     * main thread. Every case can therefore touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //头像设置成功
                case UPLOAD_SUCESS:
                    ToastUtils.show(PersonalInfoActivity.this, "上传成功", Toast.LENGTH_SHORT);
                    // true makes getHead build a fresh time-stamped avatar URL, so the image
                    // loader requests a different URL from before.
                    getHead(true);
                    break;
                //头像设置失败
                case UPLOAD_FAIL:
                    ToastUtils.show(PersonalInfoActivity.this, "上传失败", Toast.LENGTH_SHORT);
                    // The failure cases reload the currently stored URL unchanged.
                    getHead(false);
                    break;
                //头像不存在，请重试
                case UPLOAD_EMPTY:
                    ToastUtils.show(PersonalInfoActivity.this, "头像不存在，请重试", Toast.LENGTH_SHORT);
                    getHead(false);
                    break;
                //上传失败，请检查网络
                case UPLOAD_NONETWORK:
                    ToastUtils.show(PersonalInfoActivity.this, "头像上传失败，请检查网络", Toast.LENGTH_SHORT);
                    getHead(false);
                    break;
                //修改性别
                case UPDATE_SEX:
                    String sex = (String) msg.obj;
                    // Codes follow uploadAccountInfo's mapping: "1" is male and "2" is female. Any
                    // other value leaves the label as it was.
                    if ("1".equals(sex)) {
                        tv_gender.setText("男");
                    } else if ("2".equals(sex)) {
                        tv_gender.setText("女");
                    }
                    break;
                //修改城市
                case UPDATE_CITY:
                    String city = (String) msg.obj;
                    tv_cityName.setText(city);
                    break;
                //修改生日
                case UPDATE_BIRTHDAY:
                    String birthday = (String) msg.obj;
                    tv_birthday.setText(birthday);
                    break;
            }
            //个人信息全部填写完毕，上传完善资料任务
            if (haveCompletePersonalInfo()) {
                UploadTaskUtils.uploadCompletePersonalInfoTask(PersonalInfoActivity.this);
            }
        }
    };

    /**
     * 密码是否已经设置
     */
    private boolean isSetPwded;

    /**
     * The city string sent in the most recent city upload.
     */
    private String location;
    /**
     * Parsed once from the region asset in initCities.
     */
    private List<Region> regionList;
    /**
     * Sized to the region count and used only as the target array for provinceList.toArray. It
     * stays null if parsing stops early.
     */
    private String[] provinces;
    private List<String> provinceList = new ArrayList<>();
    /**
     * Parallel to provinceList by index: cityList.get(i) holds the city names of province i.
     */
    private List<String[]> cityList = new ArrayList<>();

    /**
     * The login account, reassigned by checkLoginType, getHead and getUserInfo. onClick and
     * haveCompletePersonalInfo read whichever copy was fetched last.
     */
    private Account account;

    @Override
    protected void getBundleData(Intent intent) {

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_personal_info);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rlayout_avatar = (RelativeLayout) findViewById(R.id.rlayout_avatar);
        riv_avatar = (RoundImageView) findViewById(R.id.riv_avatar);
        rlayout_nickName = (RelativeLayout) findViewById(R.id.rlayout_nickName);
        rlayout_gender = (RelativeLayout) findViewById(R.id.rlayout_gender);
        rlayout_city = (RelativeLayout) findViewById(R.id.rlayout_city);
        rlayout_birthday = (RelativeLayout) findViewById(R.id.rlayout_birthday);

        tv_nickName = (TextView) findViewById(R.id.tv_nickName);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_cityName = (TextView) findViewById(R.id.tv_cityName);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        rlayout_password = (RelativeLayout) findViewById(R.id.rlayout_password);
        tv_password = (TextView) findViewById(R.id.tv_password);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rlayout_avatar.setOnClickListener(this);
        rlayout_nickName.setOnClickListener(this);
        rlayout_gender.setOnClickListener(this);
        rlayout_city.setOnClickListener(this);
        rlayout_birthday.setOnClickListener(this);

        // The label itself takes the tap, not its row. checkBind's failure removes this listener,
        // and nothing in this class sets it again.
        tv_mobile.setOnClickListener(this);

        tv_password.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Only static setup happens here. Server-backed values load in onResume, so they refresh
        // when a child screen such as ChangeNameActivity returns.
        tv_title.setText("个人信息");


        initCities();
    }

    /**
     * 判断用户的登陆类型
     */
    private void checkLoginType() {
        // Called only from initIsSetPwded's callbacks, so isSetPwded is fresh when this runs. Type
        // 1 always shows the modify label; any type other than 1 or 5 hides the row.
        account = AccountUtils.getLoginAccount();
        if (account.getType() == 1) {
            rlayout_password.setVisibility(View.VISIBLE);
            tv_password.setText("修改密码");
        } else if (account.getType() == 5) {
            rlayout_password.setVisibility(View.VISIBLE);
            // The label follows isSetPwded, and so does the screen the tap in onClick opens.
            if (isSetPwded) {
                tv_password.setText("设置密码");
            } else {
                tv_password.setText("修改密码");
            }
        } else {
            //其它登陆方式不显示密码项
            rlayout_password.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化城市信息
     */
    private void initCities() {
        try {
            // IOException or JSONException is only logged, which leaves provinceList and cityList
            // empty and provinces null.
            String content = FileUtils.readTextInputStream(getAssets().open("region.json"));

            JSONArray result = new JSONArray(content);
            // The constructor never returns null, so in practice only an empty array returns early
            // here.
            if (result == null || result.length() <= 0) {
                return;
            }

            //将信息转换成行政区域信息
            regionList = JSONUtils.getList(result.toString(), Region.class);
            if (regionList != null && regionList.size() > 0) {
                int regionListSize = regionList.size();
                provinces = new String[regionListSize];
                // Each region adds one province name and exactly one city array, which keeps the
                // two lists aligned.
                for (Region region : regionList) {
                    provinceList.add(region.getDivisionName());
                    //城市信息
                    List<Region.City> cities = region.getCity();
                    // cityList gets one array per region, and regions without cities add an
                    // empty array. Empty names become "", so no slot in an array is null.
                    if (cities != null && cities.size() > 0) {
                        int citySize = cities.size();
                        String[] cityArray = new String[citySize];
                        for (int i = 0; i < citySize; i++) {
                            String cityDivisionName = cities.get(i).getCityDivisionName();
                            if (!TextUtils.isEmpty(cityDivisionName)) {
                                cityArray[i] = cityDivisionName;
                            } else {
                                cityArray[i] = "";
                            }
                        }
                        cityList.add(cityArray);
                    } else {
                        cityList.add(new String[0]);
                    }
                }

            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 检查用户是否已经绑定手机号（账号是否已经和手机号进行关联）
     */
    private void checkBind() {
        //号码为空字符串，单独去测试绑定情况
        RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject reponse) {
                tv_mobile.setText("立即绑定");
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                tv_mobile.setText(message);
                tv_mobile.setOnClickListener(null);
                Message msg = Message.obtain();
                msg.what = UPDATE_MOBILE;
                // Only reruns the handler's completeness check now that the mobile label no longer
                // holds the bind prompt.
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 判断当前用户是否已经设置密码
     */
    private void initIsSetPwded() {
        // Either outcome sets the flag first and then calls checkLoginType, so the password row
        // always reflects the latest answer.
        RegisterUtils.isSetPwd(new RegisterUtils.RegisterListener() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                isSetPwded = true;
                checkLoginType();
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                isSetPwded = false;
                checkLoginType();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_password:
                // Type 5 with isSetPwded true opens SetPasswordActivity, and every other case
                // opens ModifyPasswordActivity. Request code 0 has no branch in onActivityResult,
                // so the result is ignored.
                if (account.getType() == 5 && isSetPwded) {
                    IntentUtils.startActivityForResult(this, SetPasswordActivity.class,
                            null, 0);
                } else {
                    IntentUtils.startActivityForResult(this, ModifyPasswordActivity.class,
                            null, 0);
                }
                break;
            case R.id.rlayout_avatar:
                // The same bind probe as checkBind. Success (not bound) blocks the change and
                // sends the user to BindMobileActivity; failure (bound) opens the avatar picker
                // popup.
                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject reponse) {
                        super.onSuccess(reponse);
                        Toast.makeText(mContext, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                        IntentUtils.startActivity(mContext, BindMobileActivity.class);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        super.onFailure(status, message);

                        //头像弹框
                        PersonalInfoPopupWindowUtils.showChangeAvatarPopupWindow(PersonalInfoActivity.this);
                    }
                });
                break;
            case R.id.rlayout_nickName:
                // Renaming is gated the same way: only an account with a bound phone reaches
                // ChangeNameActivity.
                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject reponse) {
                        super.onSuccess(reponse);
                        Toast.makeText(mContext, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();
                        IntentUtils.startActivity(mContext, BindMobileActivity.class);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        super.onFailure(status, message);
                        IntentUtils.startActivity(PersonalInfoActivity.this, ChangeNameActivity.class, null);
                    }
                });
                break;
            case R.id.rlayout_gender:
                PersonalInfoPopupWindowUtils.showGenderPopupWindow(PersonalInfoActivity.this, true,
                        new PersonalInfoPopupWindowUtils.CallBack() {
                            @Override
                            public void btnOk(String varTag) {
                                Map<String, String> queryParameterMap = new HashMap<String, String>();
                                // Any tag other than "男" is sent as "2". For example, "女" sends
                                // sex=2, and the handler later shows 女.
                                queryParameterMap.put("sex", "男".equals(varTag) ? "1" : "2");
                                uploadAccountInfo(queryParameterMap, UPDATE_SEX);
                            }

                            @Override
                            public void btnCancel() {
                            }
                        });
                break;
            case R.id.rlayout_city:
                PersonalInfoPopupWindowUtils.showLocationPopupWindow(PersonalInfoActivity.this,
                        provinceList.toArray(provinces), cityList, "", true,
                        new PersonalInfoPopupWindowUtils.CallBack() {
                            @Override
                            public void btnOk(String varTag) {
                                // The picker value is split on commas and only the second part is
                                // sent, e.g. "A,B" sends "B". A value without a comma is sent
                                // whole. Trailing empty parts are kept, so "A," sends an empty
                                // city.
                                if (!TextUtils.isEmpty(varTag) && varTag.indexOf(",") != -1) {
                                    String[] split = varTag.split(",", -1);
                                    if (split != null && split.length > 1) {
                                        location = split[1];
                                    }
                                } else {
                                    location = varTag;
                                }

                                Map<String, String> queryParameterMap = new HashMap<String, String>();
                                queryParameterMap.put("city", location);
                                uploadAccountInfo(queryParameterMap, UPDATE_CITY);
                            }

                            @Override
                            public void btnCancel() {
                            }
                        });
                break;
            case R.id.rlayout_birthday:
                // The current label text becomes the picker's starting value.
                String birthday = tv_birthday.getText().toString().trim();
                PersonalInfoPopupWindowUtils.showBirthdayPopupWindow(PersonalInfoActivity.this,
                        birthday, true, new PersonalInfoPopupWindowUtils.CallBack() {
                            @Override
                            public void btnOk(String varTag) {
                                Map<String, String> queryParameterMap = new HashMap<String, String>();
                                queryParameterMap.put("birthday", varTag);
                                uploadAccountInfo(queryParameterMap, UPDATE_BIRTHDAY);
                            }

                            @Override
                            public void btnCancel() {
                            }
                        });
                break;
            case R.id.tv_mobile:
                // The displayed nickname is passed to the bind screen as "userName".
                Bundle bundle = new Bundle();
                String nickName = tv_nickName.getText().toString().trim();
                bundle.putString("userName", nickName);
                IntentUtils.startActivity(this, BindMobileActivity.class, bundle);
                break;
        }
    }

    /**
     * 上传用户信息
     */
    private void uploadAccountInfo(final Map<String, String> queryParameterMap, final int type) {
        // A fresh account is read here instead of using the field. The call stops silently with no
        // toast when there is no account or the session id is the empty string.
        Account account = AccountUtils.getLoginAccount();
        if (account == null) {
            return;
        }

        String sessionId = account.getSessionId();
        if ("".equals(sessionId)) {
            return;
        }

        Map<String, String> headers = new HashMap<String, String>();
        // The session travels as a Cookie header of the form name=value. The map entries become
        // the form fields.
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());

        HttpJsonToData.postT(Urls.UPLOAD_ACCOUNT_INFO, Object.class, HttpManager.RequestType.FORCE_NETWORK,
                "", headers, queryParameterMap, new HttpJsonToData.HttpCallBack() {
                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);

                        try {
                            // A non-JSON body is only logged and shows no toast.
                            JSONObject result = new JSONObject(object.toString());
                            // A missing status defaults to -1, so it counts as failure.
                            int status = result.optInt("status", -1);
                            if (status == 0) {
                                ToastUtils.show(PersonalInfoActivity.this, "修改成功", Toast.LENGTH_SHORT);

                                Message msg = Message.obtain();
                                switch (type) {
                                    case UPDATE_SEX:
                                        // The value echoed to the handler is the one that was
                                        // sent, not one from the response. For example, city "B"
                                        // is sent and the label becomes "B".
                                        msg.obj = queryParameterMap.get("sex");
                                        break;
                                    case UPDATE_CITY:
                                        msg.obj = queryParameterMap.get("city");
                                        break;
                                    case UPDATE_BIRTHDAY:
                                        msg.obj = queryParameterMap.get("birthday");
                                        break;
                                }
                                msg.what = type;
                                handler.sendMessage(msg);
                            } else {
                                ToastUtils.show(PersonalInfoActivity.this, "修改失败", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String status) {
                        super.onFailure(status);
                        ToastUtils.show(PersonalInfoActivity.this, "修改失败", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled camera, gallery or crop does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 调用相机后返回
                case CropPhotoUtils.PHTOTO_REQUEST_TAKEPHOTO:
                    // The intent data is not used. The photo path is rebuilt from CropPhotoUtils'
                    // directory and file name, so it must match where the camera was told to
                    // write.
                    File pictureFile = new File(CropPhotoUtils.getPhotoFileDir().getPath()
                            + File.separator + CropPhotoUtils.getPhotoFileName());
                    Uri pictureUri = Uri.fromFile(pictureFile);
                    startPhotoCrop(pictureUri, CropPhotoUtils.getUriString(PersonalInfoActivity.this, pictureUri), CropPhotoUtils.PIC_REQUEST_CROP);
                    break;
                // 本地图库返回
                case CropPhotoUtils.PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        readLocalImage(data);
                    }
                    break;
                // 照片裁剪成功
                case CropPhotoUtils.PIC_REQUEST_CROP:
                    if (data != null) {
                        readCropImage(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 启动图片裁剪应用
    public void startPhotoCrop(Uri uri, String uriPath, int requestCode) {
        // preCrop runs before the crop intent is sent. The crop screen gets the source uri plus an
        // output directory and base name, and its result returns under requestCode; both shown
        // callers pass PIC_REQUEST_CROP.
        CropPhotoUtils.preCrop(PersonalInfoActivity.this, uri, uriPath);
        Intent intent = new Intent("android.intent.action.CROP_CHOICE");

        intent.putExtra("image_uri", uri);
        intent.putExtra("path", CommonEnv.userAvatar.getPath());
        intent.putExtra("name", "crop_avatar");

        startActivityForResult(intent, requestCode);
    }

    // 设置从本地图片选择裁剪
    public void readLocalImage(Intent data) {
        if (data != null) {
            Uri localUri = data.getData();
            if (localUri != null) {
                // Gallery picks pass a null path, while the camera branch passes one resolved from
                // the uri.
                startPhotoCrop(localUri, null, CropPhotoUtils.PIC_REQUEST_CROP);
            }
        }
    }

    /**
     * 读取裁剪图片数据，并上传
     */
    public void readCropImage(Intent data) {
        if (data != null) {
            // The cropped image's uri comes back in the "crop_image_uri" extra. A null value shows
            // the failure toast instead of uploading.
            avatarUri = data.getParcelableExtra("crop_image_uri");
            Bitmap bitmap = CropPhotoUtils.getBitmap(PersonalInfoActivity.this, avatarUri);
            new BitmapDrawable(getResources(), bitmap);

            if (avatarUri != null) {
                uploadUserAvatar();
            } else {
                ToastUtils.show(PersonalInfoActivity.this, "上传中...失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 上传用户头像
     */
    private void uploadUserAvatar() {
        // The file is built from the uri's path, so this expects a file-scheme uri.
        File sendFile = new File(avatarUri.getPath());
        UploadAvatarUtils.UploadAvatarListener uploadAvatarListener = new UploadAvatarUtils.UploadAvatarListener() {
            @Override
            public void onSuccess(int statusCode) {
                if (PersonalInfoActivity.this == null) {
                    return;
                }
                // A status of 0 on success is the only case reported as uploaded. Any other value
                // counts as a failed upload.
                if (statusCode == 0) {
                    handler.sendEmptyMessage(UPLOAD_SUCESS);
                } else {
                    handler.sendEmptyMessage(UPLOAD_FAIL);
                }
            }

            @Override
            public void onFailure(int statusCode) {
                if (PersonalInfoActivity.this == null) {
                    return;
                }
                // 404 means the server found no image, and any other failure code is reported as a
                // network problem.
                if (404 == statusCode) {
                    handler.sendEmptyMessage(UPLOAD_EMPTY);
                } else {
                    handler.sendEmptyMessage(UPLOAD_NONETWORK);
                }
            }
        };
        UploadAvatarUtils.uploadUserAvatar(PersonalInfoActivity.this, sendFile, uploadAvatarListener);
    }

    /**
     * 是否完整填写了个人信息
     */
    private boolean haveCompletePersonalInfo() {
        // True only when all five labels are non-empty after trimming, the mobile label is not the
        // bind prompt, and the stored head URL is non-empty. For example, a fully filled profile
        // whose mobile reads 立即绑定 returns false.
        String headUrl = account.getHeadUrl();
        String nickName = tv_nickName.getText().toString().trim();
        String gender = tv_gender.getText().toString().trim();
        String city = tv_cityName.getText().toString().trim();
        String birthday = tv_birthday.getText().toString().trim();
        String mobile = tv_mobile.getText().toString().trim();

        boolean haveCompletePersonalInfo = !TextUtils.isEmpty(nickName) &&
                !TextUtils.isEmpty(gender) &&
                !TextUtils.isEmpty(city) &&
                !TextUtils.isEmpty(birthday) &&
                !TextUtils.isEmpty(mobile) &&
                !"立即绑定".equals(mobile) &&
                !TextUtils.isEmpty(headUrl);
        return haveCompletePersonalInfo;
    }

    /**
     * 获取用户头像
     */
    private void getHead(boolean isChange) {
        //用户已经登陆，获取用户头像信息
        if (AccountUtils.isLogin()) {
            // When no user is logged in, nothing is loaded and the avatar view keeps what it
            // showed.
            account = AccountUtils.getLoginAccount();

            // 获取用户头像图片
            if ("".equals(account.getHeadUrl())) {        //登录，未获取到头像，则自行匹配
                // An empty stored URL is replaced by the computed default. The timestamp query
                // makes each generated URL distinct, and saving keeps it for later screens.
                account.setHeadUrl(getAvatarUrl() + "?time=" + System.currentTimeMillis());
                AccountUtils.saveAccount(account);
            }

            // 登录，点击修改头像后，头像更新
            if (isChange) {
                account.setHeadUrl(getAvatarUrl() + "?time=" + System.currentTimeMillis());
                AccountUtils.saveAccount(account);
            }


            // The same default image is used while loading and on error.
            ImageLoader.load(account.getHeadUrl(), riv_avatar,
                    R.mipmap.iv_person_head_default_small, R.mipmap.iv_person_head_default_small, null);
        }
    }

    /**
     * 获取用户头像前部 url
     */
    private String getAvatarUrl() {
        String headPre = Urls.PRE_ACCOUNT_HEAR_URL;
        String userId = AccountUtils.getUserID();
        String temp = StringUtils.divisionByP(userId, 2, "/");

        // Composed as prefix + divisionByP(userId, 2, "/") + "/" + userId + "_100x100".
        String url = headPre + temp + "/" + userId + "_100x100";
        return url;
    }


    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        account = AccountUtils.getLoginAccount();
        final Map<String, String> headersMap = new HashMap<String, String>();
        // A GET with the session cookie and an empty body. Unlike uploadAccountInfo, there is no
        // guard against a missing account here.
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());
        Map<String, String> bodyMap = new HashMap<String, String>();
        HttpManager.getInstance().asyncRequest(Urls.ACCOUNT_GET_USER_INFO_URL, new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    // optInt without a default returns 0 when status is absent, so a reply with no
                    // status is treated as success.
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        String nickname = account.getNickname();
                        if (!TextUtils.isEmpty(nickname)) {
                            tv_nickName.setText(nickname);
                        }

                        // Only 1 and 2 change the gender label, and an empty birthday or city
                        // leaves its label untouched. A missing "data" object throws and is caught
                        // below, which skips all later fields.
                        int sex = jsonObject.getJSONObject("data").optInt("sex");
                        if (sex == 1) {
                            tv_gender.setText("男");
                        } else if (sex == 2) {
                            tv_gender.setText("女");
                        }

                        String birthday = jsonObject.getJSONObject("data").optString("birthday");
                        if (!TextUtils.isEmpty(birthday)) {
                            tv_birthday.setText(birthday);
                        }

                        String city = jsonObject.getJSONObject("data").optString("city");
                        if (!TextUtils.isEmpty(city)) {
                            tv_cityName.setText(city);
                        }

                        String nickName = jsonObject.getJSONObject("data").optString("nickName");
                        // Nickname fallback order: the server's nickName, then the account
                        // username, then 网友 followed by the user id.
                        if ("".equals(nickName)) {
                            nickName = account.getUsername();
                            if ("".equals(nickName)) {
                                tv_nickName.setText("网友" + account.getUserId());
                            } else {
                                tv_nickName.setText(nickName);
                            }
                        } else {
                            tv_nickName.setText(nickName);

                            // The account is updated and saved only when the server returned a
                            // nickname. The phone number is read from the top level of the reply,
                            // not from "data".
                            account.setNickname(nickName);
                            account.setBirthday(birthday);
                            account.setCity(city);
                            account.setPhoneNum(jsonObject.optString("phoneNumber"));
                            account.setSex(sex);
                            AccountUtils.saveAccount(account);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Exception e) {

            }
        }, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.GET, "", headersMap, bodyMap);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //每次显示，重新获取用户头像
        getHead(false);
        getUserInfo();
        checkBind();
        // 判断当前密码是否已经设置
        initIsSetPwded();

        //用于追踪页面
        Mofang.onResume(this, "修改个人资料页");
        Mofang.onExtEvent(this, 5729, "page", "", 0, null, "", "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
    }
}
