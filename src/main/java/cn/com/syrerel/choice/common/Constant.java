/*
 * Holds one app-wide int request code, REQ_CODE_BIND_MOBILE, fixed at 0.
 */
package cn.com.syrerel.choice.common;

public class Constant {
    public static final int REQ_CODE_BIND_MOBILE = 0;
}
