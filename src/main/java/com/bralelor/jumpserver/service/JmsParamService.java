/*
 * Manages JmsParam rows: paging, full listing, a name search, and insert, update and delete. Each
 * write runs in its own transaction, rolled back on any exception. Insert assigns a new UUID and
 * sets required to false, so callers cannot choose either value. A duplicate key on insert becomes
 * a RuntimeException with a fixed message; on update, one that carries the database message.
 */
package com.bralelor.jumpserver.service;

import com.bralelor.commons.utils.UUIDUtil;
import com.bralelor.jumpserver.dao.ext.ExtJmsParamMapper;
import com.bralelor.jumpserver.dao.mapper.JmsParamMapper;
import com.bralelor.jumpserver.dao.model.JmsParam;
import com.bralelor.jumpserver.dao.model.JmsParamExample;
import com.bralelor.jumpserver.dto.JmsParamDto;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class JmsParamService {
    @Resource
    private JmsParamMapper jmsParamMapper;

    @Resource
    private ExtJmsParamMapper extJmsParamMapper;

    public List<JmsParamDto> paging(Map<String, Object> map) {
        return extJmsParamMapper.paging(map);
    }

    public List<JmsParam> jmsParams() {
        JmsParamExample example = new JmsParamExample();
        return jmsParamMapper.selectByExample(example);
    }

    public List<JmsParam> findListByName(String name) {
        JmsParamExample jmsParamExample = new JmsParamExample();
       // andNameLike passes the name unchanged, so the caller must add any % wildcards. Without
       // them, LIKE matches only the exact name.
       jmsParamExample.createCriteria().andNameLike(name);
        return jmsParamMapper.selectByExample(jmsParamExample);

    }
    @Transactional(rollbackFor = Exception.class)
    public void insert(JmsParam jmsParam) {
        try {
            // Any id the caller already set is replaced by a fresh UUID.
            jmsParam.setId(UUIDUtil.newUUID());
            jmsParam.setRequired(false);
            // getName() is dereferenced, so a null name throws NullPointerException, which is not
            // caught and rolls the transaction back. A name like "  port " is stored as "port".
            jmsParam.setName(jmsParam.getName().trim());
            // The full insert is used, not insertSelective, so null fields are written as NULL
            // instead of taking column defaults.
            jmsParamMapper.insert(jmsParam);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException("Duplicate primaryKey");
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(JmsParam jmsParam) {
        try {
            jmsParamMapper.updateByPrimaryKeySelective(jmsParam);
        } catch (DuplicateKeyException duplicateKeyException) {
            throw new RuntimeException(duplicateKeyException.getMessage());
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void delete(String id) {
        jmsParamMapper.deleteByPrimaryKey(id);
    }
}
