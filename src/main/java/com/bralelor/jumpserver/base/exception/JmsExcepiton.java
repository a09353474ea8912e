/*
 * Unchecked exception for remote API and CMDB failures, so callers need not declare it; one
 * constructor fills a JmsErrorCode template with a detail.
 */
package com.bralelor.jumpserver.base.exception;

/**
 * @Description JmsExcepiton 自定义JMS 异常类
 */
public class JmsExcepiton extends RuntimeException {

    public JmsExcepiton() {

    }


    public JmsExcepiton(String message) {
        super(message);
    }

    public JmsExcepiton(String message, Throwable cause) {
        super(message, cause);
    }

    public JmsExcepiton(Throwable cause) {
        super(cause);
    }

    public JmsExcepiton(String message, Throwable cause, boolean enableSuppression,
                        boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public JmsExcepiton(JmsErrorCode jmsErrorCode, String detail) {
        super(String.format(jmsErrorCode.getMessage(),detail));
    }

    /**
     * Always throws, but is declared void, so at call sites the compiler treats control as
     * continuing past it.
     */
    public static void throwException(String message){
        throw new JmsExcepiton(message);
    }
}
