package com.zalnorio.ui;

/**
 * <p>
 * A set of flags indicates using which transition animation to display the transition</p>
 */
public class TransitionModes {
    /**
     * Flags passed as transitionMode to FragmentNavigator.replaceFragment.
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
}
