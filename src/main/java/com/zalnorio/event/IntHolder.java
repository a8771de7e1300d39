/*
 * Holds one public, mutable int set at construction.
 */
package com.zalnorio.event;

public class IntHolder {
    public int value = 0;

    public IntHolder(int value) {
        this.value = value;
    }
}
