/*
 * Query builder for jms_jira_cmdb_record rows. Each Criteria method adds one condition and returns
 * the same Criteria so calls chain: an exact match on the bastion host user name, SQL like on four
 * text columns, and in-lists on request type and resource type.
 */
package com.bralelor.jumpserver.dao.model;

import com.bralelor.commons.server.base.domain.BaseExample;

import java.util.List;

public class JmsJiraCmdbRecordExample extends BaseExample<JmsJiraCmdbRecordExample.Criteria> {

    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends GeneratedCriteria {
        public Criteria andJmsUsernameEqualTo(String value) {
            addCriterion("jms_username =", value, "jmsUsername");
            return this;
        }

        /**
         * The value goes into the like condition as passed, and no % is added here, so a value
         * without wildcards matches only whole equal text.
         */
        public Criteria andDepartmentLike(String value) {
            addCriterion("department like", value, "department");
            return this;
        }

        public Criteria andCompanyNameLike(String value) {
            addCriterion("company_name like", value, "companyName");
            return this;
        }

        public Criteria andCreatorLike(String value) {
            addCriterion("creator like", value, "creator");
            return this;
        }

        public Criteria andEmailLike(String value) {
            addCriterion("email like", value, "email");
            return this;
        }

        /**
         * Each row's apply_resource_type is compared whole against each list entry, so a row
         * holding Linux,Windows is not matched by a list holding only Linux.
         */
        public Criteria andApplyResourceTypeIn(List<String> value) {
            addCriterion("apply_resource_type in", value, "applyResourceType");
            return this;
        }

        public Criteria andRequestTypeIn(List<String> value) {
            addCriterion("request_type in", value, "requestType");
            return this;
        }
    }
}
