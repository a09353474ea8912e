/*
 * Exposes REST endpoints under /jiraApply that pass requests to JiraApplyJmsService. They cover
 * applying from a JiraRequest, listing stored JmsJiraCmdbRecordWithBLOBs records page by page,
 * reading one record and deleting one by id. The apply body goes through bean validation, and the
 * method carries @TokenIdempotent. Paging follows the PageHelper pattern, where startPage is set
 * first so the service's next query on this thread is paged.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.commons.utils.PageUtils;
import com.bralelor.commons.utils.Pager;
import com.bralelor.commons.utils.ResultHolder;
import com.bralelor.jumpserver.dao.model.JmsJiraCmdbRecordWithBLOBs;
import com.bralelor.jumpserver.dto.request.JiraRequest;
import com.bralelor.jumpserver.service.JiraApplyJmsService;
import com.bralelor.jumpserver.token.TokenIdempotent;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 申请堡垒机接口
 */
@RestController
@RequestMapping("/jiraApply")
@Api(tags = "jira申请堡垒机接口")
@Validated
public class JiraApplyJmsController {

    @Resource
    private JiraApplyJmsService jiraApplyJmsService;

    @PostMapping("/apply")
    @ApiOperation("jira申请接口")
    @TokenIdempotent
    public ResultHolder apply(@Valid @RequestBody JiraRequest jiraRequest) {
        // The request reaches the service only after @Valid checks on the body pass; the service's
        // ResultHolder is returned unchanged.
        return jiraApplyJmsService.apply(jiraRequest);
    }

    @PostMapping("/getList/{goPage}/{pageSize}")
    @ApiOperation("查看jira推送列表")
    public Pager<List<JmsJiraCmdbRecordWithBLOBs>> getList(@PathVariable int goPage, @PathVariable int pageSize, @RequestBody JiraRequest jiraRequest) {
        // startPage must come right before the service call, because PageHelper pages only the
        // next MyBatis query on the same thread; true also requests a total count.
        Page<Object> page = PageHelper.startPage(goPage, pageSize, true);
        List<JmsJiraCmdbRecordWithBLOBs> list = jiraApplyJmsService.getList(jiraRequest);
        return PageUtils.setPageInfo(page, list);
    }

    @GetMapping("/getListInfo/{id}")
    @ApiOperation("查看jira信息详情")
    public JmsJiraCmdbRecordWithBLOBs getListInfo(@PathVariable String id) {
        // The id comes from the path, and the record is returned as the service gives it.
        return jiraApplyJmsService.getListInfo(id);
    }

    /**
     * Deletion is mapped to GET /delete/{id} and returns no body.
     */
    @GetMapping("/delete/{id}")
    @ApiOperation("删除记录")
    public void delete(@PathVariable String id) {
         jiraApplyJmsService.delete(id);
    }

}
