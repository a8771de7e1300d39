/*
 * Wraps one AliceMsg in a field named message.
 */
package com.zalnorio.service.response;

public class AliceMsgWrap {
    public AliceMsg message;
}
