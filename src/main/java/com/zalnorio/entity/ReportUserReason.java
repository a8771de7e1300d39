/*
 * Value pair with getters only; an id that is never set stays 0.
 */
package com.zalnorio.entity;

/**
 * One reason a user can be reported for, as the server lists them; id is what a report sends
 * back, reason the text shown to the user.
 */
public class ReportUserReason {
    int id;
    String reason;

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
