package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the CloudServerCredential queries.
 */
public class CloudServerCredentialExample extends BaseExample<CloudServerCredentialExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andCloudServerIdEqualTo(String value) {
            addCriterion("cloud_server_id =", value, "cloudServerId");
            return this;
        }
    }
}
