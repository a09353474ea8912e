package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the Organization queries.
 */
public class OrganizationExample extends BaseExample<OrganizationExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andIdEqualTo(String value) {
            addCriterion("id =", value, "id");
            return this;
        }
    }
}
