package com.bralelor.jumpserver.dao.model;

import lombok.Data;

/**
 * jms_user_id_comparison: the bastion host id (uuid) given to a host user (id).
 */
@Data
public class JmsUserIdComparison {
    private String id;
    private String uuid;
}
