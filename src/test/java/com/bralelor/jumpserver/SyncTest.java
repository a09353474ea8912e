package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.commons.server.base.domain.Workspace;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.jumpserver.dto.UserDto;
import com.bralelor.jumpserver.job.SyncF2cToJms;
import com.bralelor.jumpserver.service.UserService;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;
import com.bralelor.jumpserver.sync.provider.process.WorkspaceProcessor;
import com.jumpserver.sdk.v2.builder.ClientBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import standin.JumpServerStandIn;

class SyncTest extends ApplicationTest {

    private static final String ORGS = "/api/v1/orgs/orgs/";
    private static final String USERS = "/api/v1/users/users/";
    private static final String GROUPS = "/api/v1/users/groups/";
    private static final String NODES = "/api/v1/assets/nodes/";
    private static final String ASSETS = "/api/v1/assets/assets/";

    @Autowired
    private SyncF2cToJms syncF2cToJms;

    @Autowired
    private UserService userService;

    private JumpServerStandIn standIn;

    @BeforeEach
    void platformAndStandIn() throws Exception {
        standIn = startStandIn("{\"" + USERS + "\": [{\"id\": \"builtin-admin\", \"username\": \"admin\", \"name\": \"Administrator\", \"source\": \"local\"}]}");
        // The last argument is the enable flag, which scheduledSyncRunsOnlyWhenEnabledAndIdle sets
        // to 'false' to keep the scheduled job from running.
        configure("http://127.0.0.1:" + standIn.getPort(), KEY_ID, SECRET, "true");
        jdbc.update("insert into organization values ('org1', 'Org One'), ('org2', 'Org Two')");
        // 'root' has no organization, and in these tests neither it nor its server cs4 appears
        // among groups or assets; for example, org1's groups are only ws1 and ws2.
        jdbc.update("insert into workspace values ('ws1', 'WS One', 'org1'), ('ws2', 'WS Two', 'org1'), ('ws3', 'WS Three', 'org2'), ('root', 'Shared', null)");
        jdbc.update("insert into `user` values ('u1', 'User One', 'u1@example.com'), ('u2', 'User Two', 'u2@example.com'), ('u3', 'Boss', 'u3@example.com')");
        jdbc.update("insert into role values ('ADMIN', 'Admin', null, 'System'), ('ORG_ADMIN', 'OrgAdmin', 'ADMIN', 'System'), ('USER', 'User', null, 'System')");
        jdbc.update("insert into user_role values ('u1', 'USER', 'ws1'), ('u1', 'ORG_ADMIN', 'org1'), ('u2', 'USER', 'ws3'), ('u3', 'ADMIN', 'ws2')");
        // cs1 and cs2 have a null management_port, so their asset ports come from elsewhere: 2222
        // from the jms_param row for Linux and 3389 for Windows. cs3 is Stopped and cs4 sits in
        // 'root', and neither becomes an asset.
        jdbc.update("insert into cloud_server (id, instance_name, instance_status, workspace_id, os, os_info, management_ip, management_port) values "
                + "('cs1', 'vm-linux', 'Running', 'ws1', 'CentOS', 'CentOS 7', '127.0.20.1', null), "
                + "('cs2', 'vm-win', 'Running', 'ws3', 'Windows', 'Windows Server 2012', '127.0.20.2', null), "
                + "('cs3', 'vm-stopped', 'Stopped', 'ws2', 'CentOS', 'CentOS 7', '127.0.20.3', 22), "
                + "('cs4', 'vm-shared', 'Running', 'root', 'CentOS', 'CentOS 7', '127.0.20.4', 22)");
        // Only cs1 and cs2 have credentials, and they are the only servers that reach admin-users,
        // system-users and asset-permissions.
        jdbc.update("insert into cloud_server_credential values ('cs1', 'root', 'pw1', null), ('cs2', 'administrator', 'pw2', null)");
        jdbc.update("insert into jms_param (id, name, value, required) values ('p1', 'jms.param.linux.port', '2222', 0)");
    }

    @AfterEach
    void stopStandIn() {
        standIn.stop();
    }

    private List<JSONObject> items(String org, String path) {
        return standIn.items(org, path);
    }

    private String ids(String org, String path) {
        return items(org, path).stream().map(i -> i.getString("id")).sorted().collect(Collectors.joining(","));
    }

    /**
     * Organization members are listed under ORGS/<orgId>/admins/ or /users/, read with an empty
     * org, and each item names the user's JumpServer uuid.
     */
    private String members(String orgId, String kind) {
        return items("", ORGS + orgId + "/" + kind + "/").stream().map(i -> i.getString("user")).sorted().collect(Collectors.joining(","));
    }

    /**
     * JumpServer user ids are uuids that the sync stores per host user in jms_user_id_comparison;
     * Spring's queryForObject throws when no row matches.
     */
    private String uuid(String userId) {
        return jdbc.queryForObject("select uuid from jms_user_id_comparison where id = ?", String.class, userId);
    }

    private JSONObject user(String userId) {
        return items("", USERS).stream().filter(u -> u.getString("id").equals(uuid(userId))).findFirst().orElse(null);
    }

    private String rows(String sql) {
        return String.join(",", jdbc.queryForList(sql, String.class));
    }

    @Test
    void manualSyncCreatesThenUpdatesThenDeletes() throws Exception {
        assertTrue(getJson("/sync/sync").getBooleanValue("success"));

        assertEquals("org1,org2", ids("", ORGS));
        assertEquals("ws1,ws2", ids("org1", GROUPS));
        assertEquals("ws3", ids("org2", GROUPS));
        // ws2 also becomes an asset node in org1, and its key must begin with '1:'.
        assertTrue(items("org1", NODES).stream().anyMatch(n -> n.getString("id").equals("ws2") && n.getString("key").startsWith("1:")));
        for (String userId : Arrays.asList("u1", "u2", "u3")) {
            assertEquals("openid", user(userId).getString("source"));
        }
        // u1 holds both USER and ORG_ADMIN yet gets role User, while u3, holding ADMIN in ws2,
        // gets Admin.
        assertEquals("User", user("u1").getString("role"));
        assertEquals("Admin", user("u3").getString("role"));
        assertEquals(Arrays.asList("ws1"), user("u1").getJSONArray("groups").toJavaList(String.class));
        // org1's admins are only u1, through ORG_ADMIN on org1. org1's users are u1 and u3, who
        // reach it through ws1 and ws2, and org2's only user is u2, through ws3.
        assertEquals(uuid("u1"), members("org1", "admins"));
        assertEquals(Arrays.asList(uuid("u1"), uuid("u3")).stream().sorted().collect(Collectors.joining(",")), members("org1", "users"));
        assertEquals(uuid("u2"), members("org2", "users"));
        JSONObject linux = items("org1", ASSETS).get(0);
        assertEquals("cs1", linux.getString("id"));
        // cs1 has no management port, so port 2222 comes from the jms.param.linux.port row; cs2, a
        // Windows server, gets 3389 with no parameter set.
        assertEquals(2222, linux.getIntValue("port"));
        assertEquals(Arrays.asList("ws1"), linux.getJSONArray("nodes").toJavaList(String.class));
        assertEquals("cs2", ids("org2", ASSETS));
        assertEquals(3389, items("org2", ASSETS).get(0).getIntValue("port"));
        for (String path : Arrays.asList("/api/v1/assets/admin-users/", "/api/v1/assets/system-users/", "/api/v1/perms/asset-permissions/")) {
            assertEquals("cs1", ids("org1", path));
            assertEquals("cs2", ids("org2", path));
        }
        // The jms_cloud_server results are polled with await until they match, and the other
        // tables are then read directly.
        await(() -> rows("select id from jms_cloud_server where sync_result = 'SUCCESS' order by id").equals("cs1,cs2"));
        assertEquals("org1,org2", rows("select id from jms_organization where sync_result = 'SUCCESS' order by id"));
        assertEquals("ws1,ws2,ws3", rows("select id from jms_workspace where sync_result = 'SUCCESS' order by id"));
        assertEquals(3, jdbc.queryForObject("select count(*) from jms_user where sync_result = 'SUCCESS'", Integer.class));
        // After a manual sync, all four /sync/list entries report syncStatus 'true'.
        assertEquals(Collections.nCopies(4, "true"), JSON.parseArray(rest.postForObject("/sync/list", Collections.emptyMap(), String.class))
                .stream().map(e -> ((JSONObject) e).getString("syncStatus")).collect(Collectors.toList()));

        // In the second round, u2 and ws2 vanish from the host and cs1 stops, while cs2, ws1 and
        // ws3 stay.
        jdbc.update("delete from `user` where id = 'u2'");
        jdbc.update("delete from workspace where id = 'ws2'");
        jdbc.update("update cloud_server set instance_status = 'Stopped' where id = 'cs1'");
        // The uuid is taken before the second sync, so it is still known when the checks run after
        // that sync.
        String removedUser = uuid("u2");
        assertTrue(getJson("/sync/sync").getBooleanValue("success"));

        assertTrue(items("", USERS).stream().noneMatch(u -> u.getString("id").equals(removedUser)));
        assertEquals("ws1", ids("org1", GROUPS));
        assertTrue(items("org1", NODES).stream().noneMatch(n -> n.getString("id").equals("ws2")));
        assertEquals("", ids("org1", ASSETS));
        assertEquals("", ids("org1", "/api/v1/perms/asset-permissions/"));
        // Only cs2 remains in jms_cloud_server, with operation Update, so cs1's record is gone
        // once cs1 stops.
        await(() -> rows("select id from jms_cloud_server").equals("cs2"));
        assertEquals("Update", rows("select operation from jms_cloud_server"));
        assertEquals("ws1,ws3", rows("select id from jms_workspace order by id"));
        assertEquals(0, jdbc.queryForObject("select count(*) from jms_user where id = ?", Integer.class, removedUser));
        assertEquals(0, jdbc.queryForObject("select count(*) from jms_cloud_server where sync_result <> 'SUCCESS'", Integer.class));
        // jms.sync is back at 'success' once the run ends.
        assertEquals("success", status());
    }

    /**
     * ws1 moves from org1 to org3. Its group, its node and the cs1 asset leave org1 and appear in
     * org3, and cs1's jms_cloud_server row records org3 in x_jms_org.
     */
    @Test
    void aWorkspaceMovedToAnotherOrganizationTakesItsGroupNodeAndCloudServerThere() throws Exception {
        assertTrue(getJson("/sync/sync").getBooleanValue("success"));
        jdbc.update("insert into organization values ('org3', 'Org Three')");
        jdbc.update("update workspace set organization_id = 'org3' where id = 'ws1'");

        assertTrue(getJson("/sync/sync").getBooleanValue("success"));

        assertEquals("ws2", ids("org1", GROUPS));
        assertEquals("ws1", ids("org3", GROUPS));
        assertTrue(items("org3", NODES).stream().anyMatch(n -> n.getString("id").equals("ws1")));
        assertEquals("", ids("org1", ASSETS));
        // In org3, the cs1 asset names 'cs1' as its admin_user, and the permission there lists cs1
        // as its only asset.
        assertEquals("cs1", items("org3", ASSETS).get(0).getString("admin_user"));
        assertEquals(Arrays.asList("cs1"), items("org3", "/api/v1/perms/asset-permissions/").get(0).getJSONArray("assets").toJavaList(String.class));
        await(() -> rows("select x_jms_org from jms_cloud_server where id = 'cs1'").equals("org3"));
        assertEquals(0, jdbc.queryForObject("select count(*) from jms_workspace where sync_result <> 'SUCCESS'", Integer.class));
    }

    @Test
    void aWorkspaceThatCannotLeaveItsOldOrganizationLeavesTheNextOnesInTheCurrentOne() {
        String address = "http://127.0.0.1:" + standIn.getPort();
        ProviderCredential credential = new ProviderCredential(KEY_ID, SECRET, address);
        credential.setOrgId("org2");
        Map<String, String> gone = Collections.singletonMap("gone", "org1");
        Workspace stale = new Workspace();
        stale.setId("gone");
        Workspace added = new Workspace();
        added.setId("ws3");

        // The client is bound to org2 through the x-jms-org header, the same org the credential
        // carries.
        new WorkspaceProcessor(new ClientBuilder().endpoint(address).credentials(KEY_ID, SECRET).header("x-jms-org", "org2").authenticate(),
                credential, Map.of("JMS_USER_GROUP_ORG", gone, "JMS_ASSERT_NODE_ORG", gone)).handleWorkspaces(Arrays.asList(stale, added));

        assertEquals("ws3", ids("org2", GROUPS));
        assertTrue(items("org2", NODES).stream().anyMatch(n -> n.getString("id").equals("ws3")));
    }

    @Test
    void usersGetOneStoredUuidEachEvenWithTwoAdminRoles() {
        // SYS_ADMIN, like ORG_ADMIN, has ADMIN as its parent, which gives u1 two such roles in
        // org1; u3 holds ADMIN itself, whose parent is null.
        jdbc.update("insert into role values ('SYS_ADMIN', 'SysAdmin', 'ADMIN', 'System')");
        jdbc.update("insert into user_role values ('u1', 'SYS_ADMIN', 'org1')");
        List<UserDto> admins = userService.allAdmins();
        // u1 comes back once, not once per role, and u3 does not come back at all; u1's uuid
        // equals the stored one.
        assertEquals(Arrays.asList("u1"), admins.stream().map(UserDto::getId).collect(Collectors.toList()));
        assertEquals(uuid("u1"), admins.get(0).getUuid());

        // With the comparison rows deleted, listAllUserIds must create and store new uuids: the
        // uuid helper reads them back for u1, u2 and u3, and they must equal the returned list.
        jdbc.update("delete from jms_user_id_comparison");
        List<String> uuids = userService.listAllUserIds();
        assertEquals(Arrays.asList("u1", "u2", "u3").stream().map(this::uuid).sorted().collect(Collectors.toList()),
                uuids.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void syncIsRefusedWhileOneRunsAndFailsWithAWrongKey() {
        jdbc.update("update system_parameter set param_value = 'sync' where param_key = 'jms.sync'");
        JSONObject refused = getJson("/sync/sync");
        assertFalse(refused.getBooleanValue("success"));
        assertEquals(Translator.toI18nKey("i18n_ctl_sync_job_exist"), refused.getString("message"));
        assertEquals("", ids("", ORGS));

        jdbc.update("update system_parameter set param_value = 'success' where param_key = 'jms.sync'");
        // A wrong secret makes the sync fail with the validate-error message and leaves jms.sync
        // at 'failed'.
        configure("http://127.0.0.1:" + standIn.getPort(), KEY_ID, "wrong-secret", "true");
        JSONObject failed = getJson("/sync/sync");
        assertFalse(failed.getBooleanValue("success"));
        assertEquals(Translator.toI18nKey("i18n_hdt_error_validate"), failed.getString("message"));
        assertEquals("failed", status());
    }

    @Test
    void scheduledSyncRunsOnlyWhenEnabledAndIdle() throws Exception {
        // With the enable flag 'false', the scheduled job does nothing. With the flag 'true' but
        // jms.sync at 'sync', it also does nothing. Only when enabled and idle does it sync, and
        // /sync/list then shows trigger 'schedule' on all four entries.
        configure("http://127.0.0.1:" + standIn.getPort(), KEY_ID, SECRET, "false");
        syncF2cToJms.syncJms();
        assertEquals("", ids("", ORGS));

        configure("http://127.0.0.1:" + standIn.getPort(), KEY_ID, SECRET, "true");
        jdbc.update("update system_parameter set param_value = 'sync' where param_key = 'jms.sync'");
        syncF2cToJms.syncJms();
        assertEquals("", ids("", ORGS));

        jdbc.update("update system_parameter set param_value = 'success' where param_key = 'jms.sync'");
        syncF2cToJms.syncJms();
        assertEquals("org1,org2", ids("", ORGS));
        assertEquals("cs1", ids("org1", ASSETS));
        assertEquals(Collections.nCopies(4, "schedule"), JSON.parseArray(rest.postForObject("/sync/list", Collections.emptyMap(), String.class))
                .stream().map(e -> ((JSONObject) e).getString("trigger")).collect(Collectors.toList()));
    }

    @Test
    void syncedCloudServersArePagedWithTheirHostDetails() {
        // These rows are inserted straight into jms_cloud_server with operate_date 2 and 1. With
        // page size 1, the first item is cs1, the one with the larger date, and its status,
        // workspace name and server name are joined in from the host tables.
        jdbc.update("insert into jms_cloud_server (id, cloud_server_id, asset_name, sync_result, operate_date) values "
                + "('cs1', 'cs1', 'vm-linux', 'SUCCESS', 2), ('cs2', 'cs2', 'vm-win', 'SUCCESS', 1)");

        JSONObject page = postJson("/jmsCloudServer/1/1", Collections.emptyMap());

        assertEquals(2, page.getIntValue("itemCount"));
        assertEquals(2, page.getIntValue("pageCount"));
        JSONObject first = page.getJSONArray("listObject").getJSONObject(0);
        assertEquals("Running", first.getString("instanceStatus"));
        assertEquals("WS One", first.getString("workspace"));
        assertEquals("vm-linux", first.getString("cloudServerName"));
        // cs3 has no jms_cloud_server row, yet the detail endpoint still returns its host status
        // and management IP.
        JSONObject detail = getJson("/jmsCloudServer/cs3");
        assertEquals("Stopped", detail.getString("instanceStatus"));
        assertEquals("127.0.20.3", detail.getString("managementIp"));
    }
}
