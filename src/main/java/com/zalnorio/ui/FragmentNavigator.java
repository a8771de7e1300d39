package com.zalnorio.ui;

import android.app.Fragment;

/**
 * <p>
 * Provide parent activity a method to replace the current shown {@code Fragment}</p>
 */
public interface FragmentNavigator {

    /**
     * Replace current shown {@code Fragment}
     *
     * @param fragment       to replace with
     * @param transitionMode a flag to indicate the replacing transition
     */
    void replaceFragment(Fragment fragment, int transitionMode);
}
