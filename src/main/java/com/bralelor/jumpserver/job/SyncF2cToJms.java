/*
 * Runs the scheduled sync by calling HandleDataToJms.process("schedule"), on the timetable set by
 * the jms.sync.cron property. Before starting, it reads two system parameters. jms.able must equal
 * "true", and jms.sync must not be "sync", the status that marks a run in progress. Any exception
 * from the sync is logged with its stack trace and not rethrown, so the method always returns
 * normally.
 */
package com.bralelor.jumpserver.job;

import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.service.SystemParameterService;
import com.bralelor.jumpserver.sync.handle.HandleDataToJms;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SyncF2cToJms {


    @Resource
    private HandleDataToJms handleDataToJms;

    @Resource
    private SystemParameterService systemParameterService;

    @Scheduled(cron = "${jms.sync.cron}")
    public void syncJms() {
        LogUtil.info("--------------Begin With Schedule ---------------");
        String enable = systemParameterService.getValue("jms.able");
        // Any value other than exactly lowercase "true", such as null or "TRUE", skips the run.
        if (StringUtils.isBlank(enable) || !StringUtils.equals("true", enable)) {
            LogUtil.error("[jumpserver sync error] ::: sync  is  disabled, switch  enable to begin auto sync every 10 minutes ");
            return;
        }
        String jmsStatus = systemParameterService.getValue("jms.sync");
        // Only the exact value "sync" blocks the run; null or any other status lets it proceed.
        if ("sync".equals(jmsStatus)) {
            LogUtil.error("Begin With Schedule Failed , Cause a Sync Job is already Running Now {}", new Date());
            return;
        }
        try {
            handleDataToJms.process("schedule");
        } catch (Exception e) {
            LogUtil.error("Begin With Manual Error :{}", ExceptionUtils.getStackTrace(e));
        }
        LogUtil.info("--------------Begin With Schedule Finished---------------");
    }
}
