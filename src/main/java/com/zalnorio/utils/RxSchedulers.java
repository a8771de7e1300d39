/*
 * RxJava threading helpers: a shared pool of five named worker threads, transformers that run
 * upstream work on that pool and deliver results on the Android main thread, a null-tolerant
 * dispose, and a countdown stream that ticks once a second.
 */
package com.zalnorio.utils;

import io.reactivex.Flowable;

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
     * The executor creates threads on demand up to five, named RxThread-1, RxThread-2 and so on
     * from the counter. Tasks beyond five wait in the pool's queue.
     */
    public static io.reactivex.Scheduler ioScheduler =
            io.reactivex.schedulers.Schedulers.from(Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
                private AtomicInteger threadCounter = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    int threadNumber = threadCounter.incrementAndGet();
                    return new Thread(runnable, "RxThread-" + threadNumber);
                }
            }));

    public static <T> io.reactivex.FlowableTransformer<T, T> ioToMainFlowable() {
        return new io.reactivex.FlowableTransformer<T, T>() {
            @Override
            public org.reactivestreams.Publisher<T> apply(Flowable<T> upstream) {
                // subscribeOn moves subscription and upstream work onto the pool, and observeOn
                // moves downstream delivery to the main thread, so results can touch views.
                return upstream.subscribeOn(ioScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> io.reactivex.ObservableTransformer<T, T> ioToMainObservable() {
        return new io.reactivex.ObservableTransformer<T, T>() {
            @Override
            public io.reactivex.ObservableSource<T> apply(io.reactivex.Observable<T> upstream) {
                return upstream.subscribeOn(ioScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Accepts null and already disposed handles, so teardown code can call it without checks.
     */
    public static void disposeSafely(io.reactivex.disposables.Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static Flowable<Integer> countdownSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        final int startSeconds = seconds;
        // interval fires at once and then every second, counting 0, 1, 2 on RxJava's computation
        // scheduler. With seconds 3 it emits 3, 2, 1, 0 one second apart and completes. A negative
        // count is clamped to 0 and emits only 0.
        return Flowable.interval(0L, 1L, TimeUnit.SECONDS)
                .map(new io.reactivex.functions.Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long tick) throws Exception {
                        return startSeconds - tick.intValue();
                    }
                })
                .take((long) (seconds + 1));
    }
}
