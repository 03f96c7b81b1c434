/*
 * Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (not available).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** True when the WeChat app is installed on the device. */
    boolean isWXAppInstalled();
}
