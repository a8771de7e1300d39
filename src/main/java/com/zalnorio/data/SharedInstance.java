/*
 * A singleton with no state and one eagerly created instance.
 */
package com.zalnorio.data;

public class SharedInstance {
    private static final SharedInstance instance = new SharedInstance();

    public static SharedInstance getInstance() {
        return instance;
    }

    private SharedInstance() {
    }
}
