/*
 * Carries the input of a Jira message push: company, proposer, department, the bastion user name,
 * Windows and Linux host lists and whether to ADD or DELETE. Lombok @Data generates accessors,
 * equals, hashCode and toString; @NotBlank marks required fields for bean validation, and hidden
 * Swagger fields stay out of the API docs.
 */
package com.bralelor.jumpserver.dto.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

/**
 * Description: jira消息推送,对应入参类
 */
@Data
public class JiraRequest {

    /**
     * 公司
     */
    @ApiModelProperty(value = "公司")
    @NotBlank(message = "公司不能为空!")
    private String company;

    /**
     * 申请人
     */
    @ApiModelProperty(value = "申请人")
    @NotBlank(message = "申请人不能为空!")
    private String proposer;

    /**
     * 部门
     */
    @ApiModelProperty(value = "部门")
    @NotBlank(message = "部门不能为空!")
    private String department;

    /**
     * 堡垒机用户名
     */
    @ApiModelProperty(value = "堡垒机用户名")
    @NotBlank(message = "堡垒机用户名不能为空!")
    private String jmsUserName;

    /**
     * win主机集合
     */
    @ApiModelProperty(value = "windows主机资源")
    private String[] winResource;
    /**
     * linux主机
     */
    @ApiModelProperty(value = "linux主机资源")
    private String[] linuxResource;

    /**
     * 推送类型
     */
    @ApiModelProperty(value = "推送类型: ADD ; DELETE ")
    @NotBlank(message = "请求类型不能为空!")
    private String requestType;

    /**
     * 邮箱
     */
    @ApiModelProperty(value = "申请堡垒机用户需要的邮箱", hidden = true)
    private String email;

    /**
     * 资源类型 Linux Windows
     */
    @ApiModelProperty(value = "资源类型: Linux ; Windows ", hidden = true)
    private String resourceType;

    /**
     * These hidden fields carry no validation; the list forms hold several push or resource types
     * at once as list request parameters.
     */
    @ApiModelProperty(name = "推送类型，列表请求参数", hidden = true)
    private String[] requestTypeList;
    @ApiModelProperty(name = "资源类型，列表请求参数", hidden = true)
    private String[] resourceTypeList;
    @ApiModelProperty(name = "token", hidden = true)
    private String token;
    @ApiModelProperty(name = "id", hidden = true)
    private String id;
}
