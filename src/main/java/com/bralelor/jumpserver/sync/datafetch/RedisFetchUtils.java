/*
 * Stores the remote id snapshot in Redis, one value per list under the same key as in the fetched
 * map, and reads it back by data type. The template is looked up in init, so init must run before
 * fetch or readData. For "cloudServer" and "workspace", the "id:orgId" lists come back as
 * id-to-org maps; org and user ids come back as the stored lists.
 */
package com.bralelor.jumpserver.sync.datafetch;

import com.bralelor.commons.utils.CommonBeanFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.redis.core.RedisTemplate;

public class RedisFetchUtils implements FetchUtils {
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public RedisFetchUtils init() throws IOException {
        // Instances are made with newInstance in JmsDataFetcher, so the template is taken from the
        // bean factory here by name.
        redisTemplate = (RedisTemplate<String, Object>) CommonBeanFactory.getBean("objectRedisTemplate");
        return this;
    }

    @Override
    public void fetch(Map<String, List<String>> map) throws IOException {
        // Each set replaces the whole previous value for its key, so a new snapshot overwrites the
        // old one without a clearing step.
        redisTemplate.opsForValue().set("JMS_ORG", map.get("JMS_ORG"));
        redisTemplate.opsForValue().set("JMS_USER", map.get("JMS_USER"));
        redisTemplate.opsForValue().set("JMS_USER_GROUP_ORG", map.get("JMS_USER_GROUP_ORG"));
        redisTemplate.opsForValue().set("JMS_ASSERT_NODE_ORG", map.get("JMS_ASSERT_NODE_ORG"));
        redisTemplate.opsForValue().set("JMS_ASSERT_ORG", map.get("JMS_ASSERT_ORG"));
        redisTemplate.opsForValue().set("JMS_ADMIN_USER_ORG", map.get("JMS_ADMIN_USER_ORG"));
        redisTemplate.opsForValue().set("JMS_SYSTEM_USER_ORG", map.get("JMS_SYSTEM_USER_ORG"));
        redisTemplate.opsForValue().set("JMS_PERMISSION_ORG", map.get("JMS_PERMISSION_ORG"));
    }

    @Override
    public Map<String, Object> readData(String type) {
        Map<String, Object> map = new HashMap<>(2);
        try {
            // A missing key reads as null, and readMapFromList on null throws a
            // NullPointerException. The catch below prints it, and only the maps read before it
            // are returned.
            switch (type) {
                case "cloudServer":
                    map.put("JMS_ASSERT_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_ASSERT_ORG")));
                    map.put("JMS_ADMIN_USER_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_ADMIN_USER_ORG")));
                    map.put("JMS_SYSTEM_USER_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_SYSTEM_USER_ORG")));
                    map.put("JMS_PERMISSION_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_PERMISSION_ORG")));
                    break;
                case "workspace":
                    map.put("JMS_USER_GROUP_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_USER_GROUP_ORG")));
                    map.put("JMS_ASSERT_NODE_ORG", readMapFromList((List<String>) redisTemplate.opsForValue().get("JMS_ASSERT_NODE_ORG")));
                    break;
                case "organization":
                    // Returned as the stored list, not converted to a map.
                    map.put("JMS_ORG", redisTemplate.opsForValue().get("JMS_ORG"));
                    break;
                case "user":
                    map.put("JMS_USER", redisTemplate.opsForValue().get("JMS_USER"));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public Map<String, String> readMapFromList(List<String> idOrgIds) {
        // Example: ["a1:o1", "a1:", "a2:o1:x"] maps a1 to an empty string, because the later "a1:"
        // replaces "a1:o1". a2 is dropped because its split has three parts. Entries without a
        // colon are skipped.
        Map<String, String> map = new HashMap<>(idOrgIds.size());
        for (String s : idOrgIds) {
            if (s.contains(":")) {
                String[] split = s.split(":");
                if (split.length == 1) {
                    map.put(split[0], "");
                } else if (split.length == 2) {
                    map.put(split[0], split[1]);
                }

            }

        }
        return map;
    }


}
