/*
 * Declares a MyBatis mapper for JmsParam rows keyed by String id. Bulk operations take
 * JmsParamExample criteria, and single-row operations take the id or a record that carries it.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsParam;
import com.bralelor.jumpserver.dao.model.JmsParamExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsParamMapper {
    long countByExample(JmsParamExample example);

    int deleteByExample(JmsParamExample example);

    int deleteByPrimaryKey(String id);

    int insert(JmsParam record);

    int insertSelective(JmsParam record);

    List<JmsParam> selectByExample(JmsParamExample example);

    /**
     * Yields null when no row matches the id.
     */
    JmsParam selectByPrimaryKey(String id);

    /**
     * The arguments are bound as "record" and "example" so that the statement can refer to each
     * one by name.
     */
    int updateByExampleSelective(@Param("record") JmsParam record, @Param("example") JmsParamExample example);

    int updateByExample(@Param("record") JmsParam record, @Param("example") JmsParamExample example);

    int updateByPrimaryKeySelective(JmsParam record);

    int updateByPrimaryKey(JmsParam record);
}
