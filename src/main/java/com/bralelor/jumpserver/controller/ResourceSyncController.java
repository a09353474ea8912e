/*
 * Reports sync status for each resource type and starts a manual sync to JumpServer. The list
 * endpoint reads one ResourceSyncEntity per name in JmsConstants.RESOURCE_LIST from Redis through
 * CommonService, optionally filters by status, and builds a list from initResourceSyncEntityList
 * when nothing remains. The sync endpoint refuses to start while the "jms.sync" parameter reads
 * "sync" and otherwise runs HandleDataToJms.process("manual"). The status endpoint returns that
 * same parameter.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.commons.server.handle.annotation.I18n;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.jumpserver.common.JmsConstants;
import com.bralelor.jumpserver.dao.model.ResourceSyncEntity;
import com.bralelor.jumpserver.service.CommonService;
import com.bralelor.jumpserver.service.SystemParameterService;
import com.bralelor.jumpserver.sync.handle.HandleDataToJms;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 同步资源列表
 */
@RequestMapping("/sync")
@RestController
public class ResourceSyncController {

    @Resource
    private HandleDataToJms handleDataToJms;

    @Resource
    private SystemParameterService systemParameterService;

    @Resource
    private CommonService commonService;

    /**
     * 获取同步资源列表
     * @param map
     * @return
     */
    @PostMapping("/list")
    @I18n
    public List<ResourceSyncEntity> paging(@RequestBody Map<String,Object> map){
        List<ResourceSyncEntity> resultList = new ArrayList<>();
        // A null body means no filter; otherwise syncStatus is cast, unchecked, to a list of
        // strings.
        List<String> status = map != null ? (List<String>) map.get("syncStatus") : null;

        // Entities are gathered in the order of RESOURCE_LIST, skipping names with nothing in
        // Redis.
        for (String name : JmsConstants.RESOURCE_LIST) {
            // 从redis获取数据
            ResourceSyncEntity entity = commonService.getObjectFromRedis(name);

            //如果Redis里查询到了
            if (entity != null){
                //如果有删选条件,就进行删选,如果没有,就不用
                if (status != null && status.size() == 1){
                    // The filter applies only to exactly one status, matched ignoring case; for
                    // example, ["SUCCESS"] keeps an entity whose status is "success". An empty
                    // list, or two or more statuses, keeps every entity found.
                    if (StringUtils.equalsIgnoreCase(status.get(0),entity.getSyncStatus())){
                        resultList.add(entity);
                    }
                }else {
                    resultList.add(entity);
                }
            }
        }

        //如果redis中没有查询到
        if (CollectionUtils.isEmpty(resultList)) {
            // This is also reached when the single-status filter drops every Redis entity, so the
            // initResourceSyncEntityList result replaces an empty filtered list; the original map
            // is passed along.
            resultList = commonService.initResourceSyncEntityList(map);
        }

        return resultList;
    }

    /**
     * 同步
     * @return
     */
    @GetMapping("/sync")
    @I18n
    public Object syncJms(){
        LogUtil.info("Begin Syncing By Manual ::: {}",new Date());
        ResultHolder resultHolder = new ResultHolder();
        String jmsStatus = systemParameterService.getValue("jms.sync");
        // The value read is the one status() returns, and only the exact string "sync" blocks a
        // new run.
        if("sync".equals(jmsStatus)){
            resultHolder.setSuccess(false);
            resultHolder.setMessage(Translator.toI18nKey("i18n_ctl_sync_job_exist"));
            LogUtil.error("Begin With Manual Failed , Cause a Sync Job is already Running  ::: {}",new Date());
            return resultHolder;
        }
        try{
            // If process throws, the error is logged and answered as a failed sync.
            resultHolder = handleDataToJms.process("manual");
        }catch (Exception e){
            // On failure, the fresh ResultHolder created before the try is used, with the
            // exception message appended to the translated error text.
            resultHolder.setSuccess(false);
            resultHolder.setMessage(Translator.toI18nKey("i18n_hdt_error_sync") + e.getMessage());
            LogUtil.error("Begin With Manual Error :{}",ExceptionUtils.getStackTrace(e));
        }
        LogUtil.info("Begin Syncing By Manual Finished ::: {}",new Date());
        return resultHolder;
    }

    /**
     * 查看同步状态
     * @return
     */
    @GetMapping("/status")
    @I18n
    public String status(){
        // Returns the raw "jms.sync" value as the response body.
        return systemParameterService.getValue("jms.sync");
    }
}
