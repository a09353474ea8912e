package com.bralelor.commons.server.base.mapper;

import com.bralelor.commons.server.base.domain.SystemParameter;
import com.bralelor.commons.server.base.domain.SystemParameterExample;

import java.util.List;

/**
 * Stand-in for the host platform's common library: MyBatis mapper of a host table.
 */
public interface SystemParameterMapper {
    List<SystemParameter> selectByExample(SystemParameterExample example);

    SystemParameter selectByPrimaryKey(String paramKey);

    int updateByPrimaryKey(SystemParameter record);
}
