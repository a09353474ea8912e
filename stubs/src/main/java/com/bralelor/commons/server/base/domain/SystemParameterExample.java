package com.bralelor.commons.server.base.domain;

/**
 * Stand-in for the host platform's common library: criteria of the SystemParameter queries.
 */
public class SystemParameterExample extends BaseExample<SystemParameterExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andParamKeyLike(String value) {
            addCriterion("param_key like", value, "paramKey");
            return this;
        }
    }
}
