/*
 * Carries one string result, null unless set.
 */
package com.zalnorio.service.response;

public class StringResult {
    public String result;
}
