package com.zalnorio.mvp.view;

/**
 * Root of every view a presenter can be attached to. It declares nothing itself.
 */
public interface MvpView {
}
