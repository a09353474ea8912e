package com.bralelor.jumpserver.dao.model;

public class JmsOrganizationExample extends BaseExample<JmsOrganizationExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
    }
}
