/*
 * Treats a null collection the same as one with no elements, so callers need no separate null
 * check.
 */
package kd.macc.cad.algox.utils;

import java.util.Collection;

/**
 * 空值判断工具
 */
public class CadEmptyUtils {

    /**
     * 集合为null或没有元素
     *
     * @param collection
     * @return
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
