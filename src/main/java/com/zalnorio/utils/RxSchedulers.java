package com.zalnorio.utils;

import b.a.k_2;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RxJava custom schedulers.
 */
public class RxSchedulers {

    private static final int THREAD_POOL_SIZE = 5;

    /**
     * Five fixed worker threads named RxThread-1, RxThread-2 and so on. The counter keeps rising
     * whenever the pool creates a replacement thread.
     */
    public static b.a.af ioScheduler =
            b.a.m.a_2.a(Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
                private AtomicInteger threadCounter = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    int threadNumber = threadCounter.incrementAndGet();
                    return new Thread(runnable, "RxThread-" + threadNumber);
                }
            }));

    public static <T> b.a.p<T, T> ioToMainFlowable() {
        return new b.a.p<T, T>() {
            @Override
            public org.a.b_2<T> a(k_2<T> upstream) {
                return upstream.c(ioScheduler).a(b.a.a.b.a_2.a());
            }
        };
    }

    public static <T> b.a.ad<T, T> ioToMainObservable() {
        return new b.a.ad<T, T>() {
            @Override
            public b.a.ac<T> a(b.a.y<T> upstream) {
                // subscribeOn sets where upstream work runs; observeOn only moves what is emitted
                // downstream.
                return upstream.subscribeOn(ioScheduler).observeOn(b.a.a.b.a_2.a());
            }
        };
    }

    /**
     * Ignores null and already disposed values, so repeated calls are harmless.
     */
    public static void disposeSafely(b.a.c.c_2 disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static k_2<Integer> countdownSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Copied because the anonymous class can capture only an effectively final local, and
        // seconds may be reassigned above. Tick n maps to startSeconds - n: for 3, tick 0 gives 3
        // and tick 3 gives 0.
        final int startSeconds = seconds;
        return k_2.a(0L, 1L, TimeUnit.SECONDS)
                .o(new b.a.f.h<Long, Integer>() {
                    @Override
                    public Integer a(Long tick) throws Exception {
                        return startSeconds - tick.intValue();
                    }
                })
                .f((long) (seconds + 1));
    }
}
