package com.bralelor.commons.server.redis.map;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform's common library: values in Redis that expire.
 */
@Component
public class RedisMessageMap {

    @Resource(name = "objectRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;

    public void put(String key, Object value, long timeout, TimeUnit unit) {
        redisTemplate.opsForValue().set(key, value, timeout, unit);
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /**
     * Whether the key was there and is now deleted.
     */
    public boolean delete(String key) {
        return Boolean.TRUE.equals(redisTemplate.delete(key));
    }
}
