/*
 * Subclasses implement only onSuccess and onException; each HttpManager callback is passed
 * unchanged to one of them. A subclass that overrides a receive method without calling super skips
 * the matching abstract method.
 */
package cn.com.syrerel.choice.http;

import cn.com.pc.framwork.module.http.HttpManager;

/**
 * 请求回调：把框架的 onReceiveResponse / onReceiveFailure 转给 onSuccess / onException。
 * 子类可覆写 onReceiveFailure，调用 super 后再做自己的处理。
 */
public abstract class HttpResponseHandler implements HttpManager.RequestCallBack {

    @Override
    public void onReceiveResponse(HttpManager.PCResponse response) {
        onSuccess(response);
    }

    @Override
    public void onReceiveFailure(Exception exception) {
        onException(exception);
    }

    public abstract void onSuccess(HttpManager.PCResponse response);

    public abstract void onException(Exception exception);
}
