/*
 * Database access for JmsCloudServer records. The extended mapper serves the paged DTO query; the
 * generated mapper serves full listing and insert, update and delete by primary key. Insert and
 * update turn a DuplicateKeyException into a plain RuntimeException: insert uses a fixed message,
 * and update keeps the database message. delete wraps nothing.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.jumpserver.dao.ext.ExtJmsCloudServerMapper;
import com.bralelor.jumpserver.dao.mapper.JmsCloudServerMapper;
import com.bralelor.jumpserver.dao.model.JmsCloudServer;
import com.bralelor.jumpserver.dao.model.JmsCloudServerExample;
import com.bralelor.jumpserver.dto.JmsCloudServerDto;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;

@Service
public class JmsCloudServerService {
    @Resource
    private JmsCloudServerMapper jmsCloudServerMapper;

    @Resource
    private ExtJmsCloudServerMapper extJmsCloudServerMapper;

    public List<JmsCloudServerDto> paging(Map<String, Object> map) {
        return extJmsCloudServerMapper.paging(map);
    }

    public List<JmsCloudServer> jmsCloudServers() {
        JmsCloudServerExample example = new JmsCloudServerExample();
        // An example with no criteria selects every row, unpaged.
        return jmsCloudServerMapper.selectByExample(example);

    }

    public void insert(JmsCloudServer jmsCloudServer) {
        try {
            // insertSelective writes only non-null fields, so null properties take the column
            // defaults.
            jmsCloudServerMapper.insertSelective(jmsCloudServer);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException("Duplicate primaryKey");
        }
    }

    public void update(JmsCloudServer jmsCloudServer) {
        try {
            // The selective update changes only the argument's non-null fields, on the row
            // matching its primary key.
            jmsCloudServerMapper.updateByPrimaryKeySelective(jmsCloudServer);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException(duplicateKeyException.getMessage());
        }
    }

    public void delete(String id) {
        jmsCloudServerMapper.deleteByPrimaryKey(id);
    }
}
