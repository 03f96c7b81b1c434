/*
 * Shows a bottom-anchored popup that lists products together with their inventory data, using a
 * ProductAdapter. Everything is static: the popup and the activity it belongs to are kept in
 * fields from showProductList until dismissPopupWindow clears them, so only one popup is tracked
 * at a time. While the popup is open, the activity's window is dimmed to 0.5 alpha, and both the
 * close button and the dismiss listener restore it to 1.
 */
package cn.com.syrerel.choice.module.choice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.config.Urls;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.module.infocenter.media.ProductAdapter;

import com.imofan.android.basic.Mofang;

import java.util.List;

public class ProductListPopupWindow {

    /**
     * Holds the popup that is currently tracked and becomes null after dismissPopupWindow. Each
     * call to showProductList replaces it.
     */
    public static PopupWindow pw_productList;
    private static Activity mActivity;

    /**
     * 显示单品列表弹窗
     */
    public static void showProductList(Activity activity2Context, List<Product> productList,
                                       List<InventoryList.DataEntity> allInventoryList) {
        // Replaces any activity stored by an earlier call, and the alpha changes below act on this
        // one.
        mActivity = activity2Context;
        Mofang.onExtEvent(mActivity, 5121, "page", Urls.GET_ARTICLE_PRODUCTS, 0, null, "", "");
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pw_product_list, null);
        TextView tv_productTotal = (TextView) view.findViewById(R.id.tv_productTotal);
        ListView lv_productList = (ListView) view.findViewById(R.id.lv_productList);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

        ProductAdapter adapter = new ProductAdapter(mActivity, true);
        adapter.setProductList(productList);
        adapter.setInventoryListData(allInventoryList);
        adapter.setShowTotal(true);
        lv_productList.setAdapter(adapter);

        // The count label is set only for a non-empty list; otherwise the layout's own text stays.
        if (productList != null && productList.size() > 0) {
            tv_productTotal.setText("单品（" + productList.size() + "）");
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha must be restored before dismissPopupWindow, because that call clears
                // mActivity, which setParentViewAlpha needs.
                setParentViewAlpha(1);
                dismissPopupWindow();
            }
        });
        // Height is the screen height minus 500 pixels, so a 1920-pixel screen gives a 1420-pixel
        // popup.
        int height = Env.screenHeight - 500;
        pw_productList = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        pw_productList.setTouchable(true);
        pw_productList.setFocusable(true);
        pw_productList.setOutsideTouchable(true);
        // A background drawable, even one with a null bitmap, is what lets outside touches close a
        // PopupWindow on older Android versions.
        pw_productList.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), (Bitmap) null));
        setParentViewAlpha(0.5f);
        pw_productList.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on every kind of dismissal, including outside touches, so the dimming
                // is always undone. The call that follows only clears the fields, because the
                // popup is no longer showing.
                setParentViewAlpha(1);
                dismissPopupWindow();
            }
        });

        pw_productList.setAnimationStyle(R.style.FROM_BOTTOM_IN);
        pw_productList.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置父布局背景亮度
     *
     * @param alpha
     */
    private static void setParentViewAlpha(float alpha) {
        // Changing the alpha of the whole window's attributes dims everything behind the popup; 1
        // restores full brightness.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;// 0.0-1.0 由暗到明
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * 关闭弹窗
     */
    public static void dismissPopupWindow() {
        // The guard makes repeated calls harmless; the references are cleared whenever a popup
        // is held, whether or not it is still visible.
        if (pw_productList != null) {
            if (pw_productList.isShowing()) {
                pw_productList.dismiss();
            }
            pw_productList = null;
            mActivity = null;
        }
    }


}
