/*
 * Stand-in for cn.com.pc.framwork.utils.operation.StringUtils of the maker's in-house app
 * framework (not available).
 */
package cn.com.pc.framwork.utils.operation;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
