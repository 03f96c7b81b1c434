/*
 * Base callback for a login attempt. onSuccess ignores a null account; otherwise it reports
 * startup, passes the account to the subclass's handleSuccess, and then logs a
 * "passport_login_suc" event through Mofang, labelled by the account's type code.
 */
package cn.com.syrerel.choice.module.infocenter.login;

import cn.com.syrerel.choice.ChoiceApp;
import cn.com.syrerel.choice.model.Account;
import cn.com.syrerel.choice.utils.InitUtils;

import com.imofan.android.basic.Mofang;

public abstract class LoginResult {

    /**
     * Type codes 1 to 5 each pick one label. Any other code still reaches handleSuccess but sends
     * no event.
     */
    public void onSuccess(Account accunt) {
        if (accunt != null) {
            InitUtils.reportStartUp();
            handleSuccess(accunt);

            //登录统计
            if (accunt.getType() == 1) {
                Mofang.onEvent(ChoiceApp.mAppContext, "passport_login_suc", "太平洋通行证登录");
            } else if (accunt.getType() == 2) {
                Mofang.onEvent(ChoiceApp.mAppContext, "passport_login_suc", "新浪微博");
            } else if (accunt.getType() == 3) {
                Mofang.onEvent(ChoiceApp.mAppContext, "passport_login_suc", "qq");
            } else if (accunt.getType() == 4) {
                Mofang.onEvent(ChoiceApp.mAppContext, "passport_login_suc", "微信");
            } else if (accunt.getType() == 5) {
                Mofang.onEvent(ChoiceApp.mAppContext, "passport_login_suc", "手机号码");
            }
        }
    }

    public abstract void handleSuccess(Account accunt);

    /**
     * onFailure does not call handleFailure, so a subclass must call it itself if it wants it.
     */
    public abstract void handleFailure();

    /**
     * Empty by default, so a failure does nothing unless a subclass overrides this.
     */
    public void onFailure(int errorCode, String errorMessage) {
    }
}
