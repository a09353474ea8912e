/*
 * Message templates with one %s slot, filled by the JmsExcepiton constructor that takes an error
 * code and a detail.
 */
package com.bralelor.jumpserver.base.exception;

/**
 * @Description JmsErrorCode 定义jms错误码
 */
public enum JmsErrorCode {

    NO_USER("用户[%s]不存在于堡垒机系统中"),
    NO_SYSTEM_USER("系统用户[%s]不存在于堡垒机系统中"),
    IP_ALREADY_EXIST("ip[%s]已存在于堡垒机系统中");
    private String message;

    JmsErrorCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
