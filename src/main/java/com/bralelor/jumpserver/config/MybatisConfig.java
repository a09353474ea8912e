package com.bralelor.jumpserver.config;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 扫描Mybatis的dao
 */
@Configuration
@MapperScan(basePackages = "com.bralelor.jumpserver.dao",sqlSessionFactoryRef = "sqlSessionFactory")
@EnableTransactionManagement
public class MybatisConfig {

}
