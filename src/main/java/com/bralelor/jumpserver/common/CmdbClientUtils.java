/*
 * Asks a CMDB service whether a host IP is known and reports the outcome in a CmdbResult.
 * findHostAllInfo takes the endpoint URL and HTTP method from the first JmsParam stored under the
 * CMDB config name. It sends hostip as a JSON body for POST or as a query parameter for GET, and
 * checkIsSuccess records the raw reply and checks code, msg and success. An accepted reply with an
 * empty HostAllInfo array marks the IP as failed, while a rejected reply, a request error or
 * missing config ends in a JmsExcepiton.
 */
package com.bralelor.jumpserver.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bralelor.commons.utils.HttpClientUtil;
import com.bralelor.commons.utils.LogUtil;
import com.bralelor.jumpserver.base.exception.JmsExcepiton;
import com.bralelor.jumpserver.dao.model.JmsParam;
import com.bralelor.jumpserver.service.JiraApplyJmsService;
import com.bralelor.jumpserver.service.JmsParamService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class CmdbClientUtils {

    private static final String POST = "POST";
    private static final String GET = "GET";

    @Resource
    private JmsParamService jmsParamService;
    @Resource
    private JiraApplyJmsService jiraApplyJmsService;

    /**
     * Serializes url and param into one JSON object, used only to log the outgoing POST.
     */
    private String requestParam(String url, Map<String, Object> param) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>() {
            {
                put("url", url);
                put("param", param);
            }
        };
        return JSON.toJSONString(hashMap);
    }

    @Data
    public static class CmdbResult {
        /**
         * Set to the queried IP when an accepted reply has no HostAllInfo entries; null otherwise.
         */
        private String failIp;
        /**
         * Raw reply JSON as recorded by checkIsSuccess, or an error message set in the POST catch.
         */
        private String results;
    }


    public CmdbResult findHostAllInfo(String hostIp) throws JmsExcepiton {

        //获取cmdb 配置
        List<JmsParam> listByName = this.jmsParamService.findListByName(JiraConstants.CmdbConstants.CMDB_API_FINDHOSTALLINFO);
        CmdbResult cmdbResult = new CmdbResult();
        if (CollectionUtils.isNotEmpty(listByName)) {
            String url = listByName.get(0).getValue();
            // The description field holds the method name, compared ignoring case; a value other
            // than POST or GET runs neither branch and an empty CmdbResult is returned.
            String type = listByName.get(0).getDescription();

            if (POST.equalsIgnoreCase(type)) {
                Map<String, Object> paramMap = new HashMap<String, Object>() {{
                    put("hostip", hostIp);
                }};
                try {
                    LogUtil.info("请求cmdb参数为POST：{}", requestParam(url, paramMap));

                    String result = HttpClientUtil.post(url,JSON.toJSONString(paramMap));
                    if (!checkIsSuccess(result, cmdbResult)){
                        // This exception is caught by the catch below and rethrown with the URL
                        // and this text inside its message.
                        JmsExcepiton.throwException("POST请求CMDB接口失败!");
                    } else {
                        JSONObject jsonObject = JSON.parseObject(result);
                        JSONArray hostAllInfo = jsonObject.getJSONArray("HostAllInfo");
                        if (CollectionUtils.isNotEmpty(hostAllInfo)){
                            // Returns at once when the host has entries; failIp stays null.
                            return cmdbResult;
                        }else {
                            cmdbResult.setFailIp(hostIp);
                        }
                    }
                }catch (Exception e){
                    cmdbResult.setResults(e.getMessage());
                    LogUtil.error("HttpClientUtil 请求{}失败:{}",url, e.getMessage());
                    JmsExcepiton.throwException("HttpClientUtil 请求"+url+ "失败:" + e.getMessage());
                }
            }

            if (GET.equalsIgnoreCase(type)) {
                String reqParam = url + "?hostip="+hostIp;
                LogUtil.info("请求cmdb参数为GET：{}", reqParam);
                try {
                    String result = HttpClientUtil.get(reqParam,null);
                    if (!checkIsSuccess(result, cmdbResult)){
                        JmsExcepiton.throwException("GET请求CMDB接口失败。");
                    } else {
                        JSONObject jsonObject = JSON.parseObject(result);
                        JSONArray hostAllInfo = jsonObject.getJSONArray("HostAllInfo");
                        // Unlike POST, there is no early return here; both outcomes fall through
                        // to the final return.
                        if (!CollectionUtils.isNotEmpty(hostAllInfo)) {
                            cmdbResult.setFailIp(hostIp);
                        }

                    }

                }catch (Exception e){
                    LogUtil.error("HttpClientUtil 请求{}失败:{}",url, e.getMessage());
                    JmsExcepiton.throwException("HttpClientUtil 请求"+url+ "失败:" + e.getMessage());
                }
            }
        }else {
            JmsExcepiton.throwException("CMDB配置不能为空!");
        }
        return cmdbResult;
    }

    private boolean checkIsSuccess(String result,CmdbResult cmdbResult){

        JSONObject jsonObject = JSON.parseObject(result);
        Integer code =jsonObject.getInteger("code");
        String msg = jsonObject.getString("msg");
        Boolean success = jsonObject.getBoolean("success");
        cmdbResult.setResults(jsonObject.toJSONString());

        // All three must hold: code 200, msg "OK" and success true passes, while code 200, msg
        // "ok" and success false fails; results is stored before this check, so a rejected reply
        // still carries its body.
        return code == 200 && "ok".equalsIgnoreCase(msg) && success;
    }


}
