package com.bralelor.commons.server.model;

import com.bralelor.commons.server.base.domain.CloudServerCredential;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a cloud server of the host's cloud_server
 * table with its credentials.
 */
@Data
public class CloudServerDTO {
    private String id;
    private String workspaceId;
    private String instanceId;
    private String instanceName;
    private String instanceStatus;
    private String os;
    private String osInfo;
    private String osVersion;
    private String managementIp;
    private Integer managementPort;
    private String remoteIp;
    private List<CloudServerCredential> credentialList;
}
