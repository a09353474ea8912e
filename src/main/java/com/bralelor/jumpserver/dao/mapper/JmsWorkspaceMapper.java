/*
 * Declares a MyBatis mapper for JmsWorkspace rows keyed by a String id. Criteria go in
 * JmsWorkspaceExample for the multi-row calls, and every insert, update and delete returns how
 * many rows it touched.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsWorkspace;
import com.bralelor.jumpserver.dao.model.JmsWorkspaceExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsWorkspaceMapper {
    long countByExample(JmsWorkspaceExample example);

    int deleteByExample(JmsWorkspaceExample example);

    int deleteByPrimaryKey(String id);

    int insert(JmsWorkspace record);

    int insertSelective(JmsWorkspace record);

    List<JmsWorkspace> selectByExample(JmsWorkspaceExample example);

    /**
     * Gives null if the id matches no workspace.
     */
    JmsWorkspace selectByPrimaryKey(String id);

    /**
     * Naming the parameters "record" and "example" lets the statement tell the new values apart
     * from the criteria.
     */
    int updateByExampleSelective(@Param("record") JmsWorkspace record, @Param("example") JmsWorkspaceExample example);

    int updateByExample(@Param("record") JmsWorkspace record, @Param("example") JmsWorkspaceExample example);

    int updateByPrimaryKeySelective(JmsWorkspace record);

    int updateByPrimaryKey(JmsWorkspace record);
}
