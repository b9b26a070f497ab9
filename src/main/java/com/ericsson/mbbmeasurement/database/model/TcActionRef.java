/*
 * Holds two Room column values, tc_action_id and meas_id, linking an action id to a measurement
 * id. It has no Entity annotation, and its ColumnInfo names let Room map query result columns onto
 * it. Both values are boxed, so a missing column value reads as null.
 */
package com.ericsson.mbbmeasurement.database.model;

import androidx.room.ColumnInfo;

public class TcActionRef {

    public void setTcActionId(Integer tcActionId) {
        this.tcActionId = tcActionId;
    }

    public Integer getTcActionId() {
        return tcActionId;
    }

    public Long getMeasId() {
        return measId;
    }

    public void setMeasId(Long measId) {
        this.measId = measId;
    }

    @ColumnInfo(name = "tc_action_id")
    private Integer tcActionId;

    @ColumnInfo(name = "meas_id")
    private Long measId;

}
