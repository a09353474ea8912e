package com.bralelor.commons.server.base.mapper.ext;

import com.bralelor.commons.server.model.CloudServerDTO;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host platform's common library: cloud servers, filtered by the "ids" entry
 * of the map.
 */
public interface ExtCloudServerMapper {
    List<CloudServerDTO> selectCloudServers(Map<String, Object> map);
}
