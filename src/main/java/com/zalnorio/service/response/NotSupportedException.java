/*
 * Unchecked exception with no members of its own, so it need not be declared.
 */
package com.zalnorio.service.response;

public class NotSupportedException extends RuntimeException {
}
