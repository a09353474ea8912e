package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the RolePermission queries.
 */
public class RolePermissionExample extends BaseExample<RolePermissionExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andPermissionIdEqualTo(String value) {
            addCriterion("permission_id =", value, "permissionId");
            return this;
        }
    }
}
