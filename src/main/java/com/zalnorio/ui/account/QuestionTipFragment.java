/*
 * Tip page that stays for three seconds, after which the host FragmentSwitchActivity switches to
 * RegisterQuestionFragment. The delayed task checks getActivity(), so it does nothing if the
 * fragment is detached by then. The host must be a FragmentSwitchActivity or the cast fails.
 */
package com.zalnorio.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalnorio.R;
import com.zalnorio.ui.FragmentSwitchActivity;

public class QuestionTipFragment extends SlideFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_question_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if(getActivity()!=null){
                    ((FragmentSwitchActivity)getActivity()).showFragment(RegisterQuestionFragment.class.getName(), true);
                }
            }
        }, 3000);

    }
}
