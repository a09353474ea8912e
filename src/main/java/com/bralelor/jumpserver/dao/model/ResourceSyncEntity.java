/*
 * Holds a plain record of one resource sync run: its type, trigger, status, start and end times
 * and elapsed time. Setters return the same instance so fields can be set in one chain, and
 * toString prints every field for logging.
 */
package com.bralelor.jumpserver.dao.model;

import java.io.Serializable;

/**
 * 该类记录单次资源同步的简单信息
 */
public class ResourceSyncEntity implements Serializable {

    /**
     * Fixed serial version that Java serialization compares between a stream and this class; it
     * must change if the field layout changes incompatibly.
     */
    private static final long serialVersionUID = 2768158584433651461L;

    /**
     * 任务类型
     */
    private String type;

    /**
     * 任务触发方式
     */
    private String trigger;

    /**
     * 任务同步状态
     */
    private String syncStatus;

    /**
     * 任务开始时间
     */
    private long beginTime;
    /**
     * 任务结束时间
     */
    private long endTime;
    /**
     * 任务耗时
     */
    private long during;

    public ResourceSyncEntity() {
    }

    /**
     * Stores every argument as given; during is not computed from beginTime and endTime, and
     * nothing here checks that it equals their difference.
     */
    public ResourceSyncEntity(String type, String trigger, String syncStatus, long beginTime, long endTime, long during) {
        this.type = type;
        this.trigger = trigger;
        this.syncStatus = syncStatus;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.during = during;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this rather than void so calls chain, e.g. new
     * ResourceSyncEntity().setType(t).setTrigger(g).setSyncStatus(s).
     */
    public ResourceSyncEntity setType(String type) {
        this.type = type;
        return this;
    }

    public String getTrigger() {
        return trigger;
    }

    public ResourceSyncEntity setTrigger(String trigger) {
        this.trigger = trigger;
        return this;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public ResourceSyncEntity setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
        return this;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public ResourceSyncEntity setBeginTime(long beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public ResourceSyncEntity setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public long getDuring() {
        return during;
    }

    /**
     * Like the other setters, stores the value unchanged with no link to the begin and end times.
     */
    public ResourceSyncEntity setDuring(long during) {
        this.during = during;
        return this;
    }

    @Override
    public String toString() {
        // Wraps the three string fields in single quotes and prints the long fields bare, so a
        // null type shows as type='null'.
        return "ResourceSyncEntity{" +
                "type='" + type + '\'' +
                ", trigger='" + trigger + '\'' +
                ", syncStatus='" + syncStatus + '\'' +
                ", beginTime=" + beginTime +
                ", endTime=" + endTime +
                ", during=" + during +
                '}';
    }
}
