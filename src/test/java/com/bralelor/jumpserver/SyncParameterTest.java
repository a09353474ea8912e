/*
 * Exercises the /jmsParam endpoints end to end: creating, listing, rejecting a duplicate name,
 * paging with a name filter, editing a value and deleting. Each step builds on the rows the
 * previous step left behind.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

class SyncParameterTest extends ApplicationTest {

    private JSONArray list() {
        return JSON.parseArray(rest.getForObject("/jmsParam", String.class));
    }

    @Test
    void parametersAreCreatedPagedEditedAndDeleted() {
        // The name is posted with surrounding spaces and required true, yet the listing later
        // finds it under the trimmed name with required false, so neither value is stored as sent.
        rest.postForObject("/jmsParam", new JSONObject().fluentPut("id", "mine").fluentPut("name", "  jms.param.linux.port ")
                .fluentPut("value", "2222").fluentPut("required", true), Void.class);
        rest.postForObject("/jmsParam", new JSONObject().fluentPut("name", "jms.param.windows.port").fluentPut("value", "3390"), Void.class);

        // A second parameter with the same name is refused with success false, and no third row is
        // added.
        JSONObject taken = postJson("/jmsParam", new JSONObject().fluentPut("name", "jms.param.linux.port").fluentPut("value", "1"));
        assertFalse(taken.getBooleanValue("success"));
        JSONArray all = list();
        assertEquals(2, all.size());
        JSONObject linux = all.stream().map(JSONObject.class::cast).filter(p -> p.getString("name").equals("jms.param.linux.port")).findFirst().get();
        assertFalse(linux.getBooleanValue("required"));
        assertEquals("2222", linux.getString("value"));

        // Page 1 of size 1 over two rows gives itemCount 2 and pageCount 2.
        JSONObject page = postJson("/jmsParam/1/1", Collections.emptyMap());
        assertEquals(2, page.getIntValue("itemCount"));
        assertEquals(2, page.getIntValue("pageCount"));
        // The name filter matches part of a name: 'windows' selects only jms.param.windows.port.
        JSONObject filtered = postJson("/jmsParam/1/10", Collections.singletonMap("name", "windows"));
        assertEquals(1, filtered.getIntValue("itemCount"));
        assertEquals("jms.param.windows.port", filtered.getJSONArray("listObject").getJSONObject(0).getString("name"));

        // The PUT carries only id and value; it changes the value and leaves the name as it was.
        rest.exchange("/jmsParam", HttpMethod.PUT, new HttpEntity<>(new JSONObject().fluentPut("id", linux.getString("id")).fluentPut("value", "2200")), Void.class);
        rest.delete("/jmsParam/" + filtered.getJSONArray("listObject").getJSONObject(0).getString("id"));
        JSONArray left = list();
        assertEquals(1, left.size());
        assertEquals("2200", left.getJSONObject(0).getString("value"));
        assertEquals("jms.param.linux.port", left.getJSONObject(0).getString("name"));
    }
}
