/*
 * Collects an invitation code from an input field and hands it to a BooleanActionPresenter for
 * checking, showing progress, errors and toasts through the InvitationCodeView callbacks. The
 * presenter is created and attached when the view is created and released in onDestroy. The next
 * button stays unclickable from a tap until the check ends, so one code is checked at a time. A
 * positive result either reloads account data, when the host is AccountActivity, or moves the
 * host's navigation on to the password setup screen.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zalnorio.R;
import com.zalnorio.presenter.BooleanActionPresenter;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.AccountActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.mvp.view.InvitationCodeView;

/**
 * 邀请码页面
 *
 */
public class InvitationCodeFragment extends SlideFragment
        implements View.OnClickListener, InvitationCodeView {

    private EditText codeInput;

    private BooleanActionPresenter presenter;

    /**
     * Replaced with a new helper on every showLoading call, so hideLoading dismisses the most
     * recent one.
     */
    private ProgressAlertHelper progressHelper;
    /**
     * Same view as btn_next_step; its clickable flag serves as the lock against resubmitting while
     * a check is pending.
     */
    private Button nextButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitation_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is attached here rather than in onCreateView, so the callbacks below only
        // run once the views they touch are found.
        presenter = new BooleanActionPresenter();
        presenter.attachView(this);

        codeInput = (EditText) view.findViewById(R.id.et_invitation_code);
        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

        nextButton = (Button)view.findViewById(R.id.btn_next_step);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( R.id.btn_next_step == id ) {
            // Locked before validation; both the empty branch and onInvitationResult unlock it
            // again.
            nextButton.setClickable(false);

            String code = codeInput.getText().toString();
            // TextUtils.isEmpty only rejects an empty string, so a code of spaces such as "  "
            // still goes to the presenter.
            if(TextUtils.isEmpty(code)) {
                AMapErrorHandler.showToast(getActivity(), getString(R.string.toast_invitation_empty_error));
                nextButton.setClickable(true);
            } else {
                presenter.checkInvitationCode(code);
            }
        } else if ( R.id.iv_cancel == id ) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void showLoading() {
        progressHelper = new ProgressAlertHelper();
        progressHelper.showProgress(getActivity());
    }

    @Override
    public void hideLoading() {
        progressHelper.dismissProgress();
    }

    @Override
    public void showError(int code) {
        UiConfig.showError(getActivity(), code);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(getActivity(), msg);
    }

    @Override
    public void onInvitationResult(boolean ret) {
        // Unlocked first on both outcomes, so a rejected code can be edited and sent again.
        nextButton.setClickable(true);
        if ( !ret ) {
            AMapErrorHandler.showToastResource(getActivity(), R.string.toast_invitation_code_error);
        } else {
            Activity activity = getActivity();
            if(activity instanceof AccountActivity) {
                ((AccountActivity)activity).loadAccountData();
            } else {
                // Any host other than AccountActivity must implement FragmentNavigator, or this
                // cast throws ClassCastException.
                SetupPasswordFragment fragment = new SetupPasswordFragment();
                ((FragmentNavigator) activity).replaceFragment(fragment, 0);
            }
        }
    }
}
