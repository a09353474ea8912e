/*
 * Declares MyBatis queries for organizations: a filtered paging list and the ids of all
 * organizations.
 */
package com.bralelor.jumpserver.dao.ext;

import com.bralelor.jumpserver.dto.JmsOrgDto;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ExtJmsOrgMapper {
    /**
     * The statement reads filter values through the "map" prefix.
     */
    List<JmsOrgDto> paging(@Param("map") Map<String, Object> map);

    List<String> listAllOrganizationIds();
}
