/*
 * Adds four text columns of a Jira request record to the fields JmsJiraCmdbRecord holds.
 */
package com.bralelor.jumpserver.dao.model;

import lombok.Getter;
import lombok.Setter;

/**
 * The text columns of jms_jira_cmdb_record.
 */
@Getter
@Setter
public class JmsJiraCmdbRecordWithBLOBs extends JmsJiraCmdbRecord {
    private String resource;
    private String applyResult;
    private String jmsAssetId;
    private String cmdbResult;
}
