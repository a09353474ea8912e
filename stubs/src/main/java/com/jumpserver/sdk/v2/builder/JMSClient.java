package com.jumpserver.sdk.v2.builder;

import com.alibaba.fastjson.JSON;
import com.jumpserver.sdk.v2.exceptions.AuthenticationException;
import com.jumpserver.sdk.v2.httpclient.build.Config;
import com.jumpserver.sdk.v2.service.AssetsService;
import com.jumpserver.sdk.v2.service.OrgsService;
import com.jumpserver.sdk.v2.service.PermissionsService;
import com.jumpserver.sdk.v2.service.UsersService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.adamcin.httpsig.api.DefaultKeychain;
import net.adamcin.httpsig.api.RequestContent;
import net.adamcin.httpsig.api.Signer;
import net.adamcin.httpsig.hmac.HmacKey;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Replacement for the JumpServer Java SDK: calls the bastion host's REST API, each request
 * signed with the access key (httpsig HMAC over the method, the path and the date) and sent
 * with the headers in getHeaders(), such as the organization header x-jms-org.
 */
public class JMSClient {
    private final String endpoint;
    private final String keyId;
    private final String secret;
    private final Config config;
    private final Map<String, String> headers;

    JMSClient(String endpoint, String keyId, String secret, Config config, Map<String, String> headers) {
        this.endpoint = endpoint;
        this.keyId = keyId;
        this.secret = secret;
        this.config = config;
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public OrgsService orgs() {
        return new OrgsService(this);
    }

    public UsersService users() {
        return new UsersService(this);
    }

    public AssetsService assets() {
        return new AssetsService(this);
    }

    public PermissionsService permissions() {
        return new PermissionsService(this);
    }

    public <T> List<T> list(String path, Class<T> type) {
        return JSON.parseArray(request("GET", path, null).body, type);
    }

    public <T> T send(String method, String path, Object body, Class<T> type) {
        return JSON.parseObject(request(method, path, body).body, type);
    }

    /**
     * Answers the status and the body of a 2xx response; 401 and 403 throw
     * AuthenticationException, any other status an exception whose message is the body.
     */
    public Response request(String method, String path, Object body) {
        RequestBuilder builder = RequestBuilder.create(method).setUri(endpoint + path)
                .setConfig(RequestConfig.custom().setConnectTimeout(config.getConnectionTimeout())
                        .setSocketTimeout(config.getReadTimeout()).build());
        headers.forEach(builder::addHeader);
        if (body != null) {
            builder.setEntity(new StringEntity(JSON.toJSONString(body), ContentType.APPLICATION_JSON));
        }
        DefaultKeychain keychain = new DefaultKeychain();
        HmacKey key = new HmacKey(keyId, secret);
        keychain.add(key);
        RequestContent content = new RequestContent.Builder().setRequestTarget(method, path).addDateNow().build();
        builder.addHeader("Date", content.getDate());
        builder.addHeader("Authorization", new Signer(keychain, k -> key.getId()).sign(content).getHeaderValue());
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            Response response = client.execute(builder.build(), r -> new Response(r.getStatusLine().getStatusCode(),
                    r.getEntity() == null ? null : EntityUtils.toString(r.getEntity(), StandardCharsets.UTF_8)));
            if (response.status == 401 || response.status == 403) {
                throw new AuthenticationException(response.body);
            }
            if (response.status < 200 || response.status >= 300) {
                throw new IllegalStateException(response.body);
            }
            return response;
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public static class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
