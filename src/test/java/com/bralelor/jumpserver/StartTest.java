/*
 * Checks that running the startup listener turns a 'sync' value of the jms.sync system parameter
 * back to 'success', after first confirming the starting value and then forcing 'sync' through
 * SQL.
 */
package com.bralelor.jumpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bralelor.jumpserver.listener.RunnerListener;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class StartTest extends ApplicationTest {

    @Autowired
    private RunnerListener runnerListener;

    @Test
    void startResetsTheSyncStatus() {
        assertEquals("success", status());
        jdbc.update("update system_parameter set param_value = 'sync' where param_key = 'jms.sync'");
        assertEquals("sync", status());

        runnerListener.run(null);

        assertEquals("success", status());
    }
}
