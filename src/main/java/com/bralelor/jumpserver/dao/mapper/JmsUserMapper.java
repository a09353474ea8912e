/*
 * Declares a MyBatis mapper for JmsUser rows keyed by String id. JmsUserExample criteria drive the
 * bulk calls, and int results give the number of affected rows.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsUser;
import com.bralelor.jumpserver.dao.model.JmsUserExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsUserMapper {
    long countByExample(JmsUserExample example);

    int deleteByExample(JmsUserExample example);

    int deleteByPrimaryKey(String id);

    int insert(JmsUser record);

    int insertSelective(JmsUser record);

    List<JmsUser> selectByExample(JmsUserExample example);

    /**
     * Returns null when no user row has this id.
     */
    JmsUser selectByPrimaryKey(String id);

    /**
     * The two arguments are reachable in the statement as "record" and "example".
     */
    int updateByExampleSelective(@Param("record") JmsUser record, @Param("example") JmsUserExample example);

    int updateByExample(@Param("record") JmsUser record, @Param("example") JmsUserExample example);

    int updateByPrimaryKeySelective(JmsUser record);

    int updateByPrimaryKey(JmsUser record);
}
