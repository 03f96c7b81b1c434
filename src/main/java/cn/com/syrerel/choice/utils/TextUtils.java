/*
 * Holds an emptiness check for any CharSequence and a filter that strips a fixed set of ASCII and
 * full-width punctuation from search text, then trims it.
 */
package cn.com.syrerel.choice.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串判断与过滤
 */
public class TextUtils {

    //搜索词里不允许的标点（历史记录用","拼接保存，所以逗号也要去掉）
    private static final Pattern SPECIAL_CHARS = Pattern.compile(
            "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？]");

    /**
     * null 或长度为0时返回true
     */
    public static boolean isEmpty(CharSequence str) {
        // Whitespace-only text is not empty here, unlike StringUtils.isEmpty.
        return str == null || str.length() == 0;
    }

    /**
     * 去掉特殊字符和首尾空格
     */
    public static String StringFilter(String str) {
        // A null str throws. Each listed mark is removed wherever it appears, and inner spaces
        // stay: "a,b! " gives "ab".
        Matcher m = SPECIAL_CHARS.matcher(str);
        return m.replaceAll("").trim();
    }
}
