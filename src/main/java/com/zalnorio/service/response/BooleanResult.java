/*
 * Carries one boolean result, false unless set.
 */
package com.zalnorio.service.response;

public class BooleanResult {
    public boolean result;
}
