package com.bralelor.jumpserver.base;

/**
 * @Description ApiType 堡垒机接口的请求方式
 */
public enum ApiType {

    API_POST("POST"),
    API_GET("GET"),
    API_DELETE("DELETE"),
    API_PUT("PUT"),
    API_PATCH("PATCH");

    private final String type;

    ApiType(String type) {
        this.type = type;
    }

    /**
     * The HTTP method, as signed in the request target.
     */
    public String getType() {
        return type;
    }
}
