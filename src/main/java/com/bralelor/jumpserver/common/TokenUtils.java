/*
 * Creates short-lived tokens in Redis through RedisMessageMap and lets callers read or delete them
 * by key. A token value is the application name, a colon and a new UUID. It is stored under
 * "TokenHeader" plus that value, so getToken and deleteToken must be passed the prefixed key, not
 * the bare value.
 */
package com.bralelor.jumpserver.common;

import com.bralelor.commons.server.redis.map.RedisMessageMap;
import com.bralelor.commons.utils.UUIDUtil;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class TokenUtils {

    @Resource
    private RedisMessageMap redisMessageMap;

    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * The name of this constant is the prefix placed before every stored token key.
     */
    public enum TokenConstants{
        TokenHeader
    }

    // token过期时间: 120秒
    private static long EXPIRES = 120;

    /**
     * 创建一个token并存入redis
     */
    public String createToken() {
        String value = applicationName + ":" +  UUIDUtil.newUUID();
        // The key is "TokenHeader" plus the value, while the returned value lacks the prefix;
        // EXPIRES is counted in seconds because setToken passes TimeUnit.SECONDS.
        setToken(TokenUtils.TokenConstants.TokenHeader.name()+value,value,EXPIRES);
        return value;
    }

    /**
     * 设置token
     * @param key
     * @param value
     * @param expires
     */
    private void setToken(String key, Object value, long expires) {
        redisMessageMap.put(key,value,expires,TimeUnit.SECONDS);
    }

    /**
     * 获取token
     *
     * @return token值
     */
    public Object getToken(String key) {
        // Returns whatever RedisMessageMap holds for the exact key given; no prefix is added here.
        return redisMessageMap.get(key);
    }


    /**
     * Deletes the token; only the one call that deleted it gets true.
     */
    public boolean deleteToken(String key){
       return redisMessageMap.delete(key);
    }

}
