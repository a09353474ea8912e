/*
 * After the application has started, sets the jms.sync parameter to "success" through
 * CommonService, so a "sync" status stored before the restart no longer makes SyncF2cToJms skip
 * its runs.
 */
package com.bralelor.jumpserver.listener;

import com.bralelor.jumpserver.service.CommonService;

import javax.annotation.Resource;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class RunnerListener implements ApplicationRunner {

    @Resource
    private CommonService commonService;


    @Override
    public void run(ApplicationArguments args)  {
        commonService.updateSyncStatus("success");
    }
}
