/*
 * Extends the workspace model with one extra name field, f2cWkName, held through a plain getter
 * and setter.
 */
package com.bralelor.jumpserver.dto;

import com.bralelor.jumpserver.dao.model.JmsWorkspace;

public class JmsWorkspaceDto extends JmsWorkspace {
    private String f2cWkName;

    public String getF2cWkName() {
        return f2cWkName;
    }

    public void setF2cWkName(String f2cWkName) {
        this.f2cWkName = f2cWkName;
    }
}
