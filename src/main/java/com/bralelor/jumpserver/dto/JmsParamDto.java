/*
 * Adds no members, only a distinct DTO type over the parameter model.
 */
package com.bralelor.jumpserver.dto;

import com.bralelor.jumpserver.dao.model.JmsParam;

public class JmsParamDto extends JmsParam {
}
