/*
 * Base for web-page activities that intercept custom pcladybrowser links and plain http links in a
 * WebView. initWebview enables JavaScript and installs a client whose shouldOverrideUrlLoading
 * calls protocol. protocol tries each known prefix in turn, opens the matching native screen or
 * sends a comment vote, and returns true when it has consumed the link. Links it does not
 * recognise go to the subclass's myProtocol, and a false result lets the WebView load the URL
 * itself. Subclasses may also override the empty page start and finish hooks.
 */
package cn.com.syrerel.choice.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pc.framwork.utils.app.ToastUtils;
import cn.com.syrerel.choice.config.Count;
import cn.com.syrerel.choice.module.choice.ArticleLabelActivity;
import cn.com.syrerel.choice.module.find.SpecialHomeActivity;
import cn.com.syrerel.choice.module.infocenter.media.MediaPersonActivity;
import cn.com.syrerel.choice.module.infocenter.product.ProductDetailActivity;
import cn.com.syrerel.choice.module.infocenter.score.UploadTaskUtils;
import cn.com.syrerel.choice.utils.CountUtils;
import cn.com.syrerel.choice.utils.IntentUtils;
import cn.com.syrerel.choice.utils.SupportUtil;
import cn.com.syrerel.choice.utils.TextUtils;
import cn.com.syrerel.choice.widget.webView.FullScreenActivity;

import com.imofan.android.basic.Mofang;

import java.util.Locale;

/**
 * 处理pcladybrowser协议的WebView基类
 */
public abstract class WebViewActivity extends BaseActivity {

    protected ScrollWebView mWebView;
    protected final String mimeType = "text/html";
    protected final String encoding = "UTF-8";

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void initWebview(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        //允许JS执行
        webSettings.setJavaScriptEnabled(true);
        //允许JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMixedContentMode exists only from API 21, so older devices keep the WebView's own
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //混合内容使用兼容模式
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Installing this client is what routes every link click through protocol.
        webView.setWebViewClient(new BaseWebViewClient());
    }

    private class BaseWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            onMyPageonPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            onMyPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True means protocol has already handled the link, so the WebView must not load it.
            boolean tag = protocol(view, url);
            if (!tag) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return tag;
            }
        }
    }

    protected void onMyPageonPageStarted(WebView view, String url, Bitmap favicon) {

    }

    protected void onMyPageFinished(WebView view, String url) {

    }

    /**
     * 专题里所有的弹出窗口协议
     *
     * @param webView
     * @param url
     */
    public boolean protocol(final WebView webView, final String url) {
        // Starts true so that each branch that opens a screen can return it directly; branches
        // that find no ID set it false and fall through to the final return.
        boolean tag = true;
        if (webView == null || TextUtils.isEmpty(url)) {
            tag = false;
        } else {
            //作者详情
            String authorKey = "pcladybrowser://authorIndex/";
            if (url.startsWith(authorKey)) {
                String authorId = url.substring(authorKey.length());
                if (!TextUtils.isEmpty(authorId)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("authorID", authorId);
                    IntentUtils.startActivity(this, MediaPersonActivity.class, bundle);
                    return tag;
                }
                tag = false;
                //标签列表
            } else {
                String tagKey = "pcladybrowser://tagArticle/";
                if (url.startsWith(tagKey)) {
                	Mofang.onEvent(mContext, "标签内页来源", "文章终端页");
                    String tagId = url.substring(tagKey.length());
                    if (!TextUtils.isEmpty(tagId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tagId", tagId);
                        IntentUtils.startActivity(this, ArticleLabelActivity.class, bundle);
                        return tag;
                    }
                    tag = false;
                } else {
                    String key = "pcladybrowser://supportComment/";
                    if (url.startsWith(key)) {
                        // The event and counter fire before the ID is checked, so they are
                        // recorded even when the link has no comment ID.
                        Mofang.onEvent(mContext, "顶评论数", "顶");
                        CountUtils.incCounterAsyn(2475, "", Count.DEVIEC_ID);
                        final String cId = url.substring(key.length());
                        if (!TextUtils.isEmpty(cId)) {
                            // The link counts as handled once the request is issued. Success then
                            // calls the page's support function with the quoted ID and uploads the
                            // task, and failure shows a toast only for state -1 with a non-empty
                            // message.
                            SupportUtil.commentSupport(cId, String.valueOf(1), new SupportUtil.OnCommentSupportResult() {
                                @Override
                                public void onSuccess() {
                                    Mofang.onExtEvent(mContext, 4106, "event", "", 0,  null, "", "");
                                    webView.loadUrl("javascript:support(" + toJsArgument(cId) + ")");
                                    UploadTaskUtils.uploadSupportComment(WebViewActivity.this);
                                }

                                @Override
                                public void onFailure(int state, String error) {
                                    if (state == -1 && mContext != null && error != null && !error.equals("")) {
                                        ToastUtils.showShort(mContext, error);
                                    }
                                }
                            });
                            return tag;
                        }
                        tag = false;
                    } else {
                    	String specialKey = "pcladybrowser://specialIndex/";
                        if (url.startsWith(specialKey)) {
                            String specialID = url.substring(specialKey.length());
                            if (!TextUtils.isEmpty(specialID)) {
                            	Bundle bundle = new Bundle();
                                bundle.putString("secondarySpecialID", specialID);
                                IntentUtils.startActivity(this, SpecialHomeActivity.class, bundle);
                                return tag;
                            }
                            tag = false;
						}else{
							String defProtocol = "pcladybrowser://goods-info/";
							if (url.startsWith(defProtocol)) {
								String productID = url.substring(url.lastIndexOf("/")+1);
								Bundle bundle = new Bundle();
								int pdId;
								try {
									pdId = Integer.parseInt(productID);
								} catch (NumberFormatException e) {
									return false;
								}
								bundle.putInt("productID", pdId);
								Intent intent = new Intent(WebViewActivity.this,ProductDetailActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								return tag;
							}else if(url != null && url.startsWith("http") && !url.contains("fmt=result")){
								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								IntentUtils.startActivity(this, FullScreenActivity.class, bundle);
								return tag;
							}else {
								// Only links that match none of the prefixes reach the subclass
								// handler.
								tag = myProtocol(webView, url);
							}
						}
                    }
                }
            }
        }
        return tag;
    }

    protected abstract boolean myProtocol(WebView webView, String url);

    private static String toJsArgument(String value) {
        if (value.matches("[0-9]+")) {
            return value;
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : value.toCharArray()) {
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                sb.append(c);
            } else {
                // Escaping everything but letters and digits keeps quotes, backslashes and line
                // breaks from ending the string or the script.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
}
