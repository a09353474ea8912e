/*
 * Exposes GET /token/createToken, which returns the string built by the injected TokenUtils; the
 * controller keeps no state of its own.
 */
package com.bralelor.jumpserver.controller;

import com.bralelor.jumpserver.common.TokenUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/token")
@Api(tags = "Token")
public class TokenController {
    @Resource
    private TokenUtils tokenUtils;

    /**
     * Swagger lists this under the Token tag, and the returned string is sent as the raw response
     * body.
     */
    @GetMapping("/createToken")
    @ApiOperation("获取token")
    public String createToken(){return tokenUtils.createToken();}
}
