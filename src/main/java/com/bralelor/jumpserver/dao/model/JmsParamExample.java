/*
 * Query builder for jms_param rows. Its Criteria adds one condition, a SQL like on the parameter
 * name, with the value used exactly as passed.
 */
package com.bralelor.jumpserver.dao.model;

import com.bralelor.commons.server.base.domain.BaseExample;

public class JmsParamExample extends BaseExample<JmsParamExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andNameLike(String value) {
            addCriterion("name like", value, "name");
            return this;
        }
    }
}
