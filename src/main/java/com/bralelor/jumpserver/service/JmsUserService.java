/*
 * Database access for JmsUser rows. The extended mapper supplies paged DTOs and the full ID list.
 * The generated mapper supplies full listing, lookup by organization and single-row writes. Unlike
 * the other Jms services here, insert and update wrap any exception, not just duplicate keys, in a
 * RuntimeException that keeps only the message.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.jumpserver.dao.ext.ExtJmsUserMapper;
import com.bralelor.jumpserver.dao.mapper.JmsUserMapper;
import com.bralelor.jumpserver.dao.model.JmsUser;
import com.bralelor.jumpserver.dao.model.JmsUserExample;
import com.bralelor.jumpserver.dto.JmsUserDto;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class JmsUserService {
    @Resource
    private JmsUserMapper jmsUserMapper;

    @Resource
    private ExtJmsUserMapper extJmsUserMapper;

    public List<JmsUserDto> paging(Map<String, Object> map) {
        return extJmsUserMapper.paging(map);
    }

    public List<JmsUser> jmsUsers() {
        JmsUserExample example = new JmsUserExample();
        return jmsUserMapper.selectByExample(example);
    }

    public List<String> jmsUserIds() {
        return extJmsUserMapper.listAllJmsUserIds();
    }

    public void insert(JmsUser jmsUser) {
        try {
            jmsUserMapper.insertSelective(jmsUser);
        } catch (Exception e) {
            // Only the message is carried over, so the original exception and its stack trace are
            // dropped. An exception with no message becomes a RuntimeException with a null
            // message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public void update(JmsUser jmsUser) {
        try {
            jmsUserMapper.updateByPrimaryKeySelective(jmsUser);
        } catch (Exception e) {
            // Same wrapping as insert: any failure of the selective update surfaces as a
            // RuntimeException holding just the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public void delete(String id) {
        jmsUserMapper.deleteByPrimaryKey(id);
    }

    public List<JmsUser> getJmsUsersByOrg(String orgId) {
        JmsUserExample example = new JmsUserExample();
        // Exact match of XJmsOrg against orgId, unpaged, so every user stored against that value
        // is returned.
        example.createCriteria().andXJmsOrgEqualTo(orgId);
        return jmsUserMapper.selectByExample(example);
    }
}
