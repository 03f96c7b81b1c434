/*
 * Shows the products saved in one of the user's lists as a paged pull-to-refresh list, and lets
 * the user share the list, edit its title and description, or delete it. The intent extras supply
 * the list id, title and description. Each onResume reloads page one through loadData and fetches
 * all of the user's lists through getAllInventoryList. loadData keeps pageNo, pageTotal, total and
 * the shared products list in step with server replies, rebuilds the share entity and passes the
 * products to the adapter. The edit button checks login, network and phone binding before it opens
 * a settings popup; that popup sends message 133 (edit) or 134 (delete) to handlerSetting, and a
 * delete either removes the list together with its products or moves them to the first list in
 * inventoryListData.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pc.framwork.module.http.HttpManager;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseActivity;
import cn.com.syrerel.choice.common.ProgressDialog;
import cn.com.syrerel.choice.config.Config;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.http.HttpJsonToData;
import cn.com.syrerel.choice.http.HttpResponseHandler;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.model.ProductList;
import cn.com.syrerel.choice.model.ShareEntity;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.module.infocenter.ProductSettingPopupWindow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.module.infocenter.setting.BindMobileActivity;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.GetPageTotalUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.RegisterUtils;
import cn.com.syrerel.choice.utils.ShareUtil;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.CustomDialog;
import cn.com.syrerel.choice.widget.refreshlist.PullToRefreshListView;

import com.imofan.android.basic.Mofang;
import com.imofan.android.develop.sns.MFSnsShareListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductListDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshListView.PullAndRefreshListViewListener {

    /***
     * 选中的清单编号
     */
    private int listID;

    /**
     * 清单标题
     */
    private String listTitle;

    /**
     * 清单简介
     */
    private String listDesc;

    /**
     * 标题
     */
    private TextView tv_title;

    /**
     * 返回键
     */
    private ImageView iv_back;

    /**
     * 产品列表
     */
    private PullToRefreshListView plv_content;

    /**
     * 网络异常的布局
     */
    private FrameLayout app_netWorkError;

    /**
     * 空数据的布局
     */
    private FrameLayout app_noDatas;

    /**
     * 数据适配器
     */
    private ProductListDetailAdapter adapter;

    /**
     * 编辑
     */
    private ImageView iv_edit;

    /**
     * 页码
     */
    private int pageNo;
    /**
     * 总页数
     */
    private int pageTotal;
    /**
     * 总记录数（用于判断提示用户）
     */
    private int total;

    /**
     * 分页参数
     */
    private int pageSize = 15;

    /**
     * Products loaded so far across all pages: a refresh clears it and a load-more appends to it.
     * The adapter receives this same instance, the batch requests build their productIDs from it,
     * and whether it is empty decides if sharing is allowed and which delete path runs.
     */
    private List<Product> products;

    /**
     * 分享信息实体类
     */
    private ShareEntity shareEntity;

    private String shareUrl = "";

    /**
     * 分享
     */
    private ImageView iv_share;

    /**
     * Description text inside the header view; the header is attached to the list only while
     * listDesc is non-empty.
     */
    private TextView tv_desc;

    /**
     * 头部
     */
    private View view;

    /**
     * Created on first use in showPopupWindow and reused after that; onPause dismisses it if it is
     * showing.
     */
    private ProductSettingPopupWindow productSettingPopupWindow = null;

    /**
     * Set in init and used by handlerSetting to inflate the delete dialog, so a delete message
     * must not arrive before init has run.
     */
    private LayoutInflater inflater = null;

    /**
     * Content view of the delete dialog, inflated again each time message 134 builds a new dialog.
     */
    private View viewDialog = null;

    /**
     * Index last passed to setlastSelectRadio (0 for the delete-all button, 1 for the move
     * button); only getLastSelectRadio reads it.
     */
    private int lastSelectRadio = 0;

    /**
     * Choice the dialog's confirm button acts on: 0 deletes the list and its products, 1 moves the
     * products to the default list.
     */
    private int currentSelectRadio = 0;

    /***
     * 加载dialog
     */
    private ProgressDialog progressDialog;

    /**
     * Receives the menu choices of ProductSettingPopupWindow, which showPopupWindow wires to this
     * handler; 133 opens the edit popup and 134 starts deletion. Any other code is ignored.
     */
    private Handler handlerSetting = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // 编辑清单
                case 133:
                    editList();
                    break;
                // 删除清单
                case 134:
                    // A list with no loaded products has nothing to move, so the choice dialog is
                    // skipped: the delete request is sent and the activity finishes without
                    // waiting for the reply.
                    if (products == null || (products != null && products.size() == 0)) {
                        deleteProSameTime();
                        finish();
                        return;
                    }
                    CustomDialog.Builder alertBuilder = new CustomDialog.Builder(ProductListDetailActivity.this);

                    viewDialog = inflater.inflate(R.layout.delete_list_dialog_layout, null);

                    // Reset to delete-all each time the dialog is built, so a move choice from an
                    // earlier dialog does not carry over.
                    currentSelectRadio = 0;

                    RadioGroup raGroup = (RadioGroup) viewDialog.findViewById(R.id.ra_group);

                    // Maps the checked radio id to 0 or 1 and also sets the checked state of both
                    // buttons through setlastSelectRadio.
                    raGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.ra_all_delete:
                                    setlastSelectRadio(0, group);
                                    currentSelectRadio = 0;
                                    break;
                                case R.id.ra_move:
                                    setlastSelectRadio(1, group);
                                    currentSelectRadio = 1;
                                    break;
                            }
                        }
                    });

                    alertBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // Both choices only send an asynchronous request, and the activity
                            // finishes right after, whatever the server later replies.
                            switch (currentSelectRadio) {

                                case 0:
                                    deleteProSameTime();
                                    break;
                                case 1:
                                    removeProToDefaultList();
                                    break;

                            }
                            dialog.cancel();
                            finish();
                        }
                    }).setPositiveButtonColor(R.color.color_cf0010).setNegativeButtonColor(R.color.color_999999).setbottomLayoutColor(R.color.transparent).setbottomRadio(true).setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; the list and its products are
                                // left as they are.
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertBuilder.setContentView(viewDialog);
                    alertBuilder.create().show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 产品id拼接字符串,用于批量删除
     */
    private String productIDs = "";

    /**
     * 所有库存列表
     */
    private List<InventoryList.DataEntity> inventoryListData;

    /**
     * 默认清单编号
     */
    private int defaultListNO = 0;

    /**
     * Reads the list id, title and description from the intent extras. With no intent or no
     * extras, listID stays 0 and the title and description stay null. In that case the edit button
     * is shown and no header is added.
     */
    @Override
    protected void getBundleData(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                listID = bundle.getInt("listID");
                listTitle = bundle.getString("listTitle");
                listDesc = bundle.getString("listDesc");

            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_product_list_detail);
    }

    @Override
    protected void findViewById() {
        // findViewById reads listDesc below, so it relies on getBundleData having filled it first.
        tv_title = (TextView) findViewById(R.id.tv_normal_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        plv_content = (PullToRefreshListView) findViewById(R.id.plv_content);
        app_netWorkError = (FrameLayout) findViewById(R.id.app_empty_exception_fl);
        app_noDatas = (FrameLayout) findViewById(R.id.app_empty_nodatas_one_fl);
        // The header is always inflated, but it is added only when there is a description;
        // editList later adds or removes it as the description changes.
        view = LayoutInflater.from(this).inflate(R.layout.activity_product_detail_header, null);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        if (!TextUtils.isEmpty(listDesc)) {
            plv_content.addHeaderView(view);
            tv_desc.setText(listDesc);
        }
    }

    /**
     * Arguments are View visibility constants for the network-error layout, the no-data layout and
     * the list. Showing either placeholder hides the list, and showing no-data also ends any
     * running refresh or load-more and turns off pull-to-refresh.
     */
    private void setvViewTabVisible(int isNetWorkErrorVisible, int isNoDataVisible, int isContentVisible) {
        app_netWorkError.setVisibility(isNetWorkErrorVisible);
        if (isNetWorkErrorVisible == View.VISIBLE) {
            plv_content.setVisibility(View.GONE);
        }
        app_noDatas.setVisibility(isNoDataVisible);
        if (isNoDataVisible == View.VISIBLE) {
            plv_content.stopRefresh(true);
            plv_content.stopLoadMore();
            plv_content.setPullRefreshEnable(false);
            plv_content.setVisibility(View.GONE);
        }

        // A list with a description is made visible again, so its header stays on screen. For
        // example, (GONE, VISIBLE, GONE) with a non-empty description shows the no-data layout and
        // also keeps the list visible.
        if (!TextUtils.isEmpty(listDesc)) {
            plv_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_edit.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        plv_content.setPullAndRefreshListViewListener(this);
        // Tapping the network-error layout hides it and reloads page one behind the progress
        // dialog; loadData dismisses that dialog on success or failure.
        app_netWorkError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                app_netWorkError.setVisibility(View.GONE);
                loadData(false);
            }
        });
    }

    @Override
    protected void init() {
        progressDialog = new ProgressDialog(this);
        inflater = LayoutInflater.from(this);
        // The list titled "默认清单" cannot be edited, so its edit button is hidden; the match is on
        // the exact title text.
        if ("默认清单".equals(listTitle)) {
            iv_edit.setVisibility(View.GONE);
        } else {
            iv_edit.setVisibility(View.VISIBLE);
        }
        tv_title.setText(listTitle);
        tv_title.setTextSize(20);
        iv_share.setVisibility(View.VISIBLE);
        products = new ArrayList<>();
        // The adapter gets the list id up front; its rows come later from adapter.setProductList
        // in loadData.
        adapter = new ProductListDetailAdapter(this, listID);
        plv_content.setAdapter(adapter);
        plv_content.setHeaderDividersEnabled(false);
        plv_content.setPullLoadEnable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_share:
                /**
                 * 分享
                 */
                Mofang.onEvent(this, "share_type", "清单内页");
                // Sharing needs a network and at least one loaded product; shareEntity is filled
                // only by a successful loadData reply.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (products == null || products.size() <= 0) {
                        ToastUtils.showShort(this, "无种草单品不能分享喔");
                        return;
                    }
                    // Each success callback records events through Mofang and calls
                    // UploadTaskUtils.uploadShareTask; the two failure callbacks do nothing.
                    ShareUtil.share(this, shareEntity, new MFSnsShareListener() {
                        @Override
                        public void onFailed(Context context, String s) {
                        }

                        @Override
                        public void onTencentFailed(Context context, Object o) {
                        }

                        @Override
                        public void onTencentQQSucceeded(final Context context, Object o) {
                            super.onTencentQQSucceeded(context, o);
                            Mofang.onEvent(context, "share", "qq好友");
                            //移动接口
                            Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(ProductListDetailActivity.this, 5213, "event", "", 0, null, "", "");
                            //上传用户积分任务-分享
                            UploadTaskUtils.uploadShareTask(ProductListDetailActivity.this);
                        }

                        @Override
                        public void onSinaSucceeded(final Context context) {
                            super.onSinaSucceeded(context);
                            Mofang.onEvent(context, "share", "新浪微博");
                            //移动接口
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5217, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(ProductListDetailActivity.this, 5213, "event", "", 0, null, "", "");
                            //上传用户积分任务-分享
                            UploadTaskUtils.uploadShareTask(ProductListDetailActivity.this);
                        }

                        @Override
                        public void onTencentQzoneSucceeded(final Context context) {
                            super.onTencentQzoneSucceeded(context);
                            Mofang.onEvent(context, "share", "qq好友");
                            //移动接口
                            Mofang.onExtEvent(context, 5216, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(ProductListDetailActivity.this, 5213, "event", "", 0, null, "", "");
                            //上传用户积分任务-分享
                            UploadTaskUtils.uploadShareTask(ProductListDetailActivity.this);
                        }

                        @Override
                        public void onWeiXinFriendsSucceeded(final Context context) {
                            super.onWeiXinFriendsSucceeded(context);                                        //移动接口
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5218, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(ProductListDetailActivity.this, 5213, "event", "", 0, null, "", "");
                            //上传用户积分任务-分享
                            UploadTaskUtils.uploadShareTask(ProductListDetailActivity.this);

                        }

                        @Override
                        public void onWeiXinSucceeded(final Context context) {
                            super.onWeiXinSucceeded(context);
                            //移动接口
                            Mofang.onExtEvent(context, 4105, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(context, 5215, "event", "", 0, null, "", "");
                            Mofang.onExtEvent(ProductListDetailActivity.this, 5213, "event", "", 0, null, "", "");
                            //上传用户积分任务-分享
                            UploadTaskUtils.uploadShareTask(ProductListDetailActivity.this);
                        }
                    });
                } else {
                    ToastUtils.showShort(this, "网络异常，请检查网络设置");
                }

                break;
            case R.id.iv_edit:
                // The edit path runs three checks in order: a logged-out user is sent to
                // LoginActivity, and a missing network shows a toast and stops.
                boolean login = AccountUtils.isLogin();
                if (!login) {
                    IntentUtils.startActivity(mContext, LoginActivity.class);
                    return;
                }
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                if (!networkAvailable) {
                    ToastUtils.showShort(mContext, "网络异常,请检查网络设置");
                    return;
                }

                // A success reply from bindPhoneNum shows a toast and opens BindMobileActivity;
                // only a failure reply opens the settings popup with the edit and delete choices.
                RegisterUtils.bindPhoneNum("", "", true, new RegisterUtils.RegisterListener() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        super.onSuccess(obj);
                        Toast.makeText(mContext, "请先绑定手机号，再进行下一步操作", Toast.LENGTH_SHORT).show();

                        IntentUtils.startActivity(mContext, BindMobileActivity.class);
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        super.onFailure(statusCode, msg);
                        showPopupWindow();
                    }
                });

                break;
        }
    }

    /**
     * 编辑清单
     */
    private void editList() {
        // On success the callback updates listTitle and listDesc, so the share title built by the
        // next loadData uses the new values.
        if (NetworkUtils.isNetworkAvailable(this)) {
            InventoryListPopupWindow.createInventoryListPopupWindow(ProductListDetailActivity.this, listTitle, listDesc, listID, new InventoryListPopupWindow.OnCreateProductListCallBack() {

                @Override
                public void onFinish(String title, String desc, int listID) {
                    //更新创建清单列表
                    listTitle = title;
                    listDesc = desc;
                    tv_title.setText(listTitle);
                    if (!TextUtils.isEmpty(listDesc)) {
                        // The header is removed before it is added again, so it is never attached
                        // twice; an empty new description leaves it removed.
                        plv_content.removeHeaderView(view);
                        plv_content.addHeaderView(view);
                        tv_desc.setText(listDesc);
                    } else {
                        plv_content.removeHeaderView(view);
                    }
                }

                @Override
                public void onFail(String error) {
                }
            });
        } else {
            ToastUtils.showShort(this, "网络异常，请检查网络设置");
        }
    }

    /**
     * 获取上次选择RadioButton的位置
     *
     * @return lastSelectRadio
     */
    private int getLastSelectRadio() {
        return lastSelectRadio;
    }

    /**
     * 记录选择的RadioButton位置，并切换两个RadioButton的选中状态
     *
     * @param last
     * @param group
     */
    private void setlastSelectRadio(int last, RadioGroup group) {
        // Expects the group's children at index 0 and 1 to be the two radio buttons. For example,
        // last = 1 gives noSelect = 0, so child 1 becomes checked and child 0 unchecked.
        this.lastSelectRadio = last;

        int noSelect = 0;

        if (last == 0) {
            noSelect = 1;
        }
        RadioButton raSelect = (RadioButton) group.getChildAt(last);
        RadioButton raNoSelect = (RadioButton) group.getChildAt(noSelect);
        raSelect.setChecked(true);
        raNoSelect.setChecked(false);

    }

    /***
     * 功能：同时删除该清单及清单下的种草单品
     */
    private void deleteProSameTime() {
        // Sends one batch request that deletes the whole list and its loaded products. Without a
        // network it shows a toast and returns; with no logged-in account or an empty session id
        // it returns silently.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            ToastUtils.showShort(this, "网络异常");
            return;
        }

        Account account = AccountUtils.getLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        Map<String, String> headersMap = new HashMap<>();
        // 进行cookie管理
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());

        // 参数集合
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("listID", "" + listID);
        // productIDs is cleared and then rebuilt as a comma-separated string with no trailing
        // comma. For example, ids 12, 34 and 56 give "12,34,56", and an empty list gives "".
        productIDs = "";
        if (products != null)
            for (int i = 0; i < products.size(); i++) {
                if (i == 0) {
                    productIDs = productIDs + products.get(i).getProductID();
                } else {
                    productIDs = productIDs + "," + products.get(i).getProductID();
                }
            }
        bodyMap.put("productIDs", productIDs);

        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                // A null or empty reply is ignored silently.
                if (response == null) return;
                if (response == null || TextUtils.isEmpty(response.getResponse())) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response.getResponse());
                    int status = jsonObj.optInt("status");
                    String msg = jsonObj.optString("msg");
                    // status 0 means success; any other status shows the server's msg, and a reply
                    // that cannot be parsed shows the generic failure toast.
                    if (status == 0) {
                        ToastUtils.showShort(ProductListDetailActivity.this, "删除成功");

                        // After a successful delete, each loaded product's entry in the
                        // preferences group "state" plus the user id is set to 0. The loop reads
                        // products at reply time, not at request time.
                        for (Product p : products) {
                            PreferencesUtils.setPreferences(ProductListDetailActivity.this, "state" + AccountUtils.getUserID(), p.getProductID() + "", 0);
                        }
                    } else {
                        ToastUtils.showShort(ProductListDetailActivity.this, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(ProductListDetailActivity.this, "删除失败");
                }
            }

            @Override
            public void onException(Exception exception) {
                ToastUtils.showShort(ProductListDetailActivity.this, "删除失败");
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.BATCH_DELETE_LIST, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headersMap, bodyMap);

    }

    /**
     * 功能：移动清单下商品 至 默认清单
     */
    private void removeProToDefaultList() {
        // Same checks and request shape as deleteProSameTime, plus a goalListID; the products are
        // moved rather than deleted, and the local preferences are left unchanged.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if (!networkAvailable) {
            ToastUtils.showShort(this, "网络异常");
            return;
        }

        Account account = AccountUtils.getLoginAccount();
        if (account == null || TextUtils.isEmpty(account.getSessionId())) {
            return;
        }
        Map<String, String> headersMap = new HashMap<>();
        // 进行cookie管理
        headersMap.put("Cookie", Config.COMMON_SESSION_ID + "=" + account.getSessionId());

        // 参数集合
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("listID", "" + listID);
        if (inventoryListData != null) {
            // The target is the first entry of the lists fetched by getAllInventoryList; if that
            // fetch has not succeeded yet, defaultListNO keeps its previous value, which starts at
            // 0.
            defaultListNO = inventoryListData.get(0).getListID();
        }
        bodyMap.put("goalListID", "" + defaultListNO);
        productIDs = "";
        if (products != null)
            for (int i = 0; i < products.size(); i++) {
                if (i == 0) {
                    productIDs = productIDs + products.get(i).getProductID();
                } else {
                    productIDs = productIDs + "," + products.get(i).getProductID();
                }
            }
        bodyMap.put("productIDs", productIDs);

        HttpManager.RequestCallBack requestCallBack = new HttpResponseHandler() {
            @Override
            public void onSuccess(HttpManager.PCResponse response) {
                if (response == null) return;
                if (response == null || TextUtils.isEmpty(response.getResponse())) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response.getResponse());
                    int status = jsonObj.optInt("status");
                    String msg = jsonObj.optString("msg");
                    if (status == 0) {
                        ToastUtils.showShort(ProductListDetailActivity.this, "删除成功");
                    } else {
                        ToastUtils.showShort(ProductListDetailActivity.this, msg);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(ProductListDetailActivity.this, "删除失败");
                }
            }

            @Override
            public void onException(Exception exception) {
                ToastUtils.showShort(ProductListDetailActivity.this, "删除失败");
            }
        };
        HttpManager.getInstance().asyncRequest(Urls.BATCH_MOVE_LIST, requestCallBack, HttpManager.RequestType.FORCE_NETWORK, HttpManager.RequestMode.POST, "", headersMap, bodyMap);

    }

    private void showPopupWindow() {
        // The handler is set on every call, so the popup's menu choices always reach
        // handlerSetting.
        if (productSettingPopupWindow == null) {
            productSettingPopupWindow = new ProductSettingPopupWindow(this);
        }
        productSettingPopupWindow.setHandler(handlerSetting);
        // On API 14 and later, devices without hardware menu or back keys get a spacer as tall as
        // the system navigation_bar_height dimension, added to popu_ll so the popup content sits
        // above the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (checkDeviceHasNavigationBar(mContext)) {
                View contentView = productSettingPopupWindow.getContentView();
                // The "true" tag marks the spacer as already added, so showing the popup again
                // does not stack extra spacers.
                if (contentView.getTag() == null || !contentView.getTag().equals("true")) {
                    LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.popu_ll);
                    ImageView view = new ImageView(mContext);
                    Resources resources = mActivity.getResources();
                    int resourceId = resources.getIdentifier("navigation_bar_height",
                            "dimen", "android");
                    int height = resources.getDimensionPixelSize(resourceId);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    view.setLayoutParams(lp);
                    ll.addView(view);
                    contentView.setTag("true");
                }
            }
        }
        productSettingPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 检测当前设备是否支持底部虚拟键
     *
     * @param activity
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context activity) {

        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        boolean haveMenuKey = ViewConfiguration.get(activity)
                .hasPermanentMenuKey();
        // Returns true only when the device reports neither a permanent menu key nor a back key;
        // either hardware key means it is taken to have no navigation bar.
        boolean haveBackKey = KeyCharacterMap
                .deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (haveMenuKey || haveBackKey) {
            return false;
        } else {
            return true;
        }
    }

    /***
     * 刷新监听
     */
    @Override
    public void onRefresh() {
        // Reloads page one and turns pull-to-load back on, which an empty load-more page may have
        // turned off.
        loadData(false);
        plv_content.setPullLoadEnable(true);
    }

    /**
     * 加载监听
     */
    @Override
    public void onLoadMore() {
        loadData(true);
    }

    /**
     * 数据加载
     *
     * @param isLoadMore
     */
    public void loadData(final boolean isLoadMore) {
        // previousPageNo lets a failed load-more restore the page counter. For load-more with a
        // network, pageNo is increased first and then checked against pageTotal. For example, with
        // pageTotal 3 and pageNo 3, the new pageNo 4 exceeds 3, so the footer shows no more data
        // and no request is sent.
        final int previousPageNo = pageNo;
        progressDialog.show();
        if (isLoadMore) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                pageNo = pageNo + 1;

                // A negative pageTotal only hides the footer; the request for the next page is
                // still sent.
                if (pageTotal < 0) {// 请求失败的话
                    plv_content.hideFooterView();
                } else if (pageTotal < pageNo) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        plv_content.notMoreData();
                        // With 1 to 6 records in total, the footer is hidden instead of showing
                        // the end-of-data state.
                        if (total > 0 && total < 7) {
                            plv_content.hideFooterView();
                        }
                        progressDialog.dismiss();
                        return;
                    }
                }
            }
        } else {
            // A refresh always starts again from page one; the server reply then sets the real
            // page number.
            pageNo = 1;// 重置

        }
        // 参数集合
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("listID", String.valueOf(listID));
        // The session id is read from the logged-in account and sent as a cookie, in the same way
        // as in the batch requests.
        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        bodyMap.put("pageNo", "" + pageNo);
        bodyMap.put("pageSize", String.valueOf(pageSize));
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);

        HttpJsonToData.getT(Urls.PRODUCT_LIST, ProductList.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap,
                new HttpJsonToData.HttpCallBack<ProductList>() {
                    @Override
                    public void onSuccess(ProductList pl) {
                        super.onSuccess(pl);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        total = pl.getTotal();
                        // The server's page number replaces the local counter, and pageTotal is
                        // worked out from total and pageSize for the next load-more check.
                        pageNo = pl.getPageNo();// 获得当前页
                        pageTotal = GetPageTotalUtils.getPageTotal(total, pageSize);// 获得总页数
                        List<Product> data = pl.getData();
                        // The share entity is rebuilt on every successful load. Its URL joins
                        // SHARE_LIST with listID, the user id and the avatar URL; for example,
                        // list 7 and user 42 give "?listID=7&userId=42&userAvatarUrl=" followed by
                        // the avatar URL.
                        shareEntity = new ShareEntity();
                        shareEntity.setTitle("快来看我的种草清单-" + listTitle);
                        shareEntity.setShareMessage(listDesc);
                        shareEntity.setShareImgUrl(pl.getShareImageUrl());
                        shareEntity.setImage(pl.getShareImageUrl());
                        String userAvatarUrl = AccountUtils.getLoginAccount().getHeadUrl();
                        String shareUrl = Urls.SHARE_LIST + "?listID=" + listID + "&userId=" + AccountUtils.getLoginAccount().getUserId() + "&userAvatarUrl=" + userAvatarUrl;
                        shareEntity.setUrl(shareUrl);
                        if (isLoadMore) {
                            // An empty load-more page shows a toast and turns pull-to-load off
                            // until the next refresh; a non-empty page is appended to products.
                            if (data == null || data.size() == 0) {
                                ToastUtils.show(ProductListDetailActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
                                plv_content.setPullLoadEnable(false);
                            } else {

                                products.addAll(data);
                            }
                            plv_content.stopLoadMore();
                        } else {

                            // A refresh replaces everything loaded before; an empty first page
                            // switches to the no-data layout.
                            products.clear();
                            if (data != null && data.size() != 0) {
                                setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                                plv_content.setVisibility(View.VISIBLE);
                                products.addAll(data);
                            } else {
                                setvViewTabVisible(View.GONE, View.VISIBLE, View.GONE);
                            }
                            plv_content.stopRefresh(true);
                        }

                        // The adapter receives the same products instance after every successful
                        // load, refresh or load-more.
                        adapter.setProductList(products);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // A failed load-more restores the page number, so the next attempt asks
                        // for the same page again. With no products loaded, this string failure
                        // shows the no-data layout.
                        if (isLoadMore) {
                            pageNo = previousPageNo;
                            plv_content.stopLoadMore();
                        }
                        plv_content.stopRefresh(true);
                        progressDialog.dismiss();
                        if (products != null && products.size() > 0) {
                            setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                        } else {
                            setvViewTabVisible(View.GONE, View.VISIBLE, View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Same recovery as the string failure, except that an empty list shows the
                        // network-error layout, whose tap handler retries the load.
                        if (isLoadMore) {
                            pageNo = previousPageNo;
                            plv_content.stopLoadMore();
                        }
                        plv_content.stopRefresh(true);
                        progressDialog.dismiss();
                        if (products != null && products.size() > 0) {
                            setvViewTabVisible(View.GONE, View.GONE, View.VISIBLE);
                        } else {
                            setvViewTabVisible(View.VISIBLE, View.GONE, View.GONE);
                        }


                    }
                });
    }

    /**
     * 转换字符集
     *
     * @param
     * @return
     */
    public String toChinese(String strvalue) {
        // Turns the string into bytes with ISO8859_1, decodes those bytes as UTF-8 and trims the
        // result. A null input gives "", and any encoding exception also gives "".
        String s = "";
        try {
            if (strvalue == null) {
                return "";
            } else {
                s = new String(strvalue.getBytes("ISO8859_1"), "UTF-8").trim();
            }
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * 获得我的库存列表
     */
    private void getAllInventoryList() {
        // 参数集合
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Asks for all of the user's lists (isAll = 1). The result is stored for
        // removeProToDefaultList, which takes its first entry as the target, and is also passed to
        // the adapter.
        bodyMap.put("isAll", String.valueOf(1));

        String sessionId = AccountUtils.getLoginAccount().getSessionId();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);

        HttpJsonToData.getT(Urls.INVENTORY_LIST, InventoryList.class, HttpManager.RequestType.FORCE_NETWORK, "", headers, bodyMap,
                new HttpJsonToData.HttpCallBack<InventoryList>() {
                    @Override
                    public void onSuccess(InventoryList cpl) {
                        super.onSuccess(cpl);
                        inventoryListData = cpl.getData();
                        adapter.setInventoryListData(inventoryListData);
                    }

                    @Override
                    public void onFailure(String error) {
                        super.onFailure(error);
                        // Only this string failure shows a toast; the Throwable failure below
                        // leaves the earlier inventoryListData unchanged and shows nothing.
                        ToastUtils.show(mActivity, "加载失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
    }

    @Override
    protected void onResume() {
        // Each resume reloads page one and the user's lists, so changes made in screens opened
        // from here appear on return. It also records a page counter and events through Mofang.
        super.onResume();
        //添加counter统计接口
        CountUtils.incCounterAsyn(4987, Urls.PRODUCT_LIST, Count.DEVIEC_ID);
        Mofang.onExtEvent(this, 5129, "page", Urls.PRODUCT_LIST, 0, null, "", "");
        Mofang.onResume(this, "清单内页");
        loadData(false);
        getAllInventoryList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Mofang.onPause(this);
        // The popup is dismissed on pause, so it is not left showing while the activity is in the
        // background.
        if (null != productSettingPopupWindow && productSettingPopupWindow.isShowing()) {
            productSettingPopupWindow.dismiss();
        }
    }


}
