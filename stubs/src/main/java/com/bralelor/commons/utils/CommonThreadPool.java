package com.bralelor.commons.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the host platform's common library: the shared pool that runs background tasks.
 */
@Component
public class CommonThreadPool {

    private final ExecutorService executor = Executors.newFixedThreadPool(10);

    public void addTask(Runnable task) {
        executor.execute(task);
    }
}
