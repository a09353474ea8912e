/*
 * Shared outcome and request-type enums, default record names, and the config name CmdbClientUtils
 * uses to find its CMDB endpoint.
 */
package com.bralelor.jumpserver.common;

/**
 * @Description JiraConstants
 */
public class JiraConstants {

    public enum Status {
        SUCCESS,FAIL;
    }

    public enum RequestType{

        ADD,DELETE;
    }

    public static final String DEFAULT_MANAGE_USER_NAME = "无管理账号";
    public static final String DEFAULT_DEPARTMENT = "示例部门";
    public static final String DEFAULT_JUMP_ID = "10.97.200.2";

    /**
     * Package-private, so only classes in this package can read the key.
     */
    static class CmdbConstants{
        static final String CMDB_API_FINDHOSTALLINFO = "cmdb.api.findHostAllInfo";
    }
}
