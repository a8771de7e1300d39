/*
 * Proxy handler that answers every call with null; proxied methods with primitive return types
 * then throw NullPointerException.
 */
package com.zalnorio.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class NullInvocationHandler implements InvocationHandler {
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return null;
    }
}
