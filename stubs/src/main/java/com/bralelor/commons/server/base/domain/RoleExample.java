/*
 * Offers only parent_id, name and type equality, each throwing on a null value.
 */
package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the Role queries.
 */
public class RoleExample extends BaseExample<RoleExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andParentIdEqualTo(String value) {
            addCriterion("parent_id =", value, "parentId");
            return this;
        }

        public Criteria andNameEqualTo(String value) {
            addCriterion("name =", value, "name");
            return this;
        }

        public Criteria andTypeEqualTo(String value) {
            addCriterion("type =", value, "type");
            return this;
        }
    }
}
