/*
 * Detects characters outside a whitelist of ranges, a set that includes the surrogate halves used
 * to encode emoji, and trims the edited text when one is found.
 */
package cn.com.syrerel.choice.utils;

import android.text.Editable;

/**
 * 检测字符中是否包含emoji表情
 */
public class EmojiUtils {
    /**
     * 检测是否有emoji字符
     * 
     * @param editable
     *            编辑框内容
     * @return 含有时删除最后一个字符并返回true
     */
    public static boolean isContainsEmoji(Editable editable) {
        int len = editable.toString().length() - 1;
        if (len >= 0) {
            for (int i = 0; i <= len; i++) {
                char codePoint = editable.charAt(i);
                if (isEmojiCharacter(codePoint)) {
                    // Only the final character is deleted, whatever index the flagged character
                    // was at, and the scan stops at the first hit, so one call removes at most one
                    // character.
                    editable.delete(len, len + 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是Emoji
     * 
     * @param codePoint
     *            比较的单个字符n
     * @return
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Flags 0xD800–0xDFFF surrogates, control characters below 0x20 other than NUL, tab, LF
        // and CR, and 0xFFFE and 0xFFFF.
        return !((codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF)));
    }
}
