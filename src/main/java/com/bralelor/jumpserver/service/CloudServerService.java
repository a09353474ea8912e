/*
 * Reads cloud server records and their credentials for the sync. cloudServersInfo and cloudServers
 * take the same filter map but query through different mappers. Only cloudServers fills each
 * returned DTO's credential list, running one credential query per server. cloudServerIds returns
 * just the IDs, from the same mapper that cloudServers uses.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.server.base.domain.CloudServerCredential;
import com.bralelor.commons.server.base.domain.CloudServerCredentialExample;
import com.bralelor.commons.server.base.mapper.CloudServerCredentialMapper;
import com.bralelor.commons.server.base.mapper.ext.ExtCloudServerMapper;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dao.ext.ExtJmsCloudServerMapper;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CloudServerService {
    @Resource
    private ExtCloudServerMapper extCloudServerMapper;

    @Resource
    private ExtJmsCloudServerMapper extJmsCloudServerMapper;

    @Resource
    private CloudServerCredentialMapper cloudServerCredentialMapper;

    public List<CloudServerDTO> cloudServersInfo(Map<String, Object> map) {
        return extCloudServerMapper.selectCloudServers(map);
    }

    /**
     * Each DTO is changed in place by setCredentialList. The credential lookup runs once per
     * server, so 50 servers cost 51 queries in total: the list query plus 50 credential selects.
     */
    public List<CloudServerDTO> cloudServers(Map<String, Object> map) {
        List<CloudServerDTO> serverList = extJmsCloudServerMapper.selectCloudServers(map);
            serverList.forEach(server -> {
                CloudServerCredentialExample example = new CloudServerCredentialExample();
                example.createCriteria().andCloudServerIdEqualTo(server.getId());
                List<CloudServerCredential> cloudServerCredential = cloudServerCredentialMapper.selectByExample(example);
                server.setCredentialList(cloudServerCredential);
            });

        return serverList;
    }

    public List<String> cloudServerIds(Map<String, Object> map) {
        return extJmsCloudServerMapper.selectCloudServerIds(map);
    }

}
