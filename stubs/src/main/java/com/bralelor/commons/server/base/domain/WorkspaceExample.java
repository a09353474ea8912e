package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the Workspace queries.
 */
public class WorkspaceExample extends BaseExample<WorkspaceExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andOrganizationIdEqualTo(String value) {
            addCriterion("organization_id =", value, "organizationId");
            return this;
        }
    }
}
