/*
 * Serves workspace/listAll by passing the WorkspaceService listAll result back unchanged as the
 * response body.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.jumpserver.service.WorkspaceService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("workspace")
public class WorkspaceController {

    @Resource
    private WorkspaceService workspaceService;

    @RequestMapping("listAll")
    public Object listAll(){
        return workspaceService.listAll();
    }
}
