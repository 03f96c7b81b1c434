/*
 * Builds a new reversed copy of a string list and leaves the input unchanged; a null list throws
 * NullPointerException.
 */
package cn.com.syrerel.choice.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具
 */
public class ArrayssUtils {

    /**
     * 返回倒序的新列表，搜索历史最新的排在前面；原列表不变
     */
    public static ArrayList<String> reversedCopy(List<String> list) {
        ArrayList<String> result = new ArrayList<>();
        // For example ["a","b","c"] gives ["c","b","a"], and an empty list gives an empty list.
        for (int i = list.size() - 1; i >= 0; i--) {
            result.add(list.get(i));
        }
        return result;
    }
}
