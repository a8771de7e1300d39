/*
 * Interface with one method, accept, that receives a single value of type T.
 */
package com.zalnorio.ui;

public interface Callback<T> {
    void accept(T data);
}
