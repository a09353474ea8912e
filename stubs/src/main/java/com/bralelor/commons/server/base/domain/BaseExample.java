/*
 * Keeps an order clause and OR-ed criteria lists. Unlike MyBatis Generator's generated Examples, a
 * criterion here holds only a single value or a list, with no no-value or between conditions, and
 * the class has no or() or clear().
 */
package com.bralelor.commons.server.base.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's common library: what MyBatis Generator Examples share, the
 * host's and this service's alike: the ordering and the OR-ed criteria that the mapper XML's
 * Example_Where_Clause walks.
 */
public abstract class BaseExample<C extends BaseExample.GeneratedCriteria> {

    protected String orderByClause;

    protected List<C> oredCriteria = new ArrayList<>();

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    public C createCriteria() {
        C criteria = createCriteriaInternal();
        if (oredCriteria.isEmpty()) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected abstract C createCriteriaInternal();

    public abstract static class GeneratedCriteria {
        protected List<Criterion> criteria = new ArrayList<>();

        public boolean isValid() {
            return !criteria.isEmpty();
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        protected void addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
        }
    }

    public static class Criterion {
        private final String condition;
        private final Object value;

        protected Criterion(String condition, Object value) {
            this.condition = condition;
            this.value = value;
        }

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public boolean isSingleValue() {
            return !(value instanceof List);
        }

        public boolean isListValue() {
            return value instanceof List;
        }
    }
}
