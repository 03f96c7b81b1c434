/*
 * Binds Article rows from the inherited data list, reusing row views through a holder kept in the
 * view's tag. The adapter sets no click handlers. setArticles hands the list to the base class's
 * setData.
 */
package cn.com.syrerel.choice.module.infocenter.collect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pc.framwork.module.imageloader.ImageLoader;
import cn.com.syrerel.choice.R;
import cn.com.syrerel.choice.base.BaseImgAdapter;
import cn.com.syrerel.choice.model.Article;
import cn.com.syrerel.choice.utils.TextUtils;

import java.util.List;

/**
 * 文章列表（我的收藏、标签文章）：左侧配图，右侧标题和作者/专题。点击由列表所在页面处理
 */
public class ArticleAdapter extends BaseImgAdapter<Article> {

    public ArticleAdapter(Context context) {
        super(context);
    }

    /**
     * 保存调用方的列表引用，调用方改动后 notifyDataSetChanged
     */
    public void setArticles(List<Article> articles) {
        setData(articles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_collect_article, parent, false);
            holder = new ViewHolder();
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Article article = data.get(position);
        holder.tv_title.setText(article.getTitle());
        // The author line falls back to the special name when there is no author.
        if (!TextUtils.isEmpty(article.getAuthorName())) {
            holder.tv_author.setText(article.getAuthorName());
        } else {
            // If both names are empty the line shows empty text, so a recycled row never keeps the
            // previous row's author.
            holder.tv_author.setText(article.getSpecialName());
        }
        // With no image address the default picture is set explicitly, which replaces whatever the
        // recycled row last loaded.
        if (!TextUtils.isEmpty(article.getImageUrl())) {
            ImageLoader.load(article.getImageUrl(), holder.iv_img, imageLoaderConfig, null);
        } else {
            holder.iv_img.setImageResource(R.mipmap.defalt_280x180);
        }
        return convertView;
    }

    /**
     * Holds the three views found once, when a row is first inflated.
     */
    private static class ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_author;
    }
}
