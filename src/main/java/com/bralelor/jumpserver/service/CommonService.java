/*
 * Shared helpers for the sync. providerCredential builds the API credential from system
 * parameters. updateSyncStatus writes the jms.sync status flag that SyncF2cToJms reads and
 * RunnerListener resets. The rest keeps one ResourceSyncEntity per resource type in Redis, keyed
 * by the type string. initResourceSyncEntityList seeds those entries, and setObjectToRedis and
 * getObjectFromRedis replace and read them by the same key.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.SystemParameter;
import com.bralelor.commons.server.i18n.Translator;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.common.JmsConstants;
import com.bralelor.jumpserver.dao.model.ResourceSyncEntity;
import com.bralelor.jumpserver.sync.provider.ProviderCredential;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class CommonService {


    @Resource
    private SystemParameterService systemParameterService;

    @Resource(name = "objectRedisTemplate")
    private RedisTemplate<String, Object> redisTemplate;


    /**
     * If the address, API ID or API key is blank, this throws, so callers never get a partly
     * filled credential. The constructor takes them in the order id, key, url.
     */
    public ProviderCredential providerCredential() {
        String url = systemParameterService.getValue("jms.address");
        String apiId = systemParameterService.getValue("jms.api.id");
        String apiKey = systemParameterService.getValue("jms.api.key");
        if (StringUtils.isBlank(url) || StringUtils.isBlank(apiId) || StringUtils.isBlank(apiKey)) {
            LogUtil.error("ERROR: JumpServer Address 、API ID、API Key is not Correctly configured ");
            throw new RuntimeException(Translator.toI18nKey("i18n_svc_cm_error_config"));
        } else {
            return new ProviderCredential(apiId, apiKey, url);
        }
    }


    /**
     * Stores the status as a text-type parameter under jms.sync, the key SyncF2cToJms checks
     * before starting a run.
     */
    public void updateSyncStatus(String status) {
        SystemParameter systemParameter = new SystemParameter();
        systemParameter.setParamKey("jms.sync");
        systemParameter.setType("text");
        systemParameter.setParamValue(status);
        systemParameterService.update(systemParameter);
    }

    public ResourceSyncEntity getObjectFromRedis(String name) {
        // Assumes the value under this key was stored as a ResourceSyncEntity; a key with no value
        // gives null.
        return (ResourceSyncEntity) redisTemplate.opsForValue().get(name);
    }

    public void setObjectToRedis(ResourceSyncEntity entity) {
        // The entity's type is its Redis key, so saving an entity replaces the one stored earlier
        // for the same resource type.
        redisTemplate.opsForValue().set(entity.getType(), entity);
    }

    /**
     * 初始化对象集合
     *
     * @param map 判断条件
     * @return List<ResourceSyncEntity>
     * @Desc: 初始化对象集合
     */
    public List<ResourceSyncEntity> initResourceSyncEntityList(Map<String, Object> map) {
        List<ResourceSyncEntity> entityList = new ArrayList<>();
        // start and end are read one after the other, so a freshly seeded entity shows an
        // essentially zero time span.
        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        String remark = "";
        // syncStatus is read as a list of status strings. Null, or a list of two entries, means no
        // single status, giving remark "none". For example, ["success"] gives remark "success".
        List<String> status = map != null ? (List<String>) map.get("syncStatus") : null;
        if (status == null || status.size() == 2) {
            remark = "none";
        } else {
            remark = status.get(0);
        }
        for (String type : JmsConstants.RESOURCE_LIST) {
            // Every type in JmsConstants.RESOURCE_LIST gets a new schedule-triggered entity, and
            // its Redis entry is overwritten, so earlier state for that type is discarded.
            ResourceSyncEntity entity = new ResourceSyncEntity(type, "schedule", remark, start, end, 0L);
            redisTemplate.opsForValue().set(type, entity);
            entityList.add(entity);
        }
        return entityList;
    }
}
