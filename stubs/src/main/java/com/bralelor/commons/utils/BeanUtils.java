package com.bralelor.commons.utils;

/**
 * Stand-in for the host platform's common library: copies the readable properties of source
 * onto target.
 */
public class BeanUtils {

    public static Object copyBean(Object target, Object source) {
        org.springframework.beans.BeanUtils.copyProperties(source, target);
        return target;
    }
}
