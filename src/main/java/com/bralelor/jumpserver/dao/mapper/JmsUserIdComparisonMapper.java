/*
 * Declares a MyBatis mapper for JmsUserIdComparison rows keyed by a String id. Count, select,
 * update and delete each come in two forms: one driven by JmsUserIdComparisonExample criteria, and
 * one driven by the primary key held in the record.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsUserIdComparison;
import com.bralelor.jumpserver.dao.model.JmsUserIdComparisonExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsUserIdComparisonMapper {
    long countByExample(JmsUserIdComparisonExample example);

    int deleteByExample(JmsUserIdComparisonExample example);

    /**
     * The int result is the number of rows deleted, so it is 0 when the id is absent.
     */
    int deleteByPrimaryKey(String id);

    int insert(JmsUserIdComparison record);

    int insertSelective(JmsUserIdComparison record);

    List<JmsUserIdComparison> selectByExample(JmsUserIdComparisonExample example);

    JmsUserIdComparison selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") JmsUserIdComparison record, @Param("example") JmsUserIdComparisonExample example);

    int updateByExample(@Param("record") JmsUserIdComparison record, @Param("example") JmsUserIdComparisonExample example);

    int updateByPrimaryKeySelective(JmsUserIdComparison record);

    int updateByPrimaryKey(JmsUserIdComparison record);
}
