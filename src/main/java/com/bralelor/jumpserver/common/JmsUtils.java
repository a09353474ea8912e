/*
 * Maps this platform's organizations, workspaces, users and cloud servers onto JumpServer SDK v2
 * model objects: Org, AssetsNode, UserGroup, User, Asset, AdminUser, SystemUser and
 * AssetsPermission. The cloud-server mappers share two private helpers. osInfo derives OS,
 * platform, port and protocol from the server's OS fields, and credential picks one login from its
 * credential list. Every mapper builds a fresh target object and sets only the fields listed,
 * leaving the rest unset. AdminUser, SystemUser and permission names get a random five-character
 * suffix, so repeated calls for one server give different names.
 */
package com.bralelor.jumpserver.common;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.base.domain.Organization;
import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.UUIDUtil;
import com.bralelor.jumpserver.dto.UserDto;
import com.jumpserver.sdk.v2.model.AdminUser;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.AssetsNode;
import com.jumpserver.sdk.v2.model.AssetsPermission;
import com.jumpserver.sdk.v2.model.Org;
import com.jumpserver.sdk.v2.model.SystemUser;
import com.jumpserver.sdk.v2.model.User;
import com.jumpserver.sdk.v2.model.UserGroup;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class JmsUtils {


    /**
     * 部门转组织
     * @param organization
     * @return
     */
    public static Org copyBeanToOrg(Organization organization, String jmsOrgId) {
        Org org = new Org();
        // The JumpServer org id comes from the caller, not from the Organization; only the name is
        // copied.
        org.setId(jmsOrgId);
        org.setName(organization.getName());
        return org;
    }


    /**
     * 部门转资产节点
     * @param organization
     * @return
     */
    public static AssetsNode copyBeanToAssetsNode(Organization organization,String orgId) {
        AssetsNode target = new AssetsNode();
        // The id is the caller's orgId, and the department name becomes the node's display value.
        target.setId(orgId);
        target.setValue(organization.getName());
        return target;
    }

    /**
     * 工作空间转用户组
     * @param workspace
     * @return
     */
    public static UserGroup copyBeanToUserGroup(Workspace workspace) {
        UserGroup target = new UserGroup();
        // The workspace id is reused directly as the group id.
        target.setId(workspace.getId());
        target.setName(workspace.getName());
        return target;
    }
    /**
     * 工作空间转资产节点
     * @param workspace
     * @return
     */
    public static AssetsNode copyBeanToAssetsNode(Workspace workspace) {
        AssetsNode target = new AssetsNode();
        // This is the same id and name mapping as copyBeanToUserGroup, but the name goes into the
        // node's value field.
        target.setId(workspace.getId());
        target.setValue(workspace.getName());
        return target;
    }

    /**
     * 用户转用户
     * @param user
     * @return
     */
    public static User copyBeanToUser(com.bralelor.commons.server.base.domain.User user) {
        User target = new User();
        target.setId(user.getId());
        target.setName(user.getName());
        target.setEmail(user.getEmail());
        // The username is set to the user id, not the name, so the JumpServer login name equals
        // the platform id.
        target.setUsername(user.getId());
        return target;
    }

    /**
     * 用户转用户
     * @param user
     * @return
     */
    public static User copyBeanToUserDto(UserDto user) {
        User target = new User();
        // The id comes from the DTO's uuid while the username takes its id, unlike copyBeanToUser,
        // which uses the id for both; the source is fixed to "openid".
        target.setId(user.getUuid());
        target.setName(user.getName());
        target.setEmail(user.getEmail());
        target.setUsername(user.getId());
        target.setSource("openid");
        return target;
    }

    /**
     * 虚拟机转资产
     * @param cloudServerDTO
     */
    public static Asset copyBeanToAsset(CloudServerDTO cloudServerDTO) {
        Asset target = new Asset();
        // The asset id equals the cloud server id, the same id given to the AdminUser, SystemUser
        // and permission built from this server.
        target.setId(cloudServerDTO.getId());
        //私有IP
        target.setIp(cloudServerDTO.getManagementIp());

        // remoteIp becomes the public address, while managementIp above is the one stored as ip.
        target.setPublic_ip(cloudServerDTO.getRemoteIp());
        target.setType("VM");
        //虚拟机名称
        target.setHostname(cloudServerDTO.getInstanceName());
        //操作系统信息
        OsInfo osInfo = osInfo(cloudServerDTO);
        // osInfo is computed once and feeds os, port, platform and the protocols array; for
        // example, a Windows server with no management port yields one entry, "rdp/" plus
        // WINDOWS_PORT.
        target.setOs(osInfo.getOs());
        //操作系统端口
        target.setPort(osInfo.getPort());
        //操作系统
        target.setPlatform(osInfo.getPlatform());
        //连接协议
        target.setProtocols(osInfo.getProtocols());
        return target;
    }

    /**
     * 虚拟机转AdminUser
     * @param cloudServerDTO
     * @return
     */
    public static AdminUser copyBeanToAdminUser(CloudServerDTO cloudServerDTO) {
        AdminUser target = new AdminUser();
        target.setId(cloudServerDTO.getId());
        //随机生成5位拼接在名称后面
        target.setName(cloudServerDTO.getInstanceName() + "-" + UUIDUtil.newUUID().substring(0,5));
        // These defaults mean "no credential": an empty username and key, with the literal
        // "PASSWORD_NONE" as the password.
        target.setUsername("");
        target.setPassword("PASSWORD_NONE");
        target.setPrivate_key("");

        // The defaults are overridden only when a credential was found and its password is not
        // that same "PASSWORD_NONE" marker, so such a credential is ignored even if it carries a
        // key.
        CredentialInfo credential = credential(cloudServerDTO.getCredentialList());
        if (credential != null && !"PASSWORD_NONE".equals(credential.getPassword())){
            target.setUsername(credential.getUsername());
            target.setPassword(credential.getPassword());
            target.setPrivate_key(credential.getKey());
        }
        return target;
    }

    /**
     * 虚拟机转SystemUser
     * @param cloudServerDTO
     * @return
     */
    public static SystemUser copyBeanToSystemUser(CloudServerDTO cloudServerDTO) {
        SystemUser target = new SystemUser();
        target.setId(cloudServerDTO.getId());
        // The name is instanceName plus "-" plus the first five characters of a new UUIDUtil
        // value, e.g. "web01-" followed by five characters, and it differs on each call.
        target.setName(cloudServerDTO.getInstanceName() + "-" + UUIDUtil.newUUID().substring(0,5));
        // The login mode starts as manual and switches to auto below only when the chosen
        // credential has a non-blank password, so a credential with only a key stays manual.
        target.setLogin_mode("manual");
        target.setUsername("");
        target.setPassword("PASSWORD_NONE");
        target.setPrivate_key("");

        // Credential selection and the PASSWORD_NONE check match copyBeanToAdminUser, so both
        // users of one server carry the same username, password and key.
        CredentialInfo credential = credential(cloudServerDTO.getCredentialList());
        if (credential != null && !"PASSWORD_NONE".equals(credential.getPassword())){
            target.setUsername(credential.getUsername());
            target.setPassword(credential.getPassword());
            target.setPrivate_key(credential.getKey());
            //有密码时自动登录
            if (StringUtils.isNotBlank(credential.getPassword())) {
                target.setLogin_mode("auto");
            }
        }
        //sudo权限
        target.setSudo("ALL");
        //是否自动推送(跳板机是否 自动推送账号到远程服务器上)
        target.setAuto_push(false);
        //连接协议
        OsInfo osInfo = osInfo(cloudServerDTO);
        // This sets the single protocol name, "ssh" or "rdp", without a port, unlike the Asset's
        // "name/port" protocols array.
        target.setProtocol(osInfo.getProtocol());
        return target;
    }


    /**
     * 转换权限
     * @param cloudServerDTO
     * @return
     */
    public static AssetsPermission copyBeanToPermission(CloudServerDTO cloudServerDTO)
    {
        AssetsPermission target = new AssetsPermission();
        target.setId(cloudServerDTO.getId());
        // The permission name uses the same instanceName plus five-character random suffix scheme
        // as the admin and system users.
        target.setName(cloudServerDTO.getInstanceName() + "-" + UUIDUtil.newUUID().substring(0,5));
        return target;
    }



    /**
     * vm的操作系统信息
     * @param cloudServerDTO
     * @return
     */
    private static OsInfo osInfo(CloudServerDTO cloudServerDTO) {
        //端口
        int port = 0;
        // A null management port stays 0, which the branches below replace with the OS default
        // port; any non-zero port is kept as given.
        if (cloudServerDTO.getManagementPort() != null ){
            port = cloudServerDTO.getManagementPort();
        }

        //初始状态默认为Linux
        String os = "Linux";
        //系统类型
        String platform = "Linux";
        //连接协议
        String protocol = "ssh";
        String[] protocols;
        // && binds tighter than ||, so this reads as: os contains "dows" after index 0, or osInfo
        // contains "dows" after index 0. "Windows Server" has "dows" at index 3 and matches;
        // anything else falls to the Linux branch.
        if (cloudServerDTO.getOs() != null && cloudServerDTO.getOs().indexOf("dows") > 0 || cloudServerDTO.getOsInfo() != null && cloudServerDTO.getOsInfo().indexOf("dows") > 0){
            //获取操作系统
            os = "Windows";
            //默认端口为3389
            port = port == 0 ? JmsConstants.WINDOWS_PORT : port;
            //如果为server2016
            if ((cloudServerDTO.getOsInfo() != null && cloudServerDTO.getOsInfo().indexOf("2016") > -1) || (cloudServerDTO.getOsVersion() != null && cloudServerDTO.getOsVersion().indexOf("16") > -1)){
                // Either osInfo containing "2016" or osVersion containing "16" anywhere selects
                // Windows2016, e.g. an osVersion of "2016" or "16.0".
                platform = "Windows2016";
            }else {
                platform = "Windows";
            }
            protocol = "rdp";
            // protocols holds one entry "rdp/<port>"; for example, a management port of 3390 gives
            // "rdp/3390".
            protocols = new String[]{protocol + "/" + port};
        }else {
            //默认端口为22
            port = port == 0 ? JmsConstants.LINUX_PORT : port;
            // Linux keeps protocol "ssh" and os and platform "Linux"; for example, management port
            // 2222 gives the single entry "ssh/2222".
            protocols = new String[]{protocol + "/" + port};
        }

        return new OsInfo(os,platform,port,protocol,protocols);
    }


    /**
     * 获取凭证信息,优先取administrator或root,否则取最后一个
     * @param credentialList
     * @return
     */
    private static CredentialInfo credential(List<CloudServerCredential> credentialList) {
        // Because these start as empty strings, an empty list leaves all three blank, and the
        // check below then returns null.
        String username = "";
        String password = "";
        String key = "";
        //如果不是Administrator 也不是 root 就把当前的作为用户名和密码
        for (CloudServerCredential cloudServerCredential : credentialList) {
            // Each entry overwrites all three values, so after the loop they come from the first
            // administrator or root entry (matched ignoring case) or, if neither exists, from the
            // last entry. For example, users [ubuntu, root, admin] yield root.
            username = cloudServerCredential.getUsername();
            password = cloudServerCredential.getPassword();
            key = cloudServerCredential.getSecretKey();
            if ("administrator".equalsIgnoreCase(cloudServerCredential.getUsername()) || "root".equalsIgnoreCase(cloudServerCredential.getUsername())) {
                break;
            }
        }
        // The double negatives mean "all three blank"; only then is null returned, so a credential
        // with just a key is still returned.
        if (!StringUtils.isNotBlank(username)
                && !StringUtils.isNotBlank(password)
                && !StringUtils.isNotBlank(key)){
            return null;
        }
        return new CredentialInfo(username, password, key);
    }




    /**
     * Holds the result of osInfo; setProtocols returns this for chaining, while the other setters
     * return void.
     */
    static class OsInfo {
        private String os;
        private String platform;
        private int port;
        private String protocol;
        private String[] protocols;

        public OsInfo(String os,String platform,int port,String protocol,String[] protocols) {
            this.os = os;
            this.platform = platform;
            this.port = port;
            this.protocol = protocol;
            this.protocols = protocols;
        }

        public String[] getProtocols() {
            return protocols;
        }

        public OsInfo setProtocols(String[] protocols) {
            this.protocols = protocols;
            return  this;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getProtocol() {
            return protocol;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }
    }
    /**
     * Holds the username, password and key chosen by credential; each is taken as-is from the
     * selected entry and may be blank.
     */
    static class CredentialInfo {
        private String username;
        private String password;
        private String key;

        public CredentialInfo(String username,String password,String key) {
            this.username = username;
            this.password = password;
            this.key = key;
        }
        public String getUsername() {
            return username;
        }
        public void setUsername(String username) {
            this.username = username;
        }
        public String getPassword() {
            return password;
        }
        public void setPassword(String password) {
            this.password = password;
        }
        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
    }


    /**
     * 消息超过900个字符时截断
     * @param message
     * @return
     */
    public static  String prettyString(String message){
        // Null or blank messages and those within LIMIT_LENGTH come back unchanged; longer ones
        // keep only their first LIMIT_LENGTH characters.
        if (StringUtils.isNotBlank(message) && message.length() > JmsConstants.LIMIT_LENGTH){
            message = message.substring(0, JmsConstants.LIMIT_LENGTH);
            return message;
        }else {
            return message;
        }
    }



}
