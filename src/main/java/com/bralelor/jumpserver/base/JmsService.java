/*
 * Sends one signed JSON call to a remote REST API and returns the response body. excute reads the
 * base address, key id and secret from systemParameterService. getRequest builds the method object
 * for the ApiType, then generateHeader adds JSON, organization, date and HMAC Authorization
 * headers to that same object, so the request must exist first. Each call opens and closes its own
 * HTTP client; a 2xx reply yields the body, and any other status or an I/O failure becomes a
 * JmsExcepiton.
 */
package com.bralelor.jumpserver.base;

import com.bralelor.jumpserver.base.exception.JmsExcepiton;
import com.bralelor.jumpserver.service.SystemParameterService;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.annotation.Resource;

import net.adamcin.httpsig.api.Authorization;
import net.adamcin.httpsig.api.DefaultKeychain;
import net.adamcin.httpsig.api.RequestContent;
import net.adamcin.httpsig.api.Signer;
import net.adamcin.httpsig.hmac.HmacKey;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.springframework.stereotype.Service;

/**
 * @Description JmsService
 */
@Service
public class JmsService {

    /**
     * Supplies jms.address, jms.api.id and jms.api.key, which are read anew on every excute call.
     */
    @Resource
    private SystemParameterService systemParameterService;

    /**
     * 创建HttpRequestBase
     *
     * @param url
     * @param apiType
     * @param apiUrl
     * @param json
     * @return org.apache.http.client.methods.HttpRequestBase
     */
    private HttpRequestBase getRequest(String url, ApiType apiType, String apiUrl, String json) {
        // The JSON entity is built for every type, but only POST, PUT and PATCH attach it; GET and
        // DELETE send no body and ignore json.
        EntityBuilder entityBuilder = EntityBuilder.create();
        entityBuilder.setText(json);
        entityBuilder.setContentType(ContentType.APPLICATION_JSON);
        entityBuilder.setContentEncoding("UTF-8");
        HttpEntity requestEntity = entityBuilder.build();
        switch (apiType) {
            case API_POST:
                // url and apiUrl are joined with no separator added, so one of them must supply
                // the slash between them.
                HttpPost httpPost = new HttpPost(url+apiUrl);
                httpPost.setEntity(requestEntity);
                return httpPost;
            case API_GET:
                HttpGet httpGet = new HttpGet(url+apiUrl);
                return httpGet;
            case API_DELETE:
                HttpDelete httpDelete = new HttpDelete(url+apiUrl);
                return httpDelete;
            case API_PUT:
                HttpPut httpPut =new HttpPut(url+apiUrl);
                httpPut.setEntity(requestEntity);
                return httpPut;
            case API_PATCH:
                HttpPatch httpPatch = new HttpPatch(url+apiUrl);
                httpPatch.setEntity(requestEntity);
                return httpPatch;
        }
        // Reached only for an ApiType that matches no case above; the null is then passed on to
        // generateHeader.
        return null;
    }

    /**
     * 生成header
     * 1、将参数转化为rfc2616 格式;即将日期转化为GMT格式
     * 2、利用httpsig提供的API 生成签名串和签名值
     *
     * @param keyId
     * @param secrect
     * @param request
     * @param orgId
     */
    private void generateHeader(String keyId, String secrect, HttpRequestBase request, String orgId, ApiType apiType, String apiUrl) {
        //使用JSON协议，而非form提交
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Content-Encoding", "UTF-8");

        //如果是操作组织，需要设置组织信息
        if (orgId != null) {
            // Sent only when orgId is non-null; a null orgId leaves this header out.
            request.addHeader("X-JMS-ORG", orgId);
        }

        //创建DefaultKeychain对象，以便签名使用
        DefaultKeychain provider = new DefaultKeychain();
        // The key id and secret become the only HMAC key in the keychain, so signing always uses
        // this pair.
        HmacKey hmacKey = new HmacKey(keyId, secrect);
        provider.add(hmacKey);

        //创建RequestContent.Builder()
        RequestContent.Builder requestContentBuilder = new RequestContent.Builder();
        // The signed target is the method from apiType.getType() plus apiUrl alone, without the
        // address prefix from jms.address.
        requestContentBuilder.setRequestTarget(apiType.getType(), apiUrl);
        // When the content has no date yet, the current date is added to the signed content and
        // the same string is copied into the request's date header, so the server sees the value
        // the signature covers.
        if (requestContentBuilder.build().getDate() == null) {
            requestContentBuilder.addDateNow();
            String dateValue= requestContentBuilder.build().getDate();
            request.addHeader("date", dateValue);
        }

        //获取Signer对象
        Signer signer = new Signer(provider, key -> hmacKey.getId());
        // Built after the date step, so the signature covers the method, apiUrl and date; the
        // lambda above answers every key-id lookup with this key's id.
        RequestContent requestContent = requestContentBuilder.build();
        //签名
        Authorization authz = signer.sign(requestContent);
        //获取传递的header
        if (authz != null) {
            requestContentBuilder.addHeader("Authorization", authz.getHeaderValue());
            // If sign returns null, no Authorization header is set and the request goes out
            // unsigned.
            request.addHeader("Authorization", authz.getHeaderValue());
        }
    }

    /**
     * 创建请求
     *
     * @param apiType
     * @param apiUrl
     * @param json
     * @param orgId
     * @return java.lang.String
     */
    public String excute(ApiType apiType, String apiUrl, String json, String orgId) throws JmsExcepiton {
        //从数据库获取地址账户信息
        String url = systemParameterService.getValue("jms.address");
        String apiId = systemParameterService.getValue("jms.api.id");
        String apiKey = systemParameterService.getValue("jms.api.key");

        //获取HttpRequestBase对象
        HttpRequestBase request = getRequest(url, apiType, apiUrl, json);
        //生成header
        generateHeader(apiId, apiKey, request, orgId, apiType, apiUrl);
        //创建httpclient 对象，并执行
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // JmsExcepiton is unchecked, so an error-status exception thrown in this handler
            // passes through the IOException catch below unchanged.
            return httpClient.execute(request, httpResponse -> {

                //获取httpResponse中的状态码
                int status = httpResponse.getStatusLine().getStatusCode();
                //获取httpResponse的消息实体
                HttpEntity entity = httpResponse.getEntity();
                //将请求体转换成字符串
                String result = entity != null ? EntityUtils.toString(entity, Charset.defaultCharset()) : null;
                // Any status from 200 to 299 counts as success, even with no entity: for example,
                // 204 with no body returns null, while 404 throws with the error body as its
                // message.
                if (status >= 200 && status < 300) {
                    return result;
                }
                throw new JmsExcepiton(result);
            });
        } catch (IOException e) {
            // Connection and protocol failures keep only their message; the cause is not attached.
            throw new JmsExcepiton(e.getMessage());
        }
    }
}
