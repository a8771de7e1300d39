/*
 * Wraps one Session in a field named session.
 */
package com.zalnorio.service.response;

public class SessionWrap {
    public Session session;
}
