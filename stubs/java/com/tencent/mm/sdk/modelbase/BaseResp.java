/*
 * Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (not available): the type of
 * a WeChat answer. The stand-in never makes one.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
}
