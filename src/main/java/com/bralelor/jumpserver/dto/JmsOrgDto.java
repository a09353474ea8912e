package com.bralelor.jumpserver.dto;

import com.bralelor.jumpserver.dao.model.JmsOrganization;

/**
 * Declares no members of its own, so it carries exactly the state of JmsOrganization.
 */
public class JmsOrgDto extends JmsOrganization {
}
