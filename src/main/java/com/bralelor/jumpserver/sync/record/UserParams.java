/*
 * Plain holder for the parameters of one user: local and JMS user ids, workspace ids in wkId,
 * group ids, the org ids in JMS, an org header value and two admin flags. It has no logic of its
 * own, and every field starts as null or false until set.
 */
package com.bralelor.jumpserver.sync.record;

import java.util.List;

public class UserParams {
    private List<String> wkId;
    private String userId;
    private String jmsUserId;
    private String xJmsOrg;
    /**
     * The setter stores the caller's array itself, so later changes to that array show through
     * getGroups.
     */
    private String[] groups;
    private List<String> orgIdInJms;
    private boolean isOrgAdmin;
    private boolean isAdmin;
    public List<String> getOrgIdInJms() {
        return orgIdInJms;
    }

    public void setOrgIdInJms(List<String> orgIdInJms) {
        this.orgIdInJms = orgIdInJms;
    }

    public String getxJmsOrg() {
        return xJmsOrg;
    }

    public void setxJmsOrg(String xJmsOrg) {
        this.xJmsOrg = xJmsOrg;
    }

    /**
     * The boolean accessors use get/set prefixes over fields named isOrgAdmin and isAdmin, which
     * gives bean property names orgAdmin and admin.
     */
    public boolean getOrgAdmin() {
        return isOrgAdmin;
    }

    public void setOrgAdmin(boolean orgAdmin) {
        isOrgAdmin = orgAdmin;
    }

    public boolean getAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public List<String> getWkId() {
        return wkId;
    }

    public void setWkId(List<String> wkId) {
        this.wkId = wkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJmsUserId() {
        return jmsUserId;
    }

    public void setJmsUserId(String jmsUserId) {
        this.jmsUserId = jmsUserId;
    }

    public String[] getGroups() {
        return groups;
    }

    public void setGroups(String[] groups) {
        this.groups = groups;
    }
}
