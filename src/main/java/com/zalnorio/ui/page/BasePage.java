/*
 * Base for pages that build their view lazily: getRootView creates it once through createView and
 * caches it. findView looks up children in that cached view, so getRootView must run before
 * findView.
 */
package com.zalnorio.ui.page;

import android.support.annotation.IdRes;
import android.view.View;

import com.zalnorio.ui.activity.MainActivity;

public abstract class BasePage implements Page {

    private View rootView;
    public MainActivity activity;

    public BasePage(MainActivity activity) {
        super();
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return this.activity;
    }

    abstract View createView();


    public <T extends View> T findView(@IdRes int id) {
        // Unchecked cast: the type comes from the caller's target, and a wrong one fails where the
        // result is used.
        return (T) rootView.findViewById(id);
    }


    public final View getRootView() {
        if (rootView == null) {
            rootView = createView();
        }
        return rootView;
    }


    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isVisible() {
        return false;
    }
}
