package com.bralelor.jumpserver.token;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bralelor.commons.server.exception.F2CException;
import com.bralelor.jumpserver.common.TokenUtils;
import com.bralelor.jumpserver.dto.request.JiraRequest;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Around advice for methods marked TokenIdempotent. Each call must carry a stored token, which is
 * deleted so that a repeat submit with it is rejected.
 */
@Aspect
@Component
public class TokenAspect {

    @Resource
    private TokenUtils tokenUtils;

    @Pointcut("@annotation(com.bralelor.jumpserver.token.TokenIdempotent)")
    public void addAdvice() {
    }

    @Around(value = "addAdvice() ")
    public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
        //获取request
        HttpServletRequest servletRequest = getServletRequest();
        // 获取参数信息判断
        if (ObjectUtil.isNotEmpty(servletRequest)) {
            // 校验两种情况: 1。请求头Token参数 2. 请求体Json参数
            String headerToken = servletRequest.getHeader("token");
            if (StringUtils.isBlank(headerToken)) {
                // With no header token, all method arguments are serialized to a JSON array and
                // read as JiraRequest objects. The token comes from the first argument.
                List<JiraRequest> jiraRequests = JSONArray.parseArray(JSON.toJSONString(joinPoint.getArgs()), JiraRequest.class);
                if (CollectionUtils.isNotEmpty(jiraRequests)) {
                    headerToken = jiraRequests.stream().findFirst().get().getToken();
                }
            }
            //如果有token,将token中删除
            if (!StrUtil.isBlankOrUndefined(headerToken)) {
                // Stored tokens are keyed by the TokenHeader name followed by the token value.
                String token = (String) tokenUtils.getToken(TokenUtils.TokenConstants.TokenHeader.name() + headerToken);
                if (StrUtil.isNotBlank(token)) {
                    // A request that read the token but did not delete it first is a repeat too.
                    if (StrUtil.equalsIgnoreCase(headerToken, token)
                            && !tokenUtils.deleteToken(TokenUtils.TokenConstants.TokenHeader.name() + token)) {
                        F2CException.throwException("请勿重复提交!");
                    }
                } else {
                    // No stored value means the token was already consumed or never issued.
                    F2CException.throwException("请勿重复提交!");
                }
            } else {
                // Blank, "null" or "undefined" counts as no token.
                F2CException.throwException("接口未授权，请先获取Token!");
            }
        }
        // With no servlet request context, no check runs and the call proceeds.
        return joinPoint.proceed();
    }

    /**
     * 获取请求
     *
     * @return 请求
     */
    private HttpServletRequest getServletRequest() {
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (ObjectUtil.isNotEmpty(requestAttributes)) {
            return requestAttributes.getRequest();
        }
        return null;
    }
}
