package com.bralelor.commons.server.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * Stand-in for the host platform's common library: the host's mappers and the
 * objectRedisTemplate bean (string keys, Java-serialized values). The sqlSessionFactory bean
 * comes from the MyBatis starter.
 */
@Configuration
@MapperScan(basePackages = "com.bralelor.commons.server.base.mapper", sqlSessionFactoryRef = "sqlSessionFactory")
public class CommonsConfig {

    @Bean
    public RedisTemplate<String, Object> objectRedisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new JdkSerializationRedisSerializer());
        return template;
    }
}
