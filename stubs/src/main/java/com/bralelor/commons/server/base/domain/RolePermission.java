package com.bralelor.commons.server.base.domain;

import lombok.Data;

/**
 * Stand-in for the host platform's common library: a permission granted to a role.
 */
@Data
public class RolePermission {
    private String roleId;
    private String permissionId;
}
