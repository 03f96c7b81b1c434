/*
 * Lays out the activity's product lists two per row: row p shows the list at index 2p on the left
 * and the one at 2p+1 on the right. setDataEntityList stores the activity's list reference and
 * redraws. Each cell shows a title, a count, up to four thumbnails or an empty placeholder.
 * Tapping a cell opens ProductListDetailActivity with the list's id, description and title.
 */
package cn.com.syrerel.choice.module.infocenter.product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.InventoryList;
import cn.com.syrerel.choice.model.InventoryList.DataEntity;
import cn.com.syrerel.choice.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的爱用 产品清单列表适配器
 */
public class InventoryListAdapter extends BaseImgAdapter<InventoryList> {
    /**
     * Held by reference from the activity and null until the first setDataEntityList, so getCount
     * returns 0 before any data arrives.
     */
    private List<DataEntity> dataEntityList; // 产品货单详情列表
    private Context context;

    public InventoryListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setDataEntityList(List<DataEntity> dataEntityList) {
        this.dataEntityList = dataEntityList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows equal the item count halved and rounded up: 5 items give 2 + 1 = 3 rows, and 4
        // items give 2.
        return dataEntityList == null ? 0 : ((dataEntityList.size() / 2) + dataEntityList.size() % 2);
    }

    @Override
    public Object getItem(int position) {
        return dataEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, so every visibility and listener below is set again on each bind
        // rather than trusting a reused view's old state.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_product_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 设置 左边产品清单
        final DataEntity leftInventoryList = dataEntityList.get(position * 2);
        if (leftInventoryList != null) {
            // 产品清单名称
            viewHolder.tv_productListLeft.setText(leftInventoryList.getListTitle());
            // The list titled 默认清单 shows its real count. Every other left-cell list is capped at
            // 15, so num 20 shows "(15)" and num 8 shows "(8)".
            if ("默认清单".equals(leftInventoryList.getListTitle())) {
                viewHolder.tv_productListLeftCount.setText("(" + leftInventoryList.getNum() + ")");
            } else {
                viewHolder.tv_productListLeftCount.setText("(" + (leftInventoryList.getNum() >= 15 ? 15 : leftInventoryList.getNum()) + ")");
            }

            // 图片路径的集合
            List<String> leftListImageUrls = leftInventoryList.getListImageUrls();
            // The size is used only as the initial capacity of the view list.
            int leftListImageUrlsSize = leftListImageUrls == null ? 0 : leftListImageUrls.size();
            // 存放产品图片的View数组
            List<ImageView> leftImageViewList = new ArrayList<>(leftListImageUrlsSize);
            if (leftListImageUrls != null && leftListImageUrls.size() > 0) {
                viewHolder.llayout_leftProductList.setVisibility(View.VISIBLE);
                viewHolder.llayout_leftNoProductList.setVisibility(View.GONE);
                // 创建ImageView数组
                leftImageViewList.add(viewHolder.iv_leftProduct1);
                leftImageViewList.add(viewHolder.iv_leftProduct2);
                leftImageViewList.add(viewHolder.iv_leftProduct3);
                leftImageViewList.add(viewHolder.iv_leftProduct4);

                // There are always four slots, and the first min(n, 4) load URLs. With 2 URLs,
                // slots 0 and 1 show images and slots 2 and 3 go INVISIBLE, which keeps their
                // space. URLs past the fourth are ignored.
                for (int i = 0; i < leftImageViewList.size(); i++) {
                    if (i > leftListImageUrls.size() - 1) {
                        leftImageViewList.get(i).setVisibility(View.INVISIBLE);
                    } else {
                        leftImageViewList.get(i).setVisibility(View.VISIBLE);
                        ImageLoader.load(leftListImageUrls.get(i), leftImageViewList.get(i), null, null);
                    }
                }
            } else {
                viewHolder.llayout_leftProductList.setVisibility(View.GONE);
                viewHolder.llayout_leftNoProductList.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind so a recycled row opens the list it now
            // shows. It passes the keys listID, listDesc and listTitle.
            viewHolder.rlayout_leftProductList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("listID", leftInventoryList.getListID());
                    bundle.putString("listDesc", leftInventoryList.getListDesc());
                    bundle.putString("listTitle", leftInventoryList.getListTitle());
                    IntentUtils.startActivity(context, ProductListDetailActivity.class, bundle);
                }
            });
        }
        // 如果list中有下一个元素，设置右边产品清单
        if ((position * 2 + 1) < dataEntityList.size()) {
            viewHolder.rlayout_rightProductList.setVisibility(View.VISIBLE);
            // 设置右边产品清单
            final DataEntity rightInventoryList = dataEntityList.get(position * 2 + 1);
            if (rightInventoryList != null) {
                // 产品清单名称
                viewHolder.tv_productListRight.setText(rightInventoryList.getListTitle());
                // Unlike the left cell, the right count is capped at 15 with no exception for the
                // default list.
                viewHolder.tv_productListRightCount.setText("(" + (rightInventoryList.getNum() >= 15 ? 15 : rightInventoryList.getNum()) + ")");
                // 图片路径的集合
                List<String> rightListImageUrls = rightInventoryList.getListImageUrls();
                int rightListImageUrlsSize = rightListImageUrls == null ? 0 : rightListImageUrls.size();
                // 存放产品图片的View数组
                List<ImageView> rightImageViewList = new ArrayList<>(rightListImageUrlsSize);
                if (rightListImageUrls != null && rightListImageUrlsSize > 0) {
                    viewHolder.llayout_rightProductList.setVisibility(View.VISIBLE);
                    viewHolder.llayout_rightNoProductList.setVisibility(View.GONE);
                    // 创建ImageView数组
                    rightImageViewList.add(viewHolder.iv_rightProduct1);
                    rightImageViewList.add(viewHolder.iv_rightProduct2);
                    rightImageViewList.add(viewHolder.iv_rightProduct3);
                    rightImageViewList.add(viewHolder.iv_rightProduct4);
                    // Follows the same slot rule as the left cell: slots past the last URL go
                    // INVISIBLE.
                    for (int i = 0; i < rightImageViewList.size(); i++) {
                        if (i > rightListImageUrls.size() - 1) {
                            rightImageViewList.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            rightImageViewList.get(i).setVisibility(View.VISIBLE);
                            ImageLoader.load(rightListImageUrls.get(i), rightImageViewList.get(i), null, null);
                        }
                    }
                } else {
                    viewHolder.llayout_rightProductList.setVisibility(View.GONE);
                    viewHolder.llayout_rightNoProductList.setVisibility(View.VISIBLE);
                }
                viewHolder.rlayout_rightProductList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("listID", rightInventoryList.getListID());
                        bundle.putString("listDesc", rightInventoryList.getListDesc());
                        bundle.putString("listTitle", rightInventoryList.getListTitle());
                        IntentUtils.startActivity(context, ProductListDetailActivity.class, bundle);

                    }
                });
            }
        } else {
            viewHolder.rlayout_rightProductList.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the view lookups for one inflated row and is stored as that row's tag for reuse.
     */
    class ViewHolder {
        RelativeLayout rlayout_leftProductList; // 左边产品清单
        TextView tv_productListLeft, tv_productListLeftCount; // 产品货单名称，产品货单数量
        LinearLayout llayout_leftProductList, llayout_leftNoProductList; // 左边有无产品货单布局
        ImageView iv_leftProduct1, iv_leftProduct2, iv_leftProduct3, iv_leftProduct4; // 产品货单图片

        RelativeLayout rlayout_rightProductList; // 右侧产品清单
        TextView tv_productListRight, tv_productListRightCount; // 产品货单名称，产品货单数量
        LinearLayout llayout_rightProductList, llayout_rightNoProductList; // 有无产品货单布局
        ImageView iv_rightProduct1, iv_rightProduct2, iv_rightProduct3, iv_rightProduct4; // 产品货单图片


        /**
         * Looks up both cells' views once, from the lv_product_list_item layout.
         */
        public ViewHolder(View itemView) {
            rlayout_leftProductList = (RelativeLayout) itemView.findViewById(R.id.rlayout_leftProductList);
            tv_productListLeft = (TextView) itemView.findViewById(R.id.tv_productListLeft);
            tv_productListLeftCount = (TextView) itemView.findViewById(R.id.tv_productListLeftCount);
            llayout_leftProductList = (LinearLayout) itemView.findViewById(R.id.llayout_leftProductList);
            llayout_leftNoProductList = (LinearLayout) itemView.findViewById(R.id.llayout_leftNoProductList);
            iv_leftProduct1 = (ImageView) itemView.findViewById(R.id.iv_leftProduct1);
            iv_leftProduct2 = (ImageView) itemView.findViewById(R.id.iv_leftProduct2);
            iv_leftProduct3 = (ImageView) itemView.findViewById(R.id.iv_leftProduct3);
            iv_leftProduct4 = (ImageView) itemView.findViewById(R.id.iv_leftProduct4);

            rlayout_rightProductList = (RelativeLayout) itemView.findViewById(R.id.rlayout_rightProductList);
            tv_productListRight = (TextView) itemView.findViewById(R.id.tv_productListRight);
            tv_productListRightCount = (TextView) itemView.findViewById(R.id.tv_productListRightCount);
            llayout_rightProductList = (LinearLayout) itemView.findViewById(R.id.llayout_rightProductList);
            llayout_rightNoProductList = (LinearLayout) itemView.findViewById(R.id.llayout_rightNoProductList);
            iv_rightProduct1 = (ImageView) itemView.findViewById(R.id.iv_rightProduct1);
            iv_rightProduct2 = (ImageView) itemView.findViewById(R.id.iv_rightProduct2);
            iv_rightProduct3 = (ImageView) itemView.findViewById(R.id.iv_rightProduct3);
            iv_rightProduct4 = (ImageView) itemView.findViewById(R.id.iv_rightProduct4);
        }
    }
}
