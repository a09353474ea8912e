/*
 * Declares MyBatis queries for cloud servers, and each one takes a filter map.
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.jumpserver.dto.JmsCloudServerDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtJmsCloudServerMapper {

    /**
     * paging binds its map as "map" while the other two bind it as "params", so each statement
     * must use the matching prefix.
     */
    List<JmsCloudServerDto> paging(@Param("map") Map<String, Object> map);


    List<CloudServerDTO> selectCloudServers(@Param("params") Map<String, Object> map);

    List<String> selectCloudServerIds(@Param("params") Map<String, Object> map);
}
