package cn.com.syrerel.choice.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import cn.com.pc.framwork.module.imageloader.ImageLoaderConfig;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 泛型基类
 * 
 * @param <T>
 */
public abstract class BaseDataAdapter<T> extends BaseAdapter {
	
	// 日志标记
	private static final String TAG = "BaseDataAdapter";
	
	//数据集引用
	protected List<T> mDatas = null;
	
	//列表控件引用
	protected ListView mListView = null;

	//组件引用
	protected GridView mGridView = null;
	
	protected LayoutInflater mInflater = null;
	
	protected ImageLoaderConfig config = null;
	
	//上下文引用
	public Context mContext;
	
	/**
	 * Set once from the network state at construction; later changes arrive only through setWifi.
	 */
	protected boolean isWifi = false;
	
	/**
	 * Delegating constructors run this first, so mContext is set before init reads it.
	 */
	public BaseDataAdapter(Context mCtx) {
		mContext = mCtx;
		
		//初始化数据
		init();
	}
	
	public BaseDataAdapter(Context mCtx, List<T> list) {
		mContext = mCtx;
		
		//初始化数据
		init();
		
		// This clears the empty list init just created. The field is then replaced, so the adapter
		// holds the caller's list object itself, and a null list keeps the empty list from init.
		if (list != null) {//确保先清除之前的数据
			clearData();
		}
		
		//设置新数据
		mDatas = list != null ? list : mDatas;
	}

	public BaseDataAdapter(Context mCtx, ListView listView) {
		// Delegating first runs init, so mDatas and mInflater exist before the view is stored.
		this(mCtx);
		mListView = listView;
	}
	
	public BaseDataAdapter(Context mCtx, GridView gridView) {
		this(mCtx);
		mGridView = gridView;
	}
	
	public BaseDataAdapter(Context mCtx, List<T> list, ListView listView) {
		this(mCtx, list);
		mListView = listView;
	}
	
	public BaseDataAdapter(Context mCtx, List<T> list, GridView gridView) {
		this(mCtx, list);
		mGridView = gridView;
	}
	
	private void init() {
		//初始化数据集
		mDatas = new ArrayList<T>();
		
		//创建布局加载器
		mInflater = LayoutInflater.from(mContext);
		
		//网络状态为1时视为wifi
		isWifi = NetworkUtils.getNetworkState(mContext) == 1;
	}
	
	@Override
	public int getCount() {
		// Null data counts as empty instead of throwing.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null && position < mDatas.size() ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}
	
	/**
	 * @category 初始化数据
	 * 
	 * @param list  数据集合
	 */
	public void resetData(List<T> list) {
		// Clearing first makes this a replacement rather than an append.
		if (list == mDatas) {
			return;
		}
		clearData();
		
		addAll(list);
	}
	
	/**
	 * @category 添加一条数据
	 * 
	 * @param t  一条数据
	 */
	public void addData(T t) {
		// None of the mutators notify the view; callers call notifyDataSetChanged after changing
		// data.
		mDatas.add(t);
	}
	
	/**
	 * @category 在指定位置添加一条数据
	 * 
	 * @param t  一条数据
	 */
	public void addData(int postion, T t) {
		mDatas.add(postion, t);
	}
	
	/**
	 * @category 清除数据
	 */
	public void clearData() {
		mDatas.clear();
	}
	
	/**
	 * @category 将数据全部添加进去，确保mDatas一定初始化过了
	 * 
	 * @param list  数据集合
	 */
	public void addAll(List<T> list) {
		if (list != null) {
			mDatas.addAll(list);
		}
	}
	
	/**
	 * @category 根据position获取指定数据
	 * 
	 * @param position  索引
	 * 
	 * @return  T
	 */
	public T getData(int position) {
		// Positions at or past the end give null.
		return position < mDatas.size() ? mDatas.get(position) : null;
	}
	
	/**
	 * @category 返回数据列表
	 * 
	 * @return  List<T>
	 */
	public List<T> getDatas() {
		return mDatas;
	}
	
	/**
	 * @category 删除一条数据
	 * 
	 * @param t  一条数据
	 */
	public void remove(T t) {
		mDatas.remove(t);
	}
	
	/**
	 * @category 修改一条数据，需要重写T类的equals(Object o)方法
	 * 
	 * @param t  一条数据
	 */
	public void update(T t) {
		if (t != null) {
			// The lookup uses equals, so without it only the same object is replaced and equal
			// copies are appended.
			int index = mDatas.indexOf(t);
			if (index == -1) {//找不到就直接添加进去
				mDatas.add(t);
			} else {
				mDatas.set(index, t);
			}
		}
	}

	/**
	 * @category 获取上下文
	 */
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * @category 判断指定索引是否有对应数据
	 * 
	 * @param index  列表索引
	 * 
	 * @return boolean
	 */
	public boolean isPositionVisiable(int index) {
		return index < mDatas.size() && index >= 0;
	}
	
	/**
	 * @category 设置在指定position的数据
	 * 
	 * @param index  列表索引
	 * @param t  数据
	 */
	public void set(int index, T t) {
		// Null items and out-of-range indexes are ignored without notice.
		if (t != null && isPositionVisiable(index)) {
			mDatas.set(index, t);
		}
	}
	
	/**
	 * @category 清除数据集
	 */
	public void clear() {
		mDatas.clear();
	}

	/**
	 * @category 设置是否wifi模式
	 * 
	 * @param isWifi  true为wifi模式
	 */
	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

}
