/*
 * Database access for JmsOrganization rows. The generated mapper handles unfiltered listing and
 * single-row insert, update and delete. The extended mapper handles paged DTOs and the list of all
 * organization IDs. A duplicate key on insert becomes a RuntimeException with a fixed message; on
 * update, one that carries the database message.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.jumpserver.dao.ext.ExtJmsOrgMapper;
import com.bralelor.jumpserver.dao.mapper.JmsOrganizationMapper;
import com.bralelor.jumpserver.dao.model.JmsOrganization;
import com.bralelor.jumpserver.dao.model.JmsOrganizationExample;
import com.bralelor.jumpserver.dto.JmsOrgDto;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class JmsOrgService {
    @Resource
    private JmsOrganizationMapper jmsOrgMapper;

    @Resource
    private ExtJmsOrgMapper extJmsOrgMapper;

    public List<JmsOrgDto> paging(Map<String, Object> map) {
        return extJmsOrgMapper.paging(map);
    }

    public List<JmsOrganization> organizations() {
        JmsOrganizationExample example = new JmsOrganizationExample();
        return jmsOrgMapper.selectByExample(example);
    }

    public List<String> listAllOrganizationIds() {
        // IDs come straight from the extended mapper query, while
        // OrganizationService.listAllOrganizationIds removes duplicates in Java.
        return extJmsOrgMapper.listAllOrganizationIds();
    }

    public void insert(JmsOrganization jmsOrganization) {
        try {
            jmsOrgMapper.insertSelective(jmsOrganization);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException("Duplicate primaryKey");
        }
    }

    public void update(JmsOrganization jmsOrganization) {
        try {
            // Only the non-null fields of the argument are written, on the row matching its
            // primary key.
            jmsOrgMapper.updateByPrimaryKeySelective(jmsOrganization);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException(duplicateKeyException.getMessage());
        }
    }

    public void delete(String id) {
        jmsOrgMapper.deleteByPrimaryKey(id);
    }
}
