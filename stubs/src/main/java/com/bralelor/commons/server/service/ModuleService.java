package com.bralelor.commons.server.service;

import com.bralelor.commons.server.base.domain.Module;
import com.bralelor.commons.server.base.mapper.ModuleMapper;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * Stand-in for the host platform's common library: the host's registered modules.
 */
@Service
public class ModuleService {

    @Resource
    private ModuleMapper moduleMapper;

    public Module getModuleById(String id) {
        return moduleMapper.selectByPrimaryKey(id);
    }

    public void updateModule(Module module) {
        moduleMapper.updateByPrimaryKey(module);
    }
}
