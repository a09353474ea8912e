/*
 * Drives the bastion host settings endpoints: saving, reading back in sort order, updating one
 * value and looking up the address. It also drives the connection check against a
 * JumpServerStandIn. Stored values are checked directly in system_parameter and module through
 * JdbcTemplate.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.commons.server.i18n.Translator;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.JumpServerStandIn;

class FortressMachineTest extends ApplicationTest {

    @Test
    void settingsAreStoredWithTheKeyEncryptedAndReadBackSorted() {
        // The module row with id Jumpserver must exist first; saving the address then overwrites
        // its module_url.
        jdbc.update("insert into module (id, module_url) values ('Jumpserver', 'http://old')");

        configure("http://127.0.0.1:9", "id-1", "secret-1", "true");

        // The stored key differs from what was sent, yet the info endpoint returns secret-1 at
        // index 2, the position given by its sort value.
        String storedKey = jdbc.queryForObject("select param_value from system_parameter where param_key = 'jms.api.key'", String.class);
        assertNotEquals("secret-1", storedKey);
        assertEquals("http://127.0.0.1:9", jdbc.queryForObject("select module_url from module where id = 'Jumpserver'", String.class));
        JSONArray info = JSON.parseArray(rest.getForObject("/system/parameter/fortressMachine/info", String.class));
        assertEquals("jms.address,jms.api.id,jms.api.key,jms.able",
                info.stream().map(p -> ((JSONObject) p).getString("paramKey")).collect(Collectors.joining(",")));
        assertEquals("secret-1", info.getJSONObject(2).getString("paramValue"));

        // The value endpoint changes one parameter, here the address, which the address endpoint
        // then returns.
        rest.postForObject("/system/parameter/fortressMachine/value", parameter("jms.address", "http://127.0.0.1:10", "text", 1), Void.class);
        assertEquals("http://127.0.0.1:10", rest.getForObject("/system/parameter/fortressMachine/address", String.class));
    }

    @Test
    void connectionTestPassesOnlyWithTheStandInsKey() throws Exception {
        JumpServerStandIn standIn = startStandIn(null);
        try {
            String address = "http://127.0.0.1:" + standIn.getPort();
            configure(address, KEY_ID, SECRET, "true");
            // Only the key id and secret that the JumpServerStandIn accepts make the check
            // succeed.
            assertTrue(getJson("/system/parameter/fortressMachine/validate").getBooleanValue("success"));

            // A wrong secret and an empty address both fail with the same translated configuration
            // error message.
            String refused = Translator.toI18nKey("i18n_svc_sp_error_config");
            configure(address, KEY_ID, "wrong-secret", "true");
            JSONObject wrongKey = getJson("/system/parameter/fortressMachine/validate");
            assertFalse(wrongKey.getBooleanValue("success"));
            assertEquals(refused, wrongKey.getString("message"));

            configure("", KEY_ID, SECRET, "true");
            assertEquals(refused, getJson("/system/parameter/fortressMachine/validate").getString("message"));
        } finally {
            // The JumpServerStandIn is stopped in finally so that a failed assertion does not
            // leave its port open.
            standIn.stop();
        }
    }
}
