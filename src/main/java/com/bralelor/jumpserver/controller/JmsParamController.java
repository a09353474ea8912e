/*
 * Provides create, read, update and delete of JmsParam records under /jmsParam, with each method
 * passing straight to JmsParamService. The search is paged through PageHelper with a filter map,
 * while the plain GET returns the full list. The class-level @Transactional makes each call one
 * transaction, rolled back on any Exception.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.commons.server.handle.annotation.I18n;
import com.bralelor.commons.utils.PageUtils;
import com.bralelor.commons.utils.Pager;
import com.bralelor.jumpserver.dao.model.JmsParam;
import com.bralelor.jumpserver.service.JmsParamService;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/jmsParam")
@Api(tags = "jmsParam")
@RestController
@Transactional(rollbackFor = Exception.class)
public class JmsParamController {
    @Resource
    private JmsParamService jmsParamService;

    @ApiOperation(value = "$[{i18n_ctl_param_search}]")
    @PostMapping("/{goPage}/{pageSize}")
    @I18n
    public Pager paging(@PathVariable int goPage,
                        @PathVariable int pageSize,
                        @RequestBody Map<String,Object> map){
        // startPage applies to the first query the service runs next on this thread, so nothing
        // may query between it and paging(map).
        Page page = PageHelper.startPage(goPage,pageSize,true);
        return PageUtils.setPageInfo(page,jmsParamService.paging(map));
    }

    @ApiOperation(value = "$[{i18n_ctl_param_list}]")
    @GetMapping
    @I18n
    public List<JmsParam> jmsParams() {
        // This call is unpaged: no startPage precedes it, so it returns every record the service
        // yields.
        return jmsParamService.jmsParams();
    }

    @ApiOperation(value = "$[{i18n_ctl_param_create}]")
    @PostMapping
    @I18n
    public void insert(@RequestBody JmsParam jmsParam) {
        // The whole JmsParam is taken from the JSON body; any id or defaults are left to the
        // service.
        jmsParamService.insert(jmsParam);
    }

    @ApiOperation(value = "$[{i18n_ctl_param_edit}]")
    @PutMapping
    @I18n
    public void update(@RequestBody JmsParam jmsParam) {
        // The update takes the whole JmsParam from the body; which fields it writes is decided by
        // the service.
        jmsParamService.update(jmsParam);
    }

    @ApiOperation(value = "$[{i18n_ctl_param_delete}]")
    @DeleteMapping("/{id}")
    @I18n
    public void delete(@PathVariable String id) {
        // The id comes from the path; for example, DELETE /jmsParam/42 passes "42".
        jmsParamService.delete(id);
    }
}
