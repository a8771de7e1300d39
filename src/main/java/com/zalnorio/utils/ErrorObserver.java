package com.zalnorio.utils;

import b.a.o.b_2;

/**
 * Errors go to Logger.logException, completion is ignored, and subclasses override onNext to use
 * values.
 */
public class ErrorObserver<T> extends b_2<T> {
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
