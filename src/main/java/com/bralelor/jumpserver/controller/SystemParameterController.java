/*
 * Exposes the "jms" fortress-machine parameters under system/parameter. Its endpoints read that
 * group, save a list of parameters, run the service's validate check, update one parameter and
 * return the "jms.address" value. Each method passes straight to SystemParameterService, with no
 * transaction declared here.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.commons.server.base.domain.SystemParameter;
import com.bralelor.commons.server.handle.annotation.I18n;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.jumpserver.service.SystemParameterService;

import io.swagger.annotations.Api;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "System Paramters")
@RequestMapping("system/parameter")
@RestController
public class SystemParameterController {
    @Resource
    private SystemParameterService systemParameterService;

    /**
     * jms对接信息
     */
    @GetMapping("/fortressMachine/info")
    @I18n
    public Object fortressMachineInfo() {
        // The group key is fixed to "jms", so this endpoint cannot read any other group.
        return systemParameterService.fortressMachineInfo("jms");
    }

    @PostMapping("/fortressMachine/info")
    @I18n
    public void editFortressMachineInfo(@RequestBody List<SystemParameter> parameters) {
        // The whole list is handed over in one call; single-parameter changes go through setValue
        // instead.
        systemParameterService.editFortressMachineInfo(parameters);
    }
    @GetMapping("/fortressMachine/validate")
    @I18n
    public ResultHolder testConnection() {
        // The service's ResultHolder is returned unchanged.
        return systemParameterService.validate();
    }

    @PostMapping("/fortressMachine/value")
    @I18n
    public void setValue(@RequestBody SystemParameter parameter){
        // Passes one SystemParameter from the body to update.
        systemParameterService.update(parameter);
    }

    @GetMapping("/fortressMachine/address")
    @I18n
    public String toJms(){
        // Returns the stored "jms.address" value as a plain string body.
        return systemParameterService.getValue("jms.address");
    }

}
