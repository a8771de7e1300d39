/*
 * Base RxJava subscriber that logs errors through Logger.logException and ignores completion;
 * subclasses override onNext, which does nothing here.
 */
package com.zalnorio.utils;

import io.reactivex.subscribers.DisposableSubscriber;

public class ErrorObserver<T> extends DisposableSubscriber<T> {
    @Override
    public void onError(Throwable error) {
        Logger.logException(error);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T value) {
        // Implement concrete handler
    }
}
