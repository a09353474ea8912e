package com.jumpserver.sdk.v2.builder;

import com.jumpserver.sdk.v2.httpclient.build.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the JumpServer Java SDK: collects the address, the access key and the
 * headers of a client.
 */
public class ClientBuilder {
    private String endpoint;
    private String keyId;
    private String secret;
    private Config config = Config.newConfig();
    private final Map<String, String> headers = new HashMap<>();

    public ClientBuilder endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ClientBuilder credentials(String keyId, String secret) {
        this.keyId = keyId;
        this.secret = secret;
        return this;
    }

    public ClientBuilder header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public ClientBuilder withConfig(Config config) {
        this.config = config;
        return this;
    }

    /**
     * Makes no request: the key is checked by the bastion host on each call.
     */
    public JMSClient authenticate() {
        return new JMSClient(endpoint, keyId, secret, config, headers);
    }
}
