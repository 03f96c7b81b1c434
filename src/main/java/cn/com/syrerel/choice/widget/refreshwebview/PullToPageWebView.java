/*
 * Holds one BaseWebView that fills the whole frame; getLoadableView returns that same instance for
 * as long as the container lives.
 */
package cn.com.syrerel.choice.widget.refreshwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.com.syrerel.choice.widget.webView.BaseWebView;

/**
 * 装着一个WebView的容器，getLoadableView() 取出里面的WebView来加载页面。
 */
public class PullToPageWebView extends FrameLayout {

    private WebView webView;

    public PullToPageWebView(Context context) {
        this(context, null);
    }

    public PullToPageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The web view gets the container's context, and BaseWebView's activity lookup for file
        // choosing starts from that context.
        webView = new BaseWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getLoadableView() {
        return webView;
    }
}
