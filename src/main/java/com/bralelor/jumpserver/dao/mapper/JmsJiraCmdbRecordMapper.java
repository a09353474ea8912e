/*
 * Declares a MyBatis mapper for JmsJiraCmdbRecord rows keyed by a String id. It works with two
 * record types: the inserts, the primary-key lookup and most updates use
 * JmsJiraCmdbRecordWithBLOBs, while the plain JmsJiraCmdbRecord is used by selectByExample,
 * updateByExample and updateByPrimaryKey.
 */
package com.bralelor.jumpserver.dao.mapper;

import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecord;
import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecordExample;
import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecordWithBLOBs;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface JmsJiraCmdbRecordMapper {
    long countByExample(JmsJiraCmdbRecordExample example);

    int deleteByExample(JmsJiraCmdbRecordExample example);

    int deleteByPrimaryKey(String id);

    int insert(JmsJiraCmdbRecordWithBLOBs record);

    int insertSelective(JmsJiraCmdbRecordWithBLOBs record);

    /**
     * This query returns JmsJiraCmdbRecordWithBLOBs objects and selectByExample returns plain
     * JmsJiraCmdbRecord objects, so a caller that needs the WithBLOBs type must use this one.
     */
    List<JmsJiraCmdbRecordWithBLOBs> selectByExampleWithBLOBs(JmsJiraCmdbRecordExample example);

    List<JmsJiraCmdbRecord> selectByExample(JmsJiraCmdbRecordExample example);

    JmsJiraCmdbRecordWithBLOBs selectByPrimaryKey(String id);

    int updateByExampleSelective(@Param("record") JmsJiraCmdbRecordWithBLOBs record, @Param("example") JmsJiraCmdbRecordExample example);

    /**
     * Both this method and updateByExampleSelective take the WithBLOBs record, while
     * updateByExample below takes the plain type. All three bind their arguments as "record" and
     * "example".
     */
    int updateByExampleWithBLOBs(@Param("record") JmsJiraCmdbRecordWithBLOBs record, @Param("example") JmsJiraCmdbRecordExample example);

    int updateByExample(@Param("record") JmsJiraCmdbRecord record, @Param("example") JmsJiraCmdbRecordExample example);

    int updateByPrimaryKeySelective(JmsJiraCmdbRecordWithBLOBs record);

    /**
     * The primary-key updates split the same way: the selective form and this one take
     * JmsJiraCmdbRecordWithBLOBs, and updateByPrimaryKey takes JmsJiraCmdbRecord.
     */
    int updateByPrimaryKeyWithBLOBs(JmsJiraCmdbRecordWithBLOBs record);

    int updateByPrimaryKey(JmsJiraCmdbRecord record);
}
