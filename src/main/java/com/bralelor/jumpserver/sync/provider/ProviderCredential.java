/*
 * Holds the key id, secret and address used to call the bastion host.
 */
package com.bralelor.jumpserver.sync.provider;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 堡垒机的访问凭证，以及当前同步的组织
 */
@Data
@NoArgsConstructor
public class ProviderCredential {
    private String apiId;
    private String apiKey;
    private String endpoint;
    private String orgId;
    private String orgName;

    /**
     * This constructor sets only the three access values, so orgId and orgName stay null until
     * they are set.
     */
    public ProviderCredential(String apiId, String apiKey, String endpoint) {
        this.apiId = apiId;
        this.apiKey = apiKey;
        this.endpoint = endpoint;
    }
}
