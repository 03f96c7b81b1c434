/*
 * Stand-in for com.imofan.android.develop.sns.MFSnsAuthListener of the Mofang sign-in SDK (not
 * available). Called on the main thread.
 */
package com.imofan.android.develop.sns;

import android.content.Context;

public abstract class MFSnsAuthListener {

    public abstract void onSucceeded(Context context, MFSnsUser user);

    public void onFail(Context context, String message) {
    }
}
