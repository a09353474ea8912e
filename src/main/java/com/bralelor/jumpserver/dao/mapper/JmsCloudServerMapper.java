/*
 * Declares a MyBatis mapper for JmsCloudServer rows keyed by a String id. JmsCloudServerExample
 * objects carry the criteria for counting, selecting, updating and deleting, and each int result
 * is the affected row count.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsCloudServer;
import com.bralelor.jumpserver.dao.model.JmsCloudServerExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsCloudServerMapper {
    long countByExample(JmsCloudServerExample example);

    int deleteByExample(JmsCloudServerExample example);

    int deleteByPrimaryKey(String id);

    int insert(JmsCloudServer record);

    int insertSelective(JmsCloudServer record);

    List<JmsCloudServer> selectByExample(JmsCloudServerExample example);

    JmsCloudServer selectByPrimaryKey(String id);

    /**
     * The record and the criteria are bound as "record" and "example" because MyBatis needs a name
     * for each argument when a method takes more than one.
     */
    int updateByExampleSelective(@Param("record") JmsCloudServer record, @Param("example") JmsCloudServerExample example);

    int updateByExample(@Param("record") JmsCloudServer record, @Param("example") JmsCloudServerExample example);

    int updateByPrimaryKeySelective(JmsCloudServer record);

    int updateByPrimaryKey(JmsCloudServer record);
}
