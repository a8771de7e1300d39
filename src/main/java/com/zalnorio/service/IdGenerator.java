/*
 * Hands out increasing long ids from one shared AtomicLong, starting at 1.
 */
package com.zalnorio.service;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {
    static final AtomicLong counter = new AtomicLong();
    public static long nextId()
    {
        return counter.incrementAndGet();
    }
}
