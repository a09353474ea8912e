/*
 * Serves as the base for the integration tests. The application starts on a random port, and
 * before each test the listed tables are emptied, the bastion host settings are reset and Redis is
 * flushed. Subclasses then start a JumpServerStandIn, store settings through the real settings
 * endpoint and call endpoints through helpers that parse the JSON replies. Work done by the thread
 * pool after a reply can be polled for with await.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import standin.JumpServerStandIn;

/**
 * The started application on its test database and Redis index, emptied before each test, with
 * a client for its endpoints and the JumpServer + CMDB stand-in on a free port of 127.0.0.1.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApplicationTest {

    /**
     * Every JumpServerStandIn started here accepts only this key id and secret, so configure must
     * be given both for signed calls to succeed.
     */
    protected static final String KEY_ID = "test-key";
    protected static final String SECRET = "test-secret";

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    private StringRedisTemplate redis;

    @BeforeEach
    void emptyStores() {
        // The user table is quoted with backticks because user is a reserved word in MySQL.
        for (String table : Arrays.asList("module", "organization", "workspace", "`user`", "role", "user_role", "role_permission",
                "cloud_server", "cloud_server_credential", "jms_organization", "jms_workspace", "jms_user", "jms_cloud_server",
                "jms_param", "jms_user_id_comparison", "jms_jira_cmdb_record")) {
            jdbc.update("delete from " + table);
        }
        // The system_parameter rows are updated rather than deleted, so each key still exists.
        // jms.able false and jms.sync success then give every test the same starting state.
        jdbc.update("update system_parameter set param_value = '' where param_key in ('jms.address', 'jms.api.id', 'jms.api.key')");
        jdbc.update("update system_parameter set param_value = 'false' where param_key = 'jms.able'");
        jdbc.update("update system_parameter set param_value = 'success' where param_key = 'jms.sync'");
        // Flushes the Redis database that the connection uses, so nothing stored there by an
        // earlier test remains.
        redis.getConnectionFactory().getConnection().flushDb();
    }

    protected static JumpServerStandIn startStandIn(String seedJson, String... cmdbHosts) throws IOException {
        // Port 0 lets the JumpServerStandIn take a free port, which getPort reads back. seedJson
        // preloads its item lists. cmdbHosts are the IPs its CMDB lookup knows; repeated IPs
        // collapse in the set.
        JumpServerStandIn standIn = new JumpServerStandIn(0, KEY_ID, SECRET, seedJson, new HashSet<>(Arrays.asList(cmdbHosts)));
        standIn.start();
        return standIn;
    }

    /**
     * Stores the bastion host settings through the settings endpoint, the key encrypted.
     */
    protected void configure(String address, String keyId, String secret, String able) {
        // Sort values 1 to 4 fix the order in which the settings are read back, and
        // FortressMachineTest checks that order.
        List<JSONObject> parameters = Arrays.asList(parameter("jms.address", address, "text", 1),
                parameter("jms.api.id", keyId, "text", 2), parameter("jms.api.key", secret, "password", 3),
                parameter("jms.able", able, "text", 4));
        rest.postForObject("/system/parameter/fortressMachine/info", parameters, Void.class);
    }

    protected static JSONObject parameter(String key, String value, String type, int sort) {
        return new JSONObject().fluentPut("paramKey", key).fluentPut("paramValue", value).fluentPut("type", type).fluentPut("sort", sort);
    }

    protected String status() {
        return rest.getForObject("/sync/status", String.class);
    }

    protected JSONObject getJson(String path) {
        return JSON.parseObject(rest.getForObject(path, String.class));
    }

    protected JSONObject postJson(String path, Object body) {
        return JSON.parseObject(rest.postForObject(path, body, String.class));
    }

    /**
     * Waits up to ten seconds for what the thread pool records after a call has answered.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 polls, 100 ms apart, give the ten-second limit. The condition is checked before the
        // first sleep, so a condition that is already true returns at once.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        // fail throws, so the calling test stops with this message.
        fail("condition not met in time");
    }
}
