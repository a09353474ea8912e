/*
 * Query builder for jms_user_id_comparison rows. Its Criteria adds no conditions of its own, so
 * only those it inherits from GeneratedCriteria apply.
 */
package com.bralelor.jumpserver.dao.model;

import com.bralelor.commons.server.base.domain.BaseExample;

public class JmsUserIdComparisonExample extends BaseExample<JmsUserIdComparisonExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
    }
}
