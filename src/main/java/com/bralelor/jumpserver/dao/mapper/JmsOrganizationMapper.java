/*
 * Declares a MyBatis mapper for JmsOrganization rows with String primary keys.
 * JmsOrganizationExample holds the criteria for the bulk count, select, update and delete calls,
 * and each int return is the number of rows affected.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsOrganization;
import com.bralelor.jumpserver.dao.model.JmsOrganizationExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsOrganizationMapper {
    long countByExample(JmsOrganizationExample example);

    int deleteByExample(JmsOrganizationExample example);

    /**
     * Returns 0 when no row has the given id.
     */
    int deleteByPrimaryKey(String id);

    int insert(JmsOrganization record);

    int insertSelective(JmsOrganization record);

    List<JmsOrganization> selectByExample(JmsOrganizationExample example);

    JmsOrganization selectByPrimaryKey(String id);

    /**
     * Because the method takes two arguments, they are bound by name as "record" and "example".
     */
    int updateByExampleSelective(@Param("record") JmsOrganization record, @Param("example") JmsOrganizationExample example);

    int updateByExample(@Param("record") JmsOrganization record, @Param("example") JmsOrganizationExample example);

    int updateByPrimaryKeySelective(JmsOrganization record);

    int updateByPrimaryKey(JmsOrganization record);
}
