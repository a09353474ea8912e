package com.bralelor.jumpserver.dao.model;

public class JmsCloudServerExample extends BaseExample<JmsCloudServerExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
    }
}
