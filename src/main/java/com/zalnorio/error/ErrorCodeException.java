/*
 * A throwable type whose constructor takes an integer code.
 */
package com.zalnorio.error;

public class ErrorCodeException extends Throwable {
    public ErrorCodeException(int code) {
    }
}
