package com.bralelor.jumpserver.dto;

import com.bralelor.commons.server.base.domain.User;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A user of the host with its bastion host id (uuid, from jms_user_id_comparison) and the
 * organizations or workspaces (sourceId) and roles (roleIds) it holds.
 */
@Getter
@Setter
public class UserDto extends User {
    private String uuid;
    private List<String> sourceId = new ArrayList<>();
    private List<String> roleIds = new ArrayList<>();
}
