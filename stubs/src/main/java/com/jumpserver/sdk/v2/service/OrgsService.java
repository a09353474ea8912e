package com.jumpserver.sdk.v2.service;

import com.jumpserver.sdk.v2.builder.JMSClient;
import com.jumpserver.sdk.v2.model.Org;
import com.jumpserver.sdk.v2.model.OrgUsers;

import java.util.List;

/**
 * Replacement for the JumpServer Java SDK: organizations and their admins and members.
 */
public class OrgsService {
    private static final String ORGS = "/api/v1/orgs/orgs/";

    private final JMSClient client;

    public OrgsService(JMSClient client) {
        this.client = client;
    }

    public List<Org> listOrg() {
        return client.list(ORGS, Org.class);
    }

    public Org createOrg(Org org) {
        return client.send("POST", ORGS, org, Org.class);
    }

    public Org updateOrg(Org org) {
        return client.send("PUT", ORGS + org.getId() + "/", org, Org.class);
    }

    public void deleteOrg(String id) {
        client.request("DELETE", ORGS + id + "/", null);
    }

    public List<OrgUsers> getOrgAdmins(String orgId) {
        return client.list(ORGS + orgId + "/admins/", OrgUsers.class);
    }

    public OrgUsers createOrgAdmins(OrgUsers admin) {
        return client.send("POST", ORGS + admin.getOrgId() + "/admins/", admin, OrgUsers.class);
    }

    public void deleteOrgAdmins(String orgId, String userId) {
        client.request("DELETE", ORGS + orgId + "/admins/" + userId + "/", null);
    }

    public List<OrgUsers> getOrgUsers(String orgId) {
        return client.list(ORGS + orgId + "/users/", OrgUsers.class);
    }

    public OrgUsers createOrgUsers(OrgUsers member) {
        return client.send("POST", ORGS + member.getOrgId() + "/users/", member, OrgUsers.class);
    }

    public void deleteOrgUsers(String orgId, String userId) {
        client.request("DELETE", ORGS + orgId + "/users/" + userId + "/", null);
    }
}
