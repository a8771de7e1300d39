/*
 * Carries one boolean result that is true unless overwritten.
 */
package com.zalnorio.service.response;

public class CheckResult {

    public boolean result = true;

}
