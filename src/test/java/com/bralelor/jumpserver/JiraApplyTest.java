/*
 * Runs Jira access requests end to end against one JumpServerStandIn shared by all tests. It
 * serves the bastion host API and a CMDB lookup that knows two IPs. Because the base class empties
 * the tables first, each test then stores the settings and a cmdb.api.findHostAllInfo parameter
 * anew. Requests carry a token that is accepted only once. Their effects are read back from the
 * JumpServerStandIn's item lists and from jms_jira_cmdb_record rows.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;

import standin.JumpServerStandIn;

class JiraApplyTest extends ApplicationTest {

    private static final String LINUX_IP = "127.0.30.1";
    private static final String WINDOWS_IP = "127.0.30.2";
    private static final String ASSETS = "/api/v1/assets/assets/";

    private static JumpServerStandIn standIn;

    @BeforeAll
    static void startTheStandIn() throws Exception {
        // The seed gives the bastion host one admin user, no-admin, which new assets are expected
        // to carry as admin_user.
        standIn = startStandIn("{\"/api/v1/assets/admin-users/\": [{\"id\": \"no-admin\", \"name\": \"无管理账号\"}]}", LINUX_IP, WINDOWS_IP);
    }

    @AfterAll
    static void stopTheStandIn() {
        standIn.stop();
    }

    @BeforeEach
    void settings() {
        // This runs after the base class has emptied the tables, because JUnit runs superclass
        // @BeforeEach methods first.
        configure("http://127.0.0.1:" + standIn.getPort(), KEY_ID, SECRET, "true");
        cmdb("POST");
    }

    /**
     * The HTTP method, POST or GET, is stored in the description column, and this row is the only
     * jms_param row afterwards.
     */
    private void cmdb(String method) {
        jdbc.update("delete from jms_param");
        jdbc.update("insert into jms_param (id, name, value, description, required) values ('cmdb', 'cmdb.api.findHostAllInfo', ?, ?, 0)",
                "http://127.0.0.1:" + standIn.getPort() + "/cmdb/findHostAllInfo", method);
    }

    /**
     * Linux and Windows IPs go in separate arrays, and either may be null. The proposer is always
     * alice.
     */
    private JSONObject request(String type, String company, String department, String user, String[] linux, String[] windows) {
        return new JSONObject().fluentPut("company", company).fluentPut("department", department).fluentPut("proposer", "alice")
                .fluentPut("jmsUserName", user).fluentPut("requestType", type).fluentPut("linuxResource", linux).fluentPut("winResource", windows);
    }

    /**
     * A fresh token is fetched for every call because each token is accepted only once.
     */
    private JSONObject apply(JSONObject request) {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", rest.getForObject("/token/createToken", String.class));
        return JSON.parseObject(rest.postForObject("/jiraApply/apply", new HttpEntity<>(request, headers), String.class));
    }

    private Map<String, Object> record(String requestType) {
        // Returns the newest record of one request type, ordered by create_time.
        return jdbc.queryForMap("select * from jms_jira_cmdb_record where request_type = ? order by create_time desc limit 1", requestType);
    }

    private JSONObject named(String path, String field, String value) {
        // Returns the first item under a path, asked for with an empty organization, whose field
        // equals value, or null if there is none.
        return standIn.items("", path).stream().filter(i -> value.equals(i.getString(field))).findFirst().orElse(null);
    }

    @Test
    void tokenIsTakenOnceFromTheHeaderOrTheBody() {
        JSONObject body = request("DELETE", "ACME", "Ops", "nobody", new String[]{"127.0.30.9"}, null);
        String token = rest.getForObject("/token/createToken", String.class);
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", token);
        assertEquals("要删除的资产不存在!   IP:127.0.30.9", JSON.parseObject(rest.postForObject("/jiraApply/apply", new HttpEntity<>(body, headers), String.class)).getString("message"));

        // Sending the same header token again is refused as a duplicate, and sending no token at
        // all is refused as unauthorized.
        JSONObject again = JSON.parseObject(rest.postForObject("/jiraApply/apply", new HttpEntity<>(body, headers), String.class));
        assertFalse(again.getBooleanValue("success"));
        assertEquals("请勿重复提交!", again.getString("message"));
        assertEquals("接口未授权，请先获取Token!", postJson("/jiraApply/apply", body).getString("message"));

        // A token in the body field token is accepted as well.
        body.put("token", rest.getForObject("/token/createToken", String.class));
        assertEquals("要删除的资产不存在!   IP:127.0.30.9", postJson("/jiraApply/apply", body).getString("message"));

        // Ten rounds of two concurrent posts share one token. Exactly one reply in each pair must
        // be the duplicate refusal, so taking the token must never let both posts through.
        for (int i = 0; i < 10; i++) {
            headers.set("token", rest.getForObject("/token/createToken", String.class));
            CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> rest.postForObject("/jiraApply/apply", new HttpEntity<>(body, headers), String.class));
            String second = rest.postForObject("/jiraApply/apply", new HttpEntity<>(body, headers), String.class);
            assertEquals(1, Stream.of(first.join(), second).filter(answer -> answer.contains("请勿重复提交!")).count());
        }
    }

    @Test
    void addCreatesTheUserNodesAssetsAndPermission() {
        JSONObject answer = apply(request("ADD", "Globex", "Ops", "bob", new String[]{LINUX_IP}, new String[]{WINDOWS_IP}));

        assertEquals("创建资产成功", answer.getString("message"));
        JSONObject user = named("/api/v1/users/users/", "username", "bob");
        JSONObject company = named("/api/v1/assets/nodes/", "value", "Globex");
        JSONObject department = named("/api/v1/assets/nodes/", "value", "Ops");
        // The company node key has two colon-separated parts, and the department key starts with
        // it plus a colon, so the department sits below the company.
        assertEquals(2, company.getString("key").split(":").length);
        assertTrue(department.getString("key").startsWith(company.getString("key") + ":"));
        // The permission must list the Linux manual-login system user first, then the Windows one.
        List<String> systemUsers = Arrays.asList(named("/api/v1/assets/system-users/", "name", "人工登录账号").getString("id"),
                named("/api/v1/assets/system-users/", "name", "windows手工登录").getString("id"));
        JSONObject linux = named(ASSETS, "ip", LINUX_IP);
        JSONObject windows = named(ASSETS, "ip", WINDOWS_IP);
        assertEquals("Windows", windows.getString("platform"));
        assertEquals(Arrays.asList("rdp/3389"), windows.getJSONArray("protocols").toJavaList(String.class));
        // The Linux asset is placed only in the department node, not in the company node.
        assertEquals(Arrays.asList(department.getString("id")), linux.getJSONArray("nodes").toJavaList(String.class));
        assertEquals("no-admin", linux.getString("admin_user"));
        JSONObject permission = named("/api/v1/perms/asset-permissions/", "name", "bob");
        // The permission is named after the user and lists the assets in request order, Linux
        // first.
        assertEquals(Arrays.asList(linux.getString("id"), windows.getString("id")), permission.getJSONArray("assets").toJavaList(String.class));
        assertEquals(Arrays.asList(user.getString("id")), permission.getJSONArray("users").toJavaList(String.class));
        assertEquals(systemUsers, permission.getJSONArray("system_users").toJavaList(String.class));
        // The record keeps the created asset ids as a JSON array, the CMDB reply, and the resource
        // types joined by a comma.
        Map<String, Object> record = record("ADD");
        assertEquals("SUCCESS", record.get("apply_status"));
        assertEquals(Arrays.asList(linux.getString("id"), windows.getString("id")), JSON.parseArray((String) record.get("jms_asset_id"), String.class));
        assertTrue(((String) record.get("cmdb_result")).contains(WINDOWS_IP));
        assertEquals("Linux,Windows", record.get("apply_resource_type"));

        // After switching the CMDB call to GET, an unknown IP fails the lookup. The request is
        // recorded as FAIL, and no asset is created.
        cmdb("GET");
        JSONObject unknown = apply(request("ADD", "Globex", "Ops", "bob", new String[]{"127.0.30.8"}, null));
        assertFalse(unknown.getBooleanValue("success"));
        assertTrue(unknown.getString("message").startsWith("CMDB资产不存在"));
        assertEquals("FAIL", record("ADD").get("apply_status"));
        assertNull(named(ASSETS, "ip", "127.0.30.8"));

        // An empty company is rejected before any record is written, so the count stays at the two
        // ADD records.
        JSONObject invalid = apply(request("ADD", "", "Ops", "bob", new String[]{LINUX_IP}, null));
        assertEquals("公司不能为空!", invalid.getString("message"));
        assertEquals(2, jdbc.queryForObject("select count(*) from jms_jira_cmdb_record", Integer.class));
    }

    @Test
    void aDepartmentKnownOnlyUnderAnotherCompanyIsCreatedUnderTheRequestedOne() {
        // QA first exists under one company, while a second company gets only Dev.
        apply(request("ADD", "Umbrella", "QA", "dan", new String[]{LINUX_IP}, null));
        apply(request("ADD", "Vought", "Dev", "dan", null, new String[]{WINDOWS_IP}));

        // Asking for QA under the second company must create a new QA node below it rather than
        // reuse the one under the first company. The asset must not get an empty node id.
        assertEquals("创建资产成功", apply(request("ADD", "Vought", "QA", "dan", new String[]{LINUX_IP}, null)).getString("message"));

        String vought = named("/api/v1/assets/nodes/", "value", "Vought").getString("key");
        JSONObject department = standIn.items("", "/api/v1/assets/nodes/").stream()
                .filter(n -> "QA".equals(n.getString("value")) && n.getString("key").startsWith(vought + ":")).findFirst().get();
        assertTrue(named(ASSETS, "ip", LINUX_IP).getJSONArray("nodes").contains(department.getString("id")));
        assertFalse(named(ASSETS, "ip", LINUX_IP).getJSONArray("nodes").contains(""));
    }

    @Test
    void addWithoutACmdbSettingFailsAndCreatesNoAsset() {
        // Without the CMDB parameter, an ADD fails with its own message and is recorded as FAIL,
        // and no asset appears for the IP.
        jdbc.update("delete from jms_param");

        JSONObject answer = apply(request("ADD", "Hooli", "Finance", "erin", new String[]{"127.0.30.7"}, null));

        assertFalse(answer.getBooleanValue("success"));
        assertEquals("CMDB配置不能为空!", answer.getString("message"));
        assertEquals("FAIL", record("ADD").get("apply_status"));
        assertNull(named(ASSETS, "ip", "127.0.30.7"));
    }

    @Test
    void deleteRemovesTheAssetsOfTheIps() {
        // An ADD first creates the asset so that the DELETE has something to remove.
        apply(request("ADD", "Initech", "Support", "carol", new String[]{LINUX_IP}, null));

        JSONObject deleted = apply(request("DELETE", "Initech", "Support", "carol", new String[]{LINUX_IP}, null));

        assertEquals("删除资产成功！", deleted.getString("message"));
        assertNull(named(ASSETS, "ip", LINUX_IP));
        assertEquals("SUCCESS", record("DELETE").get("apply_status"));
        // Deleting again finds no asset, fails with the IP in the message and is recorded as FAIL.
        JSONObject missing = apply(request("DELETE", "Initech", "Support", "carol", new String[]{LINUX_IP}, null));
        assertFalse(missing.getBooleanValue("success"));
        assertEquals("要删除的资产不存在!   IP:" + LINUX_IP, missing.getString("message"));
        assertEquals("FAIL", record("DELETE").get("apply_status"));
    }

    @Test
    void recordsArePagedNewestFirstFilteredShownAndDeleted() {
        // Three records with rising create_time: r1 and r2 belong to one user and company, and r3
        // to another.
        jdbc.update("insert into jms_jira_cmdb_record (id, company_name, department, creator, jms_username, request_type, apply_resource_type, create_time) values "
                + "('r1', 'ACME', 'Ops', 'alice', 'bob', 'ADD', 'Linux', '2026-01-01'), ('r2', 'ACME', 'Ops', 'alice', 'bob', 'DELETE', 'Linux', '2026-01-02'), "
                + "('r3', 'Globex', 'Dev', 'erin', 'dave', 'ADD', 'Windows', '2026-01-03')");

        // Page 1 of size 2 over three rows gives 2 pages, newest first: r3 and then r2.
        JSONObject page = postJson("/jiraApply/getList/1/2", new JSONObject());
        assertEquals(3, page.getIntValue("itemCount"));
        assertEquals(2, page.getIntValue("pageCount"));
        assertEquals("r3,r2", ids(page));
        // Filters combine. User with company gives r2,r1. Proposer, which is matched against
        // creator, with department gives r3. Type ADD with resource Linux gives r1.
        assertEquals("r2,r1", ids(postJson("/jiraApply/getList/1/10", new JSONObject().fluentPut("jmsUserName", "bob").fluentPut("company", "ACME"))));
        assertEquals("r3", ids(postJson("/jiraApply/getList/1/10", new JSONObject().fluentPut("proposer", "erin").fluentPut("department", "Dev"))));
        assertEquals("r1", ids(postJson("/jiraApply/getList/1/10", new JSONObject()
                .fluentPut("requestTypeList", new String[]{"ADD"}).fluentPut("resourceTypeList", new String[]{"Linux"}))));

        // Reads one record by id, then deletes it with a GET, after which r3 is gone from the
        // list.
        assertEquals("Globex", getJson("/jiraApply/getListInfo/r3").getString("companyName"));
        rest.getForObject("/jiraApply/delete/r3", String.class);
        assertEquals("r2,r1", ids(postJson("/jiraApply/getList/1/10", new JSONObject())));
    }

    /**
     * Joins the ids of listObject in the order the page returns them.
     */
    private static String ids(JSONObject page) {
        return page.getJSONArray("listObject").stream().map(r -> ((JSONObject) r).getString("id")).collect(Collectors.joining(","));
    }
}
