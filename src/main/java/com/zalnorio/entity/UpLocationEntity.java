/*
 * Serializable holder for one long, the next report time, which is 0 until set.
 */
package com.zalnorio.entity;

import java.io.Serializable;

public class UpLocationEntity implements Serializable {

    private long nextReportTime;

    public long getNextReportTime() {
        return nextReportTime;
    }

    public void setNextReportTime(long nextReportTime) {
        this.nextReportTime = nextReportTime;
    }

}
