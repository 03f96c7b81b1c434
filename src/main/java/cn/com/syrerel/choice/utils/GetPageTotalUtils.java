/*
 * Ceiling division for page counts: 25 items at 10 per page gives 3, and a zero total or page size
 * gives 0.
 */
package cn.com.syrerel.choice.utils;

/**
 * 获取页数计算工具
 */
public class GetPageTotalUtils {
    public static int getPageTotal(int total, int pageSize) {

        return pageSize == 0 || total == 0 ? 0 : total % pageSize == 0 ? total / pageSize : (total / pageSize) + 1;
    }
}
