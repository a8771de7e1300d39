/*
 * Holds one public, mutable boolean set at construction.
 */
package com.zalnorio.event;

public class BooleanHolder {
    public boolean enabled = false;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
