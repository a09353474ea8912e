/*
 * Database access for JmsWorkspace rows, in the same pattern as the other Jms services. The
 * extended mapper handles paging and the user-group ID queries. The generated mapper handles full
 * listing, lookup by organization, and single-row insert, update and delete. Of the two ID
 * queries, listAllJmsUserGroupIds takes no filter, while lisJmsUserGroupIds passes a list of
 * workspace IDs to the mapper. A duplicate key on insert becomes a RuntimeException with a fixed
 * message; on update, one that carries the database message.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.jumpserver.dao.ext.ExtJmsWorkspaceMapper;
import com.bralelor.jumpserver.dao.mapper.JmsWorkspaceMapper;
import com.bralelor.jumpserver.dao.model.JmsWorkspace;
import com.bralelor.jumpserver.dao.model.JmsWorkspaceExample;
import com.bralelor.jumpserver.dto.JmsWorkspaceDto;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class JmsWorkspaceService {
    @Resource
    private JmsWorkspaceMapper jmsWorkspaceMapper;

    @Resource
    private ExtJmsWorkspaceMapper extJmsWorkspaceMapper;

    public List<JmsWorkspaceDto> paging(Map<String, Object> map) {
        return extJmsWorkspaceMapper.paging(map);
    }

    public List<JmsWorkspace> jmsWorkspaces() {
        JmsWorkspaceExample example = new JmsWorkspaceExample();
        return jmsWorkspaceMapper.selectByExample(example);
    }


    public List<String> listAllJmsUserGroupIds() {
        return extJmsWorkspaceMapper.listAllJmsUserGroupIds();
    }

    public List<String> lisJmsUserGroupIds(List<String> workspaceIdList) {
        // The workspace ID list goes to the extended mapper as given; this method does no null or
        // empty check.
        return extJmsWorkspaceMapper.lisJmsUserGroupIds(workspaceIdList);
    }

    public void insert(JmsWorkspace jmsWorkspace) {
        try {
            // insertSelective writes only non-null fields, so null properties take the column
            // defaults.
            jmsWorkspaceMapper.insertSelective(jmsWorkspace);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException("Duplicate primaryKey");
        }
    }

    public void update(JmsWorkspace jmsWorkspace) {
        try {
            // Only the argument's non-null fields are written, on the row matching its primary
            // key.
            jmsWorkspaceMapper.updateByPrimaryKeySelective(jmsWorkspace);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException(duplicateKeyException.getMessage());
        }
    }

    public void delete(String id) {
        jmsWorkspaceMapper.deleteByPrimaryKey(id);
    }

    public List<JmsWorkspace> findByOrg(String orgId) {
        JmsWorkspaceExample jmsWorkspaceExample = new JmsWorkspaceExample();
        // Exact match of XJmsOrg against orgId, unpaged, so the result holds every workspace
        // stored against that value.
        jmsWorkspaceExample.createCriteria().andXJmsOrgEqualTo(orgId);
        return jmsWorkspaceMapper.selectByExample(jmsWorkspaceExample);
    }
}
