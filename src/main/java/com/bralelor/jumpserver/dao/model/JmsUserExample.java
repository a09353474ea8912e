/*
 * Query builder for jms_user rows. Its Criteria can restrict rows to one bastion host organization
 * by an exact match on the x_jms_org column.
 */
package com.bralelor.jumpserver.dao.model;

import com.bralelor.commons.server.base.domain.BaseExample;

public class JmsUserExample extends BaseExample<JmsUserExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andXJmsOrgEqualTo(String value) {
            addCriterion("x_jms_org =", value, "xJmsOrg");
            return this;
        }
    }
}
