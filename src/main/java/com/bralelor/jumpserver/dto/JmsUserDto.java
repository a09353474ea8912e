/*
 * Extends the user model with one extra name field, f2cName, exposed through a plain getter and
 * setter.
 */
package com.bralelor.jumpserver.dto;

import com.bralelor.jumpserver.dao.model.JmsUser;

public class JmsUserDto extends JmsUser {

    /**
     * F2CUser Name
     */
    private String f2cName;

    public String getF2cName() {
        return f2cName;
    }

    public void setF2cName(String f2cName) {
        this.f2cName = f2cName;
    }
}
