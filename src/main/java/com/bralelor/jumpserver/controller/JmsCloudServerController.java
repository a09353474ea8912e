/*
 * Serves cloud server data under /jmsCloudServer. It offers a paged search driven by a free-form
 * filter map through JmsCloudServerService, and a detail lookup by id through CloudServerService.
 * The class-level @Transactional wraps each public method in a transaction that is rolled back on
 * any Exception, checked ones included.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.commons.server.handle.annotation.I18n;
import com.bralelor.commons.server.model.CloudServerDTO;
import com.bralelor.commons.utils.PageUtils;
import com.bralelor.commons.utils.Pager;
import com.bralelor.jumpserver.service.CloudServerService;
import com.bralelor.jumpserver.service.JmsCloudServerService;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/jmsCloudServer")
@Api(tags = "jmsCloudServer")
@RestController
@Transactional(rollbackFor = Exception.class)
public class JmsCloudServerController {
    @Resource
    private JmsCloudServerService jmsCloudServerService;
    @Resource
    private CloudServerService cloudServerService;

    /**
     * 分页根据条件查询vm
     * @param goPage 当前页
     * @param pageSize 页面大小
     * @return
     */
    @ApiOperation("$[{i18n_ctl_vm_search}]")
    @PostMapping("/{goPage}/{pageSize}")
    @I18n
    public Pager paging(@PathVariable int goPage,
                        @PathVariable int pageSize,
                        @RequestBody Map<String,Object> map){
        // PageHelper pages the first query that paging(map) issues on this thread; the filter map
        // is passed on as received.
        Page page = PageHelper.startPage(goPage,pageSize,true);
        return PageUtils.setPageInfo(page,jmsCloudServerService.paging(map));
    }


    /**
     * 获取查看详情
     * @param id
     * @return
     */
    @ApiOperation("$[{i18n_ctl_vm_detail}]")
    @GetMapping("/{id}")
    @I18n
    public CloudServerDTO cloudServers(@PathVariable String id){

        Map<String,Object> map = new HashMap<>();
        // Builds a one-element ids list so that the list query cloudServersInfo can serve a single
        // lookup.
        List<String> ids = new ArrayList<String>(){{
            add(id);
        }};
        map.put("ids",ids);
        List<CloudServerDTO> cloudServerDTO = cloudServerService.cloudServersInfo(map);
        // An unknown id gives an empty list and therefore a null body; when several rows match,
        // only the first is returned.
        return cloudServerDTO.size() > 0 ? cloudServerDTO.get(0) : null;
    }

}
