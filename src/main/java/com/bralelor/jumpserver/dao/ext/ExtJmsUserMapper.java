/*
 * Declares MyBatis queries that return filtered user pages through the "map" prefix and every user
 * id with no filter.
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.jumpserver.dto.JmsUserDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtJmsUserMapper {
    List<JmsUserDto> paging(@Param("map") Map<String, Object> map);

    List<String> listAllJmsUserIds();
}
