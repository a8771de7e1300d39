/*
 * An empty class that declares no fields or methods.
 */
package com.zalnorio.data;

public class PlaceholderHolder {
}
