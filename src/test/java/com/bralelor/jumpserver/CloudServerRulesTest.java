/*
 * Checks without any bastion host how DataFilter fills a cloud server's missing port and
 * credential from jms_param rows. It also checks how JmsUtils turns a server into an asset, an
 * admin user and a system user, covering platform, port, protocol and which credential is taken.
 * Servers are built in memory, and parameters are written straight into jms_param.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.common.JmsUtils;
import com.bralelor.jumpserver.sync.data.DataFilter;
import com.jumpserver.sdk.v2.model.Asset;
import com.jumpserver.sdk.v2.model.SystemUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The rules by which a cloud server becomes an asset and its system user: the sync parameters'
 * defaults, the platform and port, and the credential that is taken.
 */
class CloudServerRulesTest extends ApplicationTest {

    @Autowired
    private DataFilter dataFilter;

    /**
     * The credentials are wrapped in an ArrayList because Arrays.asList is fixed-size, and filter
     * adds a credential to the linux server's empty list.
     */
    private static CloudServerDTO server(String osInfo, Integer port, CloudServerCredential... credentials) {
        CloudServerDTO server = new CloudServerDTO();
        server.setId("cs");
        server.setInstanceName("vm");
        server.setOsInfo(osInfo);
        server.setManagementPort(port);
        server.setCredentialList(new ArrayList<>(Arrays.asList(credentials)));
        return server;
    }

    private static CloudServerCredential credential(String username, String password, String key) {
        CloudServerCredential credential = new CloudServerCredential();
        credential.setUsername(username);
        credential.setPassword(password);
        credential.setSecretKey(key);
        return credential;
    }

    private void param(String name, String value) {
        // The row id repeats the name, and the parameter is marked not required.
        jdbc.update("insert into jms_param (id, name, value, required) values (?, ?, ?, 0)", name, name, value);
    }

    @Test
    void parametersFillOnlyWhatTheServerLacksAndThePasswordSwitchClearsAll() {
        param("jms.param.linux.user", "ops");
        param("jms.param.linux.port", "2200");
        param("jms.param.windows.port", "3390");
        param("jms.param.windows.password", "win-pw");
        // The linux server has no port and no credentials. The windows server has port 5000 and
        // user Administrator with an empty password. After filter, only the missing values take
        // parameter values, and an empty password counts as missing.
        CloudServerDTO linux = server("CentOS 7", null);
        CloudServerDTO windows = server("Windows Server 2019", 5000, credential("Administrator", "", null));
        List<CloudServerDTO> servers = Arrays.asList(linux, windows);

        dataFilter.filter(servers);

        assertEquals(2200, linux.getManagementPort());
        assertEquals("ops", linux.getCredentialList().get(0).getUsername());
        assertEquals(5000, windows.getManagementPort());
        assertEquals("Administrator", windows.getCredentialList().get(0).getUsername());
        assertEquals("win-pw", windows.getCredentialList().get(0).getPassword());

        // Once jms.param.password.switch is false, a second filter puts PASSWORD_NONE in place of
        // win-pw. The admin user built afterwards has an empty username.
        param("jms.param.password.switch", "false");
        dataFilter.filter(servers);
        assertEquals("PASSWORD_NONE", windows.getCredentialList().get(0).getPassword());
        assertEquals(0, JmsUtils.copyBeanToAdminUser(windows).getUsername().length());
    }

    @Test
    void platformAndPortFollowTheOperatingSystem() {
        // Without a port, Windows Server 2016 becomes platform Windows2016 on rdp/3389. With port
        // 3390, Windows Server 2019 becomes plain Windows, and the given port goes into the
        // protocol string.
        Asset windows = JmsUtils.copyBeanToAsset(server("Windows Server 2016", null));
        assertEquals("Windows2016", windows.getPlatform());
        assertArrayEquals(new String[]{"rdp/3389"}, windows.getProtocols());
        Asset windowsOnPort = JmsUtils.copyBeanToAsset(server("Windows Server 2019", 3390));
        assertEquals("Windows", windowsOnPort.getPlatform());
        assertArrayEquals(new String[]{"rdp/3390"}, windowsOnPort.getProtocols());
        // A non-Windows system with no port gets platform Linux and port 22. A Windows system user
        // gets protocol rdp.
        Asset linux = JmsUtils.copyBeanToAsset(server("Ubuntu 22.04", null));
        assertEquals("Linux", linux.getPlatform());
        assertEquals(22, linux.getPort());
        assertEquals("rdp", JmsUtils.copyBeanToSystemUser(server("Windows 10", null)).getProtocol());
    }

    @Test
    void rootOrAdministratorIsTakenAndOnlyAPasswordLogsInAutomatically() {
        // ROOT is taken although it is neither first nor last, so the root match ignores case.
        // Because it has a password, the login mode is auto.
        SystemUser root = JmsUtils.copyBeanToSystemUser(server("CentOS 7", 22,
                credential("app", "app-pw", null), credential("ROOT", "root-pw", null), credential("other", "other-pw", null)));
        assertEquals("ROOT", root.getUsername());
        assertEquals("root-pw", root.getPassword());
        assertEquals("auto", root.getLogin_mode());

        // With no root or Administrator among them, the last credential is taken. A key with no
        // password leaves the login mode manual.
        SystemUser last = JmsUtils.copyBeanToSystemUser(server("CentOS 7", 22, credential("app", "app-pw", null), credential("deploy", null, "KEY")));
        assertEquals("deploy", last.getUsername());
        assertEquals("KEY", last.getPrivate_key());
        assertEquals("manual", last.getLogin_mode());

        // A server with no credential gives an empty username, password PASSWORD_NONE and manual
        // login.
        SystemUser none = JmsUtils.copyBeanToSystemUser(server("CentOS 7", 22));
        assertEquals("", none.getUsername());
        assertEquals("PASSWORD_NONE", none.getPassword());
        assertEquals("manual", none.getLogin_mode());
    }
}
