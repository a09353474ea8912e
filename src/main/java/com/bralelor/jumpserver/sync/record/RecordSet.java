/*
 * Generic envelope passed to HandleRecord: jms carries the synced object, type selects delete-only
 * or replace, and the remaining fields carry the result text, operation, failure reason, status
 * flag and org id that are copied into the stored row. Setters return this instance so values can
 * be chained, apart from setxJmsOrg.
 */
package com.bralelor.jumpserver.sync.record;

public class RecordSet<T> {
    private String result;
    private String operation;
    private String reason;
    private boolean status;
    /**
     * HandleRecord compares this with ProcessType constant names; a value of DELETE removes the
     * row without inserting, and CREATE of an admin user also updates the "admin" id mapping.
     */
    private String type;
    private String xJmsOrg;
    private T jms;
    // 备用
    private String backup;

    public String getBackup() {
        return backup;
    }

    public RecordSet<T> setBackup(String backup) {
        this.backup = backup;
        return this;
    }

    public RecordSet() {
    }

    /**
     * Fills four fields; reason, xJmsOrg, jms and backup stay null until set.
     */
    public RecordSet(String operation, String type, boolean status, String result) {
        this.result = result;
        this.operation = operation;
        this.status = status;
        this.type = type;
    }

    public String getResult() {
        return result;
    }

    public RecordSet<T> setResult(String result) {
        this.result = result;
        return this;
    }

    public String getOperation() {
        return operation;
    }

    public RecordSet<T> setOperation(String operation) {
        this.operation = operation;
        return this;
    }

    public String getReason() {
        return reason;
    }

    public RecordSet<T> setReason(String reason) {
        this.reason = reason;
        return this;
    }

    public boolean isStatus() {
        return status;
    }

    public RecordSet<T> setStatus(boolean status) {
        this.status = status;
        return this;
    }

    public String getType() {
        return type;
    }

    public RecordSet<T> setType(String type) {
        this.type = type;
        return this;
    }

    public T getJms() {
        return jms;
    }

    public RecordSet<T> setJms(T jms) {
        this.jms = jms;
        return this;
    }

    public String getxJmsOrg() {
        return xJmsOrg;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain of setter calls.
     */
    public void setxJmsOrg(String xJmsOrg) {
        this.xJmsOrg = xJmsOrg;
    }
}
