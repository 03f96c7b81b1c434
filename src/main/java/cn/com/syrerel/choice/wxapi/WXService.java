/*
 * Lazily created singleton that holds one MFSnsSSOLogin, a lazily built WeChat IWXAPI for the
 * configured app id, and a pay listener. setWxPayListener must be called before wxPayCallBack,
 * because the listener is used without a null check.
 */
package cn.com.syrerel.choice.wxapi;

import android.content.Context;

import com.imofan.android.develop.sns.MFSnsConfig;
import com.imofan.android.develop.sns.MFSnsSSOLogin;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXService {
	private static WXService wXService;
	private MFSnsSSOLogin ssoAuth;

	private IWXAPI api;
	private WXPayListener wxPayListener;
	public static WXService getWXInstance() {
		if (wXService == null) {
			wXService = new WXService();
		}
		return wXService;
	}


	private WXService() {
		ssoAuth = new MFSnsSSOLogin();
	}
	public static IWXAPI getWXAPI(Context context){
		// getWXInstance() runs first so that wXService is set before its api is read; the first
		// caller's context builds the shared API, and later contexts are ignored.
		if(WXService.getWXInstance().api == null){
			wXService.api = WXAPIFactory.createWXAPI(context, MFSnsConfig.CONSUMER_WEIXIN_APPID,true);
		}
		return wXService.api;
	}

	
	public static MFSnsSSOLogin getSsoAuth(){
		return getWXInstance().ssoAuth;
	}
	
	public void setWxPayListener(WXPayListener listener){
		this.wxPayListener = listener;
	}
	
	public void wxPayCallBack(BaseResp resp){
		this.wxPayListener.wxPayCallBack(resp);
	}
	
	public interface WXPayListener{
		void wxPayCallBack(BaseResp resp);
	}
}
