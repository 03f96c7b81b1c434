/*
 * Adapter that shows one row per subscribed special, with an image, a name, an article count and a
 * follower count. It reads the list passed to setSpecials directly. SpecialView hands in its own
 * items list once and later fills that same list before calling notifyDataSetChanged. Rows are
 * recycled through a ViewHolder stored as the view's tag.
 */
package cn.com.syrerel.choice.module.infocenter.subscribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.SubSpecial;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.List;

public class SpecialAdapter extends BaseImgAdapter<SubSpecial.DataEntity> {
	private Context context;
	/**
	 * Holds the caller's list reference rather than a copy, so changes the caller makes to that
	 * list appear here after notifyDataSetChanged.
	 */
	private List<SubSpecial.DataEntity> specials;
	private LayoutInflater inflater;

	public SpecialAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setSpecials(List<SubSpecial.DataEntity> specials) {
		this.specials = specials;
	}

	@Override
	public int getCount() {
		// setSpecials must be called before the list view asks for a count, because specials is
		// read here without a null check.
		return specials.size();
	}

	@Override
	public Object getItem(int position) {
		return specials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SubSpecial.DataEntity dataEntity = specials.get(position);
		// A new row is inflated only when no recycled view is given; a recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_subscribe_special,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Passes R.color.white for both resource arguments of the load call.
		ImageLoader.load(dataEntity.getImageUrl(),
				holder.iv_special_image,R.color.white, R.color.white,null);
		holder.tv_specialName.setText(dataEntity.getSpecialName());
		// An empty count shows 0, as in the layout. Otherwise the string must parse as an
		// int.
		holder.tv_articleCount.setText("0");
		if (!TextUtils.isEmpty(dataEntity.getArticleCount())) {
			int userCount = Integer.valueOf(dataEntity.getArticleCount());
			// Counts above 9999 are capped in display, so "12000" shows "9999+" while "9999" is
			// shown as given.
			if (userCount > 9999) {
				holder.tv_articleCount.setText("9999+");
			} else {
				holder.tv_articleCount.setText(dataEntity.getArticleCount());
			}
		}
		// Follower count follows the same rules as the article count: it defaults to "0", must
		// parse as an int, and is capped at "9999+".
		holder.tv_followCount.setText("0");
		if (!TextUtils.isEmpty(dataEntity.getFollowCount())) {
			int userCount = Integer.valueOf(dataEntity.getFollowCount());
			if (userCount > 9999) {
				holder.tv_followCount.setText("9999+");
			} else {
				holder.tv_followCount.setText(dataEntity.getFollowCount());
			}
		}
		return convertView;

	}

	static class ViewHolder {
		ImageView iv_special_image;
		TextView tv_specialName;
		TextView tv_articleCount;
		TextView tv_followCount;

		public ViewHolder(View view) {
			iv_special_image = (ImageView) view
					.findViewById(R.id.iv_special_image);
			tv_specialName = (TextView) view.findViewById(R.id.tv_specialName);
			tv_articleCount = (TextView) view.findViewById(R.id.tv_articleCount);
			tv_followCount = (TextView) view.findViewById(R.id.tv_followCount);
		}
	}
}
