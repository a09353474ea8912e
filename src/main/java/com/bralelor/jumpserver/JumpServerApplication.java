package com.bralelor.jumpserver;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Starts the service; the scan covers com.bralelor so that the beans of the host platform's
 * common library join.
 */
@SpringBootApplication(scanBasePackages = "com.bralelor")
@EnableScheduling
public class JumpServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(JumpServerApplication.class, args);
    }
}
