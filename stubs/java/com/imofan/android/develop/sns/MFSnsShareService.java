/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsShareService of the Mofang share SDK (not
 * available): holds the share object in use and the last SSO login started.
 */
package com.imofan.android.develop.sns;

public class MFSnsShareService {
    private static MFSnsShare mfSnsShare;
    private static MFSnsSSOLogin ssoLogin;

    public static void setMfSnsShare(MFSnsShare share) {
        mfSnsShare = share;
    }

    public static MFSnsShare getMfSnsShare() {
        return mfSnsShare;
    }

    /** The last MFSnsSSOLogin that started a login, or null. */
    public static MFSnsSSOLogin getSSOLogin() {
        return ssoLogin;
    }

    static void setSSOLogin(MFSnsSSOLogin login) {
        ssoLogin = login;
    }
}
