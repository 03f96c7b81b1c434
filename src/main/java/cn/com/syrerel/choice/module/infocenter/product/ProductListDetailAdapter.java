/*
 * Shows a list of products as rows that can be swiped sideways. Each row's content fills the
 * screen width, and swiping left reveals a menu with a move button and a delete button. Touch
 * handling on each row tells a tap from a swipe: a tap opens the product detail page, and
 * releasing a swipe snaps the row fully open or fully closed. Each new press closes the other
 * rows, using the shared scrollViews list and the last swiped row. The menu buttons send requests
 * through SeedingUtil and, on success, show a toast, record statistics, update stored per-user
 * counts and ask the hosting ProductListDetailActivity to reload.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.config.Env;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.Product;
import cn.com.syrerel.choice.model.ProductList;
import cn.com.syrerel.choice.module.choice.InventoryListPopupWindow;
import cn.com.syrerel.choice.utils.AccountUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.SeedingUtil;

import com.imofan.android.basic.Mofang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductListDetailAdapter extends BaseImgAdapter<ProductList> {
    /**
     * Becomes false when a released swipe snaps a menu open, and true again when one snaps closed;
     * while false, a small-movement tap takes the snap branch instead of opening the detail page.
     */
    private boolean isItemClickable = true;
    private List<Product> productList;
    /**
     * ID of the list this screen shows, passed as the source list when a product is moved.
     */
    private int oldListID;
    /**
     * Last move and press x positions within the row, compared on release: a distance under 10 px
     * counts as a tap.
     */
    private float moveX;
    private float downX;
    /**
     * Row last released as a swipe; it is scrolled closed on the next press on any row.
     */
    private View view;
    /**
     * Position of the row that started the current gesture, or -1 for none; reset on release and
     * on any action other than down or move.
     */
    private int curPosition = -1;
    /**
     * Each row scroll view is added once when first bound, so a press can close every menu; its
     * size follows the number of row views created, not the number of products.
     */
    private ArrayList<HorizontalScrollView> scrollViews = new ArrayList<HorizontalScrollView>();
    /**
     * Target lists for the move popup; the move handler calls size() on it, so it must be set
     * before that button is used.
     */
    private List<InventoryList.DataEntity> inventoryListData;
    private boolean hasMove;
    private Context context;

    /**
     * Replaces the data and redraws every row; a null list gives zero rows.
     */
    public void setProductList(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }
    /**
     * No redraw here, because only the move popup reads this data.
     */
    public void setInventoryListData(List<InventoryList.DataEntity> data) {
        this.inventoryListData = data;
    }
    public ProductListDetailAdapter(Context mContext, int oldListID) {
        super(mContext);
        this.context = mContext;
        this.oldListID = oldListID;
    }

    @Override
    public int getCount() {
        return productList != null ? productList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_product_list_detail_item, parent, false);
            holder = new ViewHolder(convertView);

            // Setting the content width to the screen width leaves the menu beyond the right edge,
            // where only a horizontal scroll shows it.
            ViewGroup.LayoutParams layoutParams = holder.rlayout_content.getLayoutParams();
            layoutParams.width = Env.screenWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_move.setTag(pos);
        holder.tv_delete.setTag(pos);
        final Product product = productList.get(pos);
        //加载商品图片
        ImageLoader.load(product.getProductImageUrl(), holder.iv_productIcon, null, null);
        //商品标题
        holder.tv_productTitle.setText(product.getProductTitle());
        //商品品牌
        holder.tv_productBrand.setText(product.getProductBrand());
        //商品货币种类符号
        String productCurrency = product.getProductCurrency();
        //商品销售价格
        holder.tv_productPrice.setText(productCurrency + product.getProductPrice());
        //有多少人种草
        int seeding = product.getSeedingCount();
        // 1234 shows as "1234人已种"; anything from 100000 upward shows the fixed "99999+" text.
        String productSeedingCount = "";
        if (seeding >= 100000) {
            productSeedingCount = "99999+人已种";
        } else {
            productSeedingCount = seeding + "人已种";
        }
        holder.tv_seedingCount.setText(productSeedingCount);
        // The contains check keeps one entry per recycled holder.
        if (!scrollViews.contains(holder.hsv)) {
            scrollViews.add(holder.hsv);
        }
        // A new listener is made on each bind, capturing this pos and product, so a recycled view
        // acts on the product it now shows.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the first row pressed claims the gesture; later rows leave
                        // curPosition as it is.
                        if (curPosition == -1) {
                            curPosition = pos;
                        }

                        // 收起其他条目的侧滑菜单
                        int j = 0;
                        // Every other row's menu closes when a new touch begins. The touched
                        // row is recognised by its own scroll view.
                        for (HorizontalScrollView scrollView : scrollViews) {
                            // v is convertView, whose tag is the holder set when the row was
                            // inflated.
                            if (scrollView != ((ViewHolder) v.getTag()).hsv) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                            j++;
                        }

                        downX = event.getX();
                        // A tap may bring no move events, so the last move starts at the press.
                        moveX = downX;
                        // The stored row is closed even when it is the row being pressed.
                        if (view != null) {
                            ViewHolder holder = (ViewHolder) view.getTag();
                            holder.hsv.smoothScrollTo(0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        // Move events on any row other than the one that started the gesture are
                        // consumed here.
                        if (curPosition != pos) {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        curPosition = -1;

                        // Example: pressed at x=100 and last moved to x=106 gives a distance of 6,
                        // so with no menu open the detail page opens for this product ID.
                        if (Math.abs(moveX - downX) < 10 && isItemClickable == true) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("productID", product.getProductID());
                            IntentUtils.startActivity(context, ProductDetailActivity.class, bundle);
                        } else {
                            // 滑动超过菜单一半宽度则展开菜单，否则收起
                            final ViewHolder holder = (ViewHolder) v.getTag();
                            view = v;
                            // Example: with a 200 px menu, scrollX 120 is at least 100, so the row
                            // snaps to 200 and taps are blocked; scrollX 80 snaps the row back to
                            // 0.
                            int hsvWith = holder.hsv.getScrollX();
                            int actionW = holder.llayout_menu.getWidth();
                            if (hsvWith < (actionW / 2)) {
                                holder.hsv.smoothScrollTo(0, 0);
                                isItemClickable = true;
                            } else {
                                holder.hsv.smoothScrollTo(actionW, 0);
                                isItemClickable = false;
                            }
                            // Returning true consumes the release, so nothing further handles it
                            // as a click.
                            return true;
                        }
                        break;
                    default:
                        curPosition = -1;
                        break;
                }
                return false;
            }

        });
        // A recycled row that was left scrolled is reset at once, without animation, so the new
        // product never appears with its menu open.
        if (holder.hsv.getScrollX() != 0) {
            holder.hsv.scrollTo(0, 0);
        }

        // Each bind makes fresh listeners carrying this row's product ID.
        holder.tv_move.setOnClickListener(new MenuClickListener(product.getProductID()));
        holder.tv_delete.setOnClickListener(new MenuClickListener(product.getProductID()));

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and kept in the row's
     * tag.
     */
    class ViewHolder {
        HorizontalScrollView hsv;
        View rlayout_content;
        ImageView iv_productIcon;
        TextView tv_productTitle;
        TextView tv_productBrand;
        TextView tv_productPrice;
        TextView tv_productCurrency;
        TextView tv_seedingCount;
        LinearLayout llayout_menu;
        TextView tv_move;
        TextView tv_delete;

        public ViewHolder(View view) {
            hsv = (HorizontalScrollView) view.findViewById(R.id.hsv);
            rlayout_content = view.findViewById(R.id.rlayout_content);
            iv_productIcon = (ImageView) view.findViewById(R.id.iv_productIcon);
            tv_productTitle = (TextView) view.findViewById(R.id.tv_productTitle);
            tv_productBrand = (TextView) view.findViewById(R.id.tv_productBrand);
            tv_productPrice = (TextView) view.findViewById(R.id.tv_productPrice);
            tv_productCurrency = (TextView) view.findViewById(R.id.tv_productCurrency);
            tv_seedingCount = (TextView) view.findViewById(R.id.tv_seedingCount);
            llayout_menu = (LinearLayout) view.findViewById(R.id.llayout_menu);
            tv_move = (TextView) view.findViewById(R.id.tv_move);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Both menu buttons use this listener, which picks the action by the clicked view's ID.
     */
    private class MenuClickListener implements View.OnClickListener {

        private int productID;
        private boolean isEmpty = false;

        public MenuClickListener(int productID) {
            this.productID = productID;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_move:
                    //移动至其他清单
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        //该商品被点击 统计一次
                        CountUtils.incCounterAsyn(4989, "", Count.DEVIEC_ID);
                        
                        // With exactly one entry, a toast replaces the popup.
                        if (inventoryListData.size() == 1) {
                            ToastUtils.showShort(context,"请先创建清单哦");
                        } else {
                            // The context must be an Activity here, or the cast throws.
                            InventoryListPopupWindow.showAllInventoryListPopupWindow((Activity) context, inventoryListData, true, new InventoryListPopupWindow.OnCreateProductListCallBack() {
                                @Override
                                public void onFinish(final String title, String desc, int listID) {


                                    // Moves the product from oldListID into the list chosen in the
                                    // popup.
                                    SeedingUtil.growGrass(listID, productID, oldListID, 3, new SeedingUtil.OnGrowGrassCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Mofang.onExtEvent(context,
                                                    5183,
                                                    "event",
                                                    "", 0,
                                                    null,
                                                    "",
                                                    "");
                                            ToastUtils.showShort(context,"已移动至" + title);
                                            // Removing through the iterator avoids
                                            // ConcurrentModificationException, and every entry
                                            // with this ID is removed, including duplicates.
                                            for (Iterator<Product> iterator = productList.iterator(); iterator.hasNext(); ) {
                                                Product product = iterator.next();
                                                if (productID == product.getProductID()) {
                                                    iterator.remove();
                                                }
                                            }

                                            ((ProductListDetailActivity) context).loadData(false);
                                            // Redraws right after the activity is asked to reload,
                                            // with the moved product already gone from the local
                                            // list.
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            // The server's message is appended to the failure
                                            // text.
                                            ToastUtils.showShort(context,"移动失败，" + msg);
                                        }
                                    });
                                }

                                @Override
                                public void onFail(String msg) {

                                }
                            });
                        }
                    } else {
                        ToastUtils.showShort(context,"网络异常，请检查网络设置");
                    }
                    break;
                case R.id.tv_delete:
                    //除草
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        //该商品被点击 统计一次
                        CountUtils.incCounterAsyn(4990, "", Count.DEVIEC_ID);
                        
                        // Both list IDs are -1 here, unlike a move.
                        SeedingUtil.growGrass(-1, productID, -1, 2, new SeedingUtil.OnGrowGrassCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showShort(context,"已除草");
                                //统计  除草
                                Mofang.onExtEvent(context,
                                        5184,
                                        "event",
                                        "", 0,
                                        null,
                                        "",
                                        "");

                                // The per-user count for this product drops by one: a stored 5
                                // becomes 4, and a missing entry reads as 0 and becomes -1.
                                int productCount = PreferencesUtils.getPreference(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), 0) - 1;
                                PreferencesUtils.setPreferences(context, "seedingCount" + AccountUtils.getUserID(), String.valueOf(productID), productCount);
                                // Clears this product's per-user state flag to 0.
                                PreferencesUtils.setPreferences(context, "state" + AccountUtils.getUserID(), String.valueOf(productID), 0);

                                ((ProductListDetailActivity) context).loadData(false);
                                // This adapter's productList is not edited here, so the row
                                // remains until the data changes through the activity's reload.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtils.showShort(context,"除草失败，" + msg);
                            }
                        });
                    } else {
                        // As with moving, being offline only shows a toast.
                        ToastUtils.showShort(context,"网络异常，请检查网络设置");
                    }
                    break;
            }
        }
    }
}
