/*
 * Checks the /sync/list endpoint, which reports one sync entry per resource type as read from
 * Redis, and the /workspace/listAll endpoint. Entries are seeded into Redis through CommonService,
 * and the syncStatus filter is posted as a list.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.jumpserver.dao.model.ResourceSyncEntity;
import com.bralelor.jumpserver.service.CommonService;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SyncStatusTest extends ApplicationTest {

    @Autowired
    private CommonService commonService;

    /**
     * Renders entries as type=syncStatus joined by commas, keeping the order the endpoint
     * returned.
     */
    private String types(JSONArray entities) {
        return entities.stream().map(e -> ((JSONObject) e).getString("type") + "=" + ((JSONObject) e).getString("syncStatus"))
                .collect(Collectors.joining(","));
    }

    @Test
    void syncListComesFromRedisFilteredByStatusOrIsFilledWhenRedisHasNone() {
        assertEquals("success", status());
        JSONArray filled = JSON.parseArray(rest.postForObject("/sync/list", Collections.emptyMap(), String.class));
        // With nothing in Redis, the list is filled with four 'none' entries in the fixed order
        // organization, workspace, user, cloudServer.
        assertEquals("organization=none,workspace=none,user=none,cloudServer=none", types(filled));

        // A stored entry takes the place of the 'none' entry for its type.
        commonService.setObjectToRedis(new ResourceSyncEntity("workspace", "manual", "true", 1, 2, 0));
        commonService.setObjectToRedis(new ResourceSyncEntity("user", "manual", "false", 1, 2, 0));
        JSONArray onlyTrue = JSON.parseArray(rest.postForObject("/sync/list",
                Collections.singletonMap("syncStatus", Arrays.asList("true")), String.class));
        // Filtering on 'true' returns only the workspace entry.
        assertEquals("workspace=true", types(onlyTrue));
        JSONArray both = JSON.parseArray(rest.postForObject("/sync/list",
                Collections.singletonMap("syncStatus", Arrays.asList("true", "false")), String.class));
        // Asking for both 'true' and 'false' returns all four entries, including the 'none' ones,
        // in the same fixed order.
        assertEquals("organization=none,workspace=true,user=false,cloudServer=none", types(both));
    }

    @Test
    void allWorkspacesAreListed() {
        // The result is sorted before comparing, because these assertions do not depend on the
        // endpoint's order.
        jdbc.update("insert into workspace (id, name, organization_id) values ('w1', 'One', 'o1'), ('w2', 'Two', 'o2')");

        JSONArray workspaces = JSON.parseArray(rest.getForObject("/workspace/listAll", String.class));

        assertEquals("w1:One:o1,w2:Two:o2", workspaces.stream().map(JSONObject.class::cast)
                .map(w -> w.getString("id") + ":" + w.getString("name") + ":" + w.getString("organizationId")).sorted()
                .collect(Collectors.joining(",")));
    }
}
