/*
 * An interface that declares no methods.
 */
package com.zalnorio.data;

public interface RequestMarker {
}
