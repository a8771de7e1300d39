/*
 * Confirmation page after sign-up. It posts IntHolder(1) on EventBus, the same event LoginFragment
 * posts after a login, and 1.5 seconds later asks the RegisterActivity host to go to the main
 * screen. The handler is kept in a field so onDestroy can cancel the delayed task.
 */
package com.zalnorio.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;
import com.zalnorio.event.IntHolder;
import com.zalnorio.ui.activity.RegisterActivity;

import org.greenrobot.eventbus.EventBus;

public class RegisterSuccessFragment extends SlideFragment {
    /**
     * new Handler() binds to the looper of the thread that builds the fragment, and the delayed
     * task runs on that thread.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_success, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().post(new IntHolder(1));
        // The host must still be a RegisterActivity when the delay ends, or the cast fails; onDestroy
        // removes the task when the page goes first.
        handler.postDelayed(new Runnable() {
            public void run() {
                    ((RegisterActivity) getActivity()).navigateToMain();
            }
        }, 1500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
