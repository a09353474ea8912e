/*
 * Fixed login settings for the two supported operating systems: platform name, connection
 * protocol, default port and two account names, each read through a getter.
 */
package com.bralelor.jumpserver.base;

/**
 * @Description Os
 */
public enum Os {

    /**
     * Each constant gives the same name for both the admin and the system account.
     */
    LINUX("Linux", "ssh", 22, "人工登录账号", "人工登录账号"),
    WINDOWS("Windows", "rdp", 3389, "windows手工登录", "windows手工登录");


    private String platform;
    private String protocol;
    private Integer port;
    private String Admin_user;
    private String System_user;


    public String getPlatform() {
        return platform;
    }

    public String getProtocol() {
        return protocol;
    }

    public Integer getPort() {
        return port;
    }

    public String getAdmin_user() {
        return Admin_user;
    }


    Os(String platform, String protocol, Integer port, String admin_user, String system_user) {
        this.platform = platform;
        this.protocol = protocol;
        this.port = port;
        Admin_user = admin_user;
        System_user = system_user;
    }

    public String getSystem_user() {
        return System_user;
    }
}
