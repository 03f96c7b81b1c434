/*
 * Independent static string helpers: a blank check, dot stripping, HTML entity decoding, removal
 * of control and BOM characters from HTML, grouping with a separator, and removal of surrogate and
 * control characters. Most return null for null input; divisionByP returns "" instead, and
 * getNoPointStr throws.
 */
package cn.com.syrerel.choice.utils;

/**
 * 字符串处理
 */
public class StringUtils {

    /**
     * null 或只有空白时返回true
     */
    public static boolean isEmpty(String str) {
        // trim() strips every char up to U+0020, so " \t\n" counts as empty, but a full-width
        // space U+3000 does not.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 去掉版本号中的点，如 "2.3.0" -> "230"
     */
    public static String getNoPointStr(String str) {
        // Replaces every dot; a null str throws NullPointerException.
        return str.replace(".", "");
    }

    /**
     * 还原接口文字中转义过的HTML字符（不还原引号，结果仍可作为JSON解析）
     */
    public static String replaceSpecialchar(String str) {
        if (str == null) {
            return null;
        }
        // &amp; is decoded last so that text which was escaped twice is decoded only once:
        // "&amp;lt;" becomes "&lt;", not "<".
        return str.replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /**
     * 去掉HTML中会打断meta解析的字符：BOM、行/段分隔符和除换行、制表符外的控制字符
     */
    public static String htmlSafeReplacementChars(String html) {
        if (html == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); i++) {
            char c = html.charAt(i);
            // A BOM is dropped completely, so the output gets shorter.
            if (c == '\uFEFF') {
                continue;
            }
            // Unicode line and paragraph separators become plain newlines.
            if (c == '\u2028' || c == '\u2029') {
                sb.append('\n');
            } else if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 每p个字符用separator分隔，如 ("12345678", 2, "/") -> "12/34/56/78"，用于头像路径
     */
    public static String divisionByP(String str, int p, String separator) {
        // p must be at least 1. The last group may be shorter: ("12345", 2, "/") gives "12/34/5",
        // and "" gives "".
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i += p) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(str, i, Math.min(i + p, str.length()));
        }
        return sb.toString();
    }

    /**
     * 去掉昵称里的非法字符：emoji等补充平面字符（代理对）和控制字符
     */
    public static String replaceIllegalChars(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // isSurrogate drops both halves of a pair, so one emoji removes two chars.
            // isISOControl covers U+0000–U+001F and U+007F–U+009F, so newlines and tabs are
            // removed as well.
            if (Character.isSurrogate(c) || Character.isISOControl(c)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
