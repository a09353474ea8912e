package com.bralelor.commons.utils;

import com.github.pagehelper.Page;

/**
 * Stand-in for the host platform's common library: wraps a PageHelper query result as a Pager.
 */
public class PageUtils {

    public static <T> Pager<T> setPageInfo(Page<?> page, T listObject) {
        return new Pager<>(listObject, page.getTotal(), page.getPages());
    }
}
