/*
 * Base for presenters: holds one view, set by attachView and null until then, read through
 * getView, plus empty lifecycle hooks that subclasses override and chain to with super.
 */
package com.zalnorio.presenter;

import com.zalnorio.mvp.view.MvpView;

public abstract class BasePresenter<V extends MvpView> {

    V view = null;

    public void attachView(V view) {
        this.view = view;
    }

    protected final V getView() {
        return view;
    }

    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}
}
