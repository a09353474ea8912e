/*
 * String and number constants shared by the remote API integration: platform and protocol
 * settings, sync and operation status labels, role and header names, text file names, a length
 * limit and the list of resource kinds.
 */
package com.bralelor.jumpserver.common;

import java.util.Arrays;
import java.util.List;

/**
 * @Description JmsConstants
 */
public class JmsConstants {
    public static final String VM = "VM";
    /**
     * These Windows and Linux platform, protocol and port values match the ones carried by the Os
     * enum.
     */
    public static final String WINDOWS = "Windows";
    public static final String  WINDOWS2016= "Windows2016";
    public static final int WINDOWS_PORT = 3389;
    public static final String WINDOWS_PROTOCOL = "rdp";
    public static final String WINDOWS_PROTOCOL_PRE = "rdp/";
    public static final int LINUX_PORT = 22;
    public static final String LINUX_PROTOCOL = "ssh";
    public static final String LINUX_PROTOCOL_PRE = "ssh/";
    public static final String LINUX = "Linux";
    public static final String SUDO_ALL= "ALL";

    public static final String SYNC_SUCCESS = "SUCCESS";
    /**
     * SYNC_FAILED, UPDATE_FAILED and DELETE_FAILED all hold "FAILED", so comparing a stored value
     * cannot tell these outcomes apart.
     */
    public static final String SYNC_FAILED = "FAILED";
    public static final String SYNC_ALREADY_EXIST = "SYNC_ALREADY_EXIST";
    public static final String UPDATE_FAILED = "FAILED";
    public static final String DELETE_FAILED = "FAILED";
    public static final String OPERATION_SYNC = "Create";
    public static final String OPERATION_UPDATE = "Update";
    public static final String OPERATION_DEL = "Delete";

    /**
     * Lower-case form of the X-JMS-ORG header that JmsService sends; HTTP header names match
     * ignoring case.
     */
    public static final String X_JMS_ORG = "x-jms-org";
    public static final String JMS_ADMIN = "Admin";
    public static final String JMS_USER = "User";
    public static final String ADMIN = "ADMIN";
    public static final String JMS_ROLE = "Jumpserver";
    public static final String  UPDATE = "UPDATE";
    public static final String  CREATED = "CREATED";

    public static final String JMS = "jms";
    public static final String JMS_SYNC  = "sync";
    public static final String JMS_SYNC_SUCCESS  = "success";
    public static final String JMS_SYNC_FAILED  = "failed";

    public static final String  JMS_CLOUDSERVER_LOGIN = "JMSCLOUDSERVER:LOGIN";

    public static final String  PASSWORD_SET_NONE = "PASSWORD_NONE";

    public static final String JMS_ORG_TXT="JMS_ORG.txt";
    public static final String JMS_USER_TXT="JMS_USER.txt";
    public static final String JMS_GROUP_TXT="JMS_GROUP.txt";
    public static final String JMS_ASSERT_TXT="JMS_ASSERT.txt";
    public static final String JMS_ASSERT_ORG_TXT="JMS_ASSERT_ORG.txt";
    public static final String JMS_GROUP_ORG_TXT="JMS_GROUP_ORG.txt";

    public static final int  LIMIT_LENGTH= 900;
    public static final String ALREADY_EXIST = "ALREADY_EXIST";

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> RESOURCE_LIST =  Arrays.asList("organization", "workspace", "user", "cloudServer");
}
