/*
 * init runs onCreate and so onViewCreated; afterwards the Page methods forward to the hooks. The
 * shown field records the last state passed to a hook, and loadingDialog holds the one progress
 * dialog that showLoading opened. Errors and toasts are handed to UiConfig and AMapErrorHandler
 * with the activity.
 */
package com.zalnorio.ui.page;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;

import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;

/**
 * Base of the pages laid over MainActivity's own layout (the map and the chat room panel). Unlike
 * BasePage they inflate nothing: findView looks in the activity. The Page calls are passed to
 * hooks a subclass may override: onCreate to onViewCreated, onActive to onShown, onInactive to
 * onHidden and onDestroy to destroyPage. onShown and onHidden run only on a change, so a page
 * activated twice is shown once. getActivity and getMainActivity are the same.
 */
public abstract class AbstractChatPage implements Page {
    private final MainActivity activity;
    /**
     * Starts false, so the first onActive always reaches onShown, and an onInactive before any
     * onActive reaches nothing.
     */
    private boolean shown;
    /**
     * Set by showLoading and cleared by hideLoading; null when no dialog is open.
     */
    private ProgressAlertHelper loadingDialog;

    public AbstractChatPage(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    /**
     * Unchecked cast, so a wrong T fails with ClassCastException where the result is assigned.
     * MainActivity's content view must be set.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        // findViewById returns null for an id that is not in the activity's layout, and the cast
        // passes that null through.
        return (T) activity.findViewById(id);
    }

    /**
     * Binds the page to the views; called once by MainActivity after construction.
     */
    public void init() {
        onCreate();
    }

    @Override
    public void onCreate() {
        onViewCreated();
    }

    @Override
    public void onActive() {
        if (!shown) {
            shown = true;
            onShown();
        }
    }

    @Override
    public void onInactive() {
        if (shown) {
            shown = false;
            onHidden();
        }
    }

    /**
     * Activity results are ignored unless a subclass overrides this.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        destroyPage();
    }

    /**
     * These pages are never reported open, so MainActivity hides them when another page becomes
     * current; the chat room answers for itself.
     */
    @Override
    public boolean isVisible() {
        return false;
    }

    /**
     * Whether the page may keep its state while hidden; MainActivity keeps every page, so this is
     * the page's own statement, true unless it says otherwise.
     */
    public boolean isCacheable() {
        return true;
    }

    /**
     * The page's views are bound (from init).
     */
    public void onViewCreated() {
    }

    /**
     * The page became current.
     */
    public void onShown() {
    }

    /**
     * The page stopped being current.
     */
    public void onHidden() {
    }

    /**
     * MainActivity is being destroyed.
     */
    public void destroyPage() {
    }

    /**
     * MainActivity resumed.
     */
    public void onResume() {
    }

    /**
     * Each call makes a new dialog and hideLoading dismisses only the latest one, so calls must
     * alternate show then hide.
     */
    public void showLoading() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(activity);
    }

    public void hideLoading() {
        // The null check makes a hide without a preceding show, or a second hide, do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            loadingDialog = null;
        }
    }

    public void showError(int code) {
        UiConfig.showError(activity, code);
    }

    public void showToast(String msg) {
        AMapErrorHandler.showToast(activity, msg);
    }
}
