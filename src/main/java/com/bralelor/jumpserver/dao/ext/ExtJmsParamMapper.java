/*
 * Declares a single MyBatis paging query for parameter records, with its filter map bound under
 * the name "map".
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.jumpserver.dto.JmsParamDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtJmsParamMapper {
    /**
     * 系统参数分页查询
     */
    List<JmsParamDto> paging(@Param("map") Map<String, Object> map);
}
