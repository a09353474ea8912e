/*
 * Query builder for jms_organization rows. Its Criteria adds no conditions of its own, so only
 * those it inherits from GeneratedCriteria apply.
 */
package com.bralelor.jumpserver.dao.model;

import com.bralelor.commons.server.base.domain.BaseExample;

public class JmsOrganizationExample extends BaseExample<JmsOrganizationExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
    }
}
