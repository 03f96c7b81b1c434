/*
 * Binds a list of products into list rows that each hold two products side by side: the product at
 * index 2n goes on the left of row n and the one at 2n+1 on the right. For each product, getView
 * merges the server's seeding count with a count saved in preferences under "seedingCount" plus
 * the user ID, and writes the merged value back. When a user is logged in, it also sets up a
 * per-user seeded state under "state" plus the user ID, keyed by product ID. A
 * SeedingClickListener on each state icon toggles that state through SeedingUtil and then updates
 * the icon, the count and both preferences. Call setInventoryListData before the user can click,
 * because the add path passes that list to the inventory popup.
 */
package cn.com.syrerel.choice.module.infocenter.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.module.infocenter.login.LoginActivity;
import cn.com.syrerel.choice.module.infocenter.product.ProductDetailActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.SeedingUtil;
import cn.com.syrerel.choice.utils.TextUtils;

import com.imofan.android.basic.Mofang;

import java.util.List;

public class ProductAdapter extends BaseImgAdapter {
    private List<Product> productList;
    /**
     * Inventory lists offered in the popup when seeding; its first entry is the fallback list when
     * the popup returns no choice.
     */
    private List<InventoryList.DataEntity> inventoryListData;
    /**
     * Shown in the header label of each row; setProductTotal refreshes the list so the label
     * updates.
     */
    private int productTotal;
    private Context context;
    /**
     * When true, each seed or unseed click also logs a Mofang event.
     */
    private boolean isFromArticleActivity;
    /**
     * When true, the count header is hidden on every row; when false, only row 0 shows it.
     */
    private boolean isShowTotal;

    /**
     * The click paths cast this context to Activity, so it must be an Activity.
     */
    public ProductAdapter(Context context, boolean isFromArticleActivity) {
        super(context);
        this.context = context;
        this.isFromArticleActivity = isFromArticleActivity;
    }

    public void setShowTotal(boolean isShowTotal) {
        this.isShowTotal = isShowTotal;
    }

    /**
     * Does not call notifyDataSetChanged; listeners read the field when clicked, so a later set
     * still reaches existing rows.
     */
    public void setInventoryListData(List<InventoryList.DataEntity> inventoryListData) {
        this.inventoryListData = inventoryListData;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }

    public void setProductTotal(int productTotal) {
        this.productTotal = productTotal;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per pair of products, rounded up: 5 products give 5/2 + 5%2 = 2 + 1 = 3 rows,
        // and a null list gives 0.
        return productList == null ? 0 : productList.size() / 2 + productList.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent means the layout's root layout params are not applied; the
        // holder is cached in the view's tag so recycled rows skip the findViewById lookups.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_product_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch sets the visibility explicitly, because a recycled row may still carry the
        // header state of row 0.
        if (isShowTotal)
            holder.llayout_productCount.setVisibility(View.GONE);
        else
            if (position == 0)
                holder.llayout_productCount.setVisibility(View.VISIBLE);
            else
                holder.llayout_productCount.setVisibility(View.GONE);
        holder.tv_total.setText("推荐（" + productTotal + "）");

        //左边商品
        final Product leftProduct = productList.get(position * 2);
        if (leftProduct != null) {
            holder.llayout_leftProduct.setVisibility(View.VISIBLE);
            ImageLoader.load(leftProduct.getProductImageUrl(), holder.iv_leftProductCover, null, null);
            holder.tv_leftProductBrand.setText(leftProduct.getProductBrand());
            holder.tv_leftProductTitle.setText(leftProduct.getProductTitle());
            String leftProductCurrency = leftProduct.getProductCurrency();
            holder.tv_leftProductPrice.setText(leftProductCurrency + leftProduct.getProductPrice());
            // A default of -1 means no saved count. The larger of the saved and server counts
            // wins, so a count raised by a click survives a rebind with an older server value. For
            // example, server 12 and saved 13 show 13.
            int localLeftSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(leftProduct.getProductID()),
                    -1);
            int leftSeedingCount = leftProduct.getSeedingCount();
            if (localLeftSeedingCount > leftSeedingCount) {
                leftSeedingCount = localLeftSeedingCount;
            }
            String leftProductSeedingCount;
            // Counts of 100000 or more show a capped label; for example, 99999 shows as "99999"
            // plus the suffix, and 100000 shows the capped text.
            if (leftSeedingCount >= 100000) {
                leftProductSeedingCount = "99999+人已种";
            } else {
                leftProductSeedingCount = leftSeedingCount + "人已种";
            }
            holder.tv_leftProductCount.setText(leftProductSeedingCount);
            // The merged value is saved again, so without a click the saved count never drops
            // below a value already shown.
            PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(leftProduct.getProductID()), leftSeedingCount);

            // state -1未保存时取商品自带的值，1已种草0未种草
            if (AccountUtils.isLogin()) {
                String userID = AccountUtils.getUserID();
                // State is seeded from the product only the first time. After that the saved
                // value, which clicks update, takes precedence over whatever the server sends.
                if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(leftProduct.getProductID()), -1) == -1) {
                    PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(leftProduct.getProductID()),
                            leftProduct.getState());
                }
                // Only 0 shows the unseeded icon; 1 or any other saved value shows the seeded
                // icon. When logged out this block is skipped and the icon is left as it is.
                if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(leftProduct.getProductID()), -1) == 0) {
                    ImageLoader.load(R.mipmap.prod_unseeding_icon, holder.iv_leftProductState, null, null);
                } else {
                    ImageLoader.load(R.mipmap.prod_seeded_icon, holder.iv_leftProductState, null, null);
                }
            }
            // A new listener is bound on every getView, so the listener always holds the count for
            // the product now in this slot.
            holder.iv_leftProductState.setOnClickListener(new SeedingClickListener(leftProduct.getProductID(), holder.iv_leftProductState,
                    holder.tv_leftProductCount, leftSeedingCount));
            holder.llayout_leftProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("productID", leftProduct.getProductID());
                    IntentUtils.startActivity(context, ProductDetailActivity.class, bundle);
                }
            });
        } else {
            // GONE removes the left cell from the layout when the list holds null at that index.
            holder.llayout_leftProduct.setVisibility(View.GONE);
        }

        //右边商品
        if (position * 2 + 1 < productList.size()) {
            final Product rightProduct = productList.get(position * 2 + 1);
            if (rightProduct != null) {
                holder.llayout_rightProduct.setVisibility(View.VISIBLE);
                ImageLoader.load(rightProduct.getProductImageUrl(), holder.iv_rightProductCover, null, null);
                holder.tv_rightProductBrand.setText(rightProduct.getProductBrand());
                holder.tv_rightProductTitle.setText(rightProduct.getProductTitle());
                String rightProductCurrency = rightProduct.getProductCurrency();
                holder.tv_rightProductPrice.setText(rightProductCurrency + rightProduct.getProductPrice());
                // Same merge, cap, save and state rules as the left product.
                int localRightSeedingCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(rightProduct.getProductID()),
                        -1);
                int rightSeedingCount = rightProduct.getSeedingCount();
                if (localRightSeedingCount > rightSeedingCount) {
                    rightSeedingCount = localRightSeedingCount;
                }
                String rightProductSeedingCount;
                if (rightSeedingCount >= 100000) {
                    rightProductSeedingCount = "99999+人已种";
                } else {
                    rightProductSeedingCount = rightSeedingCount + "人已种";
                }
                holder.tv_rightProductCount.setText(rightProductSeedingCount);
                PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(rightProduct.getProductID()), rightSeedingCount);
                if (AccountUtils.isLogin()) {
                    String userID = AccountUtils.getUserID();
                    int rightProductState = PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(rightProduct.getProductID()), -1);
                    if (rightProductState == -1) {
                        PreferencesUtils.setPreferences(context, "state" + userID, String.valueOf(rightProduct.getProductID()),
                                rightProduct.getState());
                    }
                    if (PreferencesUtils.getPreference(context, "state" + userID, String.valueOf(rightProduct.getProductID()), -1) == 0) {
                        ImageLoader.load(R.mipmap.prod_unseeding_icon, holder.iv_rightProductState, null, null);
                    } else {
                        ImageLoader.load(R.mipmap.prod_seeded_icon, holder.iv_rightProductState, null, null);
                    }
                }
                holder.iv_rightProductState.setOnClickListener(new SeedingClickListener(rightProduct.getProductID(), holder.iv_rightProductState,
                        holder.tv_rightProductCount, rightSeedingCount));
                // Opens the same detail screen as the left cell with the same "productID" extra,
                // but builds the Intent directly.
                holder.llayout_rightProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("productID", rightProduct.getProductID());
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE, unlike the left cell's GONE, keeps the empty cell's space in the row.
                holder.llayout_rightProduct.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.llayout_rightProduct.setVisibility(View.INVISIBLE);
        }

        // True only for the last row. With 5 products, row 2 gives 4 >= 3 and row 1 gives 2 >= 3
        // is false. With 4 products, row 1 gives 2 >= 2.
        if (position * 2 >= productList.size() - 2) {
            holder.view_divider.setVisibility(View.VISIBLE);
        } else {
            holder.view_divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the views of one inflated row so recycled rows can be rebound without looking them up
     * again.
     */
    class ViewHolder {

        LinearLayout llayout_productCount;
        TextView tv_total;//总数
        LinearLayout llayout_leftProduct;
        ImageView iv_leftProductCover;//封面图
        TextView tv_leftProductBrand;//品牌
        TextView tv_leftProductTitle;//标题
        TextView tv_leftProductPrice;//价格
        TextView tv_leftProductCurrency;//币种
        TextView tv_leftProductCount;
        ImageView iv_leftProductState;//状态图标

        LinearLayout llayout_rightProduct;
        ImageView iv_rightProductCover;//封面图
        TextView tv_rightProductBrand;//品牌
        TextView tv_rightProductTitle;//标题
        TextView tv_rightProductPrice;//价格
        TextView tv_rightProductCurrency;//币种
        TextView tv_rightProductCount;
        ImageView iv_rightProductState;//状态图

        View view_divider;

        public ViewHolder(View view) {
            llayout_productCount = (LinearLayout) view.findViewById(R.id.llayout_productCount);
            tv_total = (TextView) view.findViewById(R.id.tv_total);

            //左商品
            llayout_leftProduct = (LinearLayout) view.findViewById(R.id.llayout_leftProduct);
            iv_leftProductCover = (ImageView) view.findViewById(R.id.iv_leftProductCover);
            tv_leftProductBrand = (TextView) view.findViewById(R.id.tv_leftProductBrand);
            tv_leftProductTitle = (TextView) view.findViewById(R.id.tv_leftProductTitle);
            tv_leftProductPrice = (TextView) view.findViewById(R.id.tv_leftProductPrice);
            tv_leftProductCurrency = (TextView) view.findViewById(R.id.tv_leftProductCurrency);
            tv_leftProductCount = (TextView) view.findViewById(R.id.tv_leftProductCount);
            iv_leftProductState = (ImageView) view.findViewById(R.id.iv_leftProductState);

            //右商品
            llayout_rightProduct = (LinearLayout) view.findViewById(R.id.llayout_rightProduct);
            iv_rightProductCover = (ImageView) view.findViewById(R.id.iv_rightProductCover);
            tv_rightProductBrand = (TextView) view.findViewById(R.id.tv_rightProductBrand);
            tv_rightProductTitle = (TextView) view.findViewById(R.id.tv_rightProductTitle);
            tv_rightProductPrice = (TextView) view.findViewById(R.id.tv_rightProductPrice);
            tv_rightProductCurrency = (TextView) view.findViewById(R.id.tv_rightProductCurrency);
            tv_rightProductCount = (TextView) view.findViewById(R.id.tv_rightProductCount);
            iv_rightProductState = (ImageView) view.findViewById(R.id.iv_rightProductState);

            view_divider = view.findViewById(R.id.view_divider);
        }
    }

    /**
     * One listener is created per bound slot. It starts from the merged count shown in the slot, and each
     * successful click changes its own copy by one.
     */
    private class SeedingClickListener implements View.OnClickListener {
        private int productID;
        private ImageView iv_seeding;
        private TextView tv_seedingCount;
        private int seedingCount;
        /**
         * Decided afresh on each click from the saved state, then read again by the result
         * callback.
         */
        private int operation;//1 种草2 除草
        /**
         * Set when the popup returns no title, no description and -1 as the list ID; it selects
         * the default-list message on success.
         */
        private boolean isEmpty = false;
        /**
         * Written to preferences after each successful request; the next click derives operation
         * from it.
         */
        private int state;//1种草0除草

        public SeedingClickListener(int productID, ImageView iv_seeding, TextView tv_seedingCount, int seedingCount) {
            this.productID = productID;
            this.iv_seeding = iv_seeding;
            this.tv_seedingCount = tv_seedingCount;
            this.seedingCount = seedingCount;
        }

        @Override
        public void onClick(View v) {

            // A saved 1 means seeded, so the click removes (2). A saved 0 or a missing entry (-1)
            // means add (1).
            operation = PreferencesUtils.getPreference(context, "state" + AccountUtils.getUserID(), String.valueOf(productID), -1) == 1 ? 2 : 1;

            // Login is checked before the network; a logged-out user goes to LoginActivity
            // whatever the network state.
            if (AccountUtils.isLogin()) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (operation == 1) {
                        if (isFromArticleActivity) {
                            Mofang.onEvent(context, "种草单品", "文章终端页弹窗");
                        }
                        // The add path first asks the user for an inventory list, and the request
                        // is sent only from onFinish. onFail sends nothing and leaves the icon
                        // unchanged.
                        InventoryListPopupWindow.showAllInventoryListPopupWindow((Activity) context, inventoryListData, false, new InventoryListPopupWindow.OnCreateProductListCallBack() {
                            @Override
                            public void onFail(String message) {

                            }

                            @Override
                            public void onFinish(String title, String desc, int listID) {
                                // Reset on each finish, because the same listener can handle many
                                // clicks.
                                isEmpty = false;
                                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && listID == -1) {
                                    isEmpty = true;
                                    // With no list chosen, the first inventory list's ID is used;
                                    // if there are no lists, listID stays -1.
                                    if (inventoryListData != null && inventoryListData.size() > 0) {
                                        listID = inventoryListData.get(0).getListID();
                                    }
                                }
                                growOrDeleteGrass(title, listID);
                            }
                        });
                    } else {
                        if (isFromArticleActivity) {
                            Mofang.onEvent(context, "取消种草", "文章终端页弹窗");
                        }
                        // Removal needs no list: an empty title and -1 are passed.
                        growOrDeleteGrass("", -1);
                    }

                } else {
                    ToastUtils.showShort(context, "网络异常,请检查网络设置");
                }
            } else {
                IntentUtils.startActivity(context, LoginActivity.class);
            }
        }

        /**
         * Sends the operation chosen in onClick. The UI and preferences change only in the
         * callbacks, so a failed request leaves the stored count and state as they were.
         */
        private void growOrDeleteGrass(final String title, int listID) {
            SeedingUtil.growGrass(listID, productID, -1, operation, new SeedingUtil.OnGrowGrassCallback() {
                @Override
                public void onSuccess() {
                    // For an add, the message names the list title, or the default list when
                    // isEmpty is set.
                    String productSeedingCount;
                    if (operation == 1) {
                        UploadTaskUtils.uploadGrowGrassTask((Activity) context, isEmpty ? "成功加入默认清单" : "已加入" + title);
                        ImageLoader.load(R.mipmap.prod_seeded_icon, iv_seeding, null, null);
                        // Changes the listener's copy by one and saves it, so an add then a remove
                        // on one slot goes 12, then 13, then 12.
                        seedingCount = seedingCount + 1;
                        if (seedingCount >= 100000) {
                            productSeedingCount = "99999+人已种";
                        } else {
                            productSeedingCount = seedingCount + "人已种";
                        }
                        tv_seedingCount.setText(productSeedingCount);
                        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                        // Saved below, so the next click on this product chooses removal (2).
                        state = 1;
                    } else {
                        ToastUtils.showShort(context, "已除草");
                        ImageLoader.load(R.mipmap.prod_unseeding_icon, iv_seeding, null, null);
                        // The same 100000 cap applies after the decrement, and the new value is
                        // saved like an add.
                        seedingCount = seedingCount - 1;
                        if (seedingCount >= 100000) {
                            productSeedingCount = "99999+人已种";
                        } else {
                            productSeedingCount = seedingCount + "人已种";
                        }
                        tv_seedingCount.setText(productSeedingCount);
                        PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), seedingCount);
                        state = 0;

                    }
                    // Written after both branches, so the next click and the next bind both see
                    // the new state.
                    PreferencesUtils.setPreferences(context, "state" + AccountUtils.getUserID(), String.valueOf(productID), state);
                }

                @Override
                public void onFailure(String msg) {
                    // Restores the icon for the state before the click: unseeded after a failed
                    // add, seeded after a failed removal. The count and saved state are left
                    // untouched.
                    if (operation == 1) {
                        ImageLoader.load(R.mipmap.prod_unseeding_icon, iv_seeding, null, null);
                        ToastUtils.showShort(context, "种草失败，" + msg);
                    } else {
                        ImageLoader.load(R.mipmap.prod_seeded_icon, iv_seeding, null, null);
                        ToastUtils.showShort(context, "除草失败，" + msg);
                    }
                }
            });
        }
    }
}
