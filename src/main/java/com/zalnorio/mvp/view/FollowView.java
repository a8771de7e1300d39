/*
 * Contract that shows whether the user is followed and reports a failed change.
 */
package com.zalnorio.mvp.view;

/**
 * Follow button of a user.
 */
public interface FollowView extends BaseView {
    void showFollowState(boolean following);

    void onFollowFailed();
}
