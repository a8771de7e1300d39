/*
 * Checks a code sent to the user's phone for password retrieval. VerifyCodePresenter sends and
 * checks codes and drives this fragment through the VerifyCodeView callbacks. The last send time
 * lives in preferences, so leaving and reopening the screen resumes the wait instead of sending
 * again. needsSend limits the automatic send to the first onStart, and a view rebuilt on return
 * shows resend enabled. A passing code is added to the RegisterInfo and handed on in the arguments
 * of the next fragment.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.AppConfig;
import com.zalnorio.R;
import com.zalnorio.entity.RegisterInfo;
import com.zalnorio.presenter.VerifyCodePresenter;
import com.zalnorio.mvp.view.VerifyCodeView;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.KeyboardUtils;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Second step of retrieval. It sends a code to the phone, runs a resend countdown, and checks the
 * code before moving on to ResetPasswordFragment.
 */
public class RetrievePasswordVerifyCodeFragment extends SlideFragment implements View.OnClickListener, VerifyCodeView, Validator.ValidationListener {

    /**
     * Stored in preferences as wall-clock millis of the last send. Because it outlives this
     * fragment, reopening the screen does not resend before the window ends.
     */
    private static final String SEND_TIME_KEY = "send_time";

    /**
     * Cleared by the first onStart; onViewCreated reads it to tell a fresh screen from a view
     * rebuilt on return.
     */
    private boolean needsSend = true; // 是否需要立刻发送（有重发机制）

    /**
     * Taken from the arguments in onViewCreated and later extended with the checked code for
     * ResetPasswordFragment.
     */
    private RegisterInfo registerInfo;
    /**
     * Lives from onViewCreated to onDestroy.
     */
    private VerifyCodePresenter presenter;
    /**
     * Serves as both countdown display and resend button. It is clickable only while enableResend
     * has set the listener.
     */
    private TextView reacquireView;
    /**
     * Saripaar rejects anything but exactly six digits, such as "12345" or "12a456", and toasts
     * toast_verify_code.
     */
    @Pattern(regex = "^\\d{6}$", messageResId = R.string.toast_verify_code)
    private EditText codeEdit;
    /**
     * Scans this fragment's annotated fields on validate().
     */
    private Validator validator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated unattached; the container adds it.
        return inflater.inflate(R.layout.fragment_retrieve_password_verify_code, container,
                false);
    }

    /**
     * Created by showLoading and dismissed by hideLoading when present.
     */
    private ProgressAlertHelper loadingDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before line 182, which reads the mobile number from this object.
        registerInfo = readRegisterInfo();
        presenter = new VerifyCodePresenter();
        // Attached before onStart, whose first run calls the presenter through startCountdown.
        presenter.attachView(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

        codeEdit = (EditText) view.findViewById(R.id.et_verify_code);
        // The keyboard opens on the code field straight away.
        KeyboardUtils.showSoftInput(codeEdit);

        reacquireView = (TextView) view.findViewById(R.id.tv_reacquire);
        if (!needsSend) {
            // Back from the reset step: onStart starts no countdown for this new view.
            enableResend();
        }

        TextView verifyPromptText = (TextView) view.findViewById(R.id.tv_verify_code_phone);
        // The mobile number fills the prompt's format argument.
        verifyPromptText.setText(getString(R.string.prompt_verify_code, registerInfo.getMobile()));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only the first onStart sends and starts the countdown. A later onStart after onStop
        // leaves the running state alone.
        if (needsSend) {
            startCountdown();

            needsSend = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Passes the stop to the presenter. A later onStart does not restart anything, because
        // needsSend is already false by then.
        presenter.onStop();
    }

    private void startCountdown() {
        // Disabled first in both branches; onCountdownFinished re-enables it.
        reacquireView.setEnabled(false);

        // -1 means nothing was ever sent. The elapsed time is then far above the TTL, so a code is
        // sent.
        long lastSendTime = PreferenceUtil.getLong(SEND_TIME_KEY, -1L);
        long diff = elapsedSince(lastSendTime);

        int startAt;
        if (isCountdownOver(diff)) {
            // The time is written before the request. A failed send still blocks another send
            // until the window passes.
            PreferenceUtil.putLong(SEND_TIME_KEY, System.currentTimeMillis());

            // 启动计时器就更新发送时间
            String mobile = registerInfo.getMobile();
            presenter.sendVerifyCode(registerInfo.getCountryCode(), mobile);

            // Full window in seconds. For example, a 60000 ms TTL gives 60.
            startAt = (int) TimeUnit.MILLISECONDS.toSeconds(AppConfig.cacheTtlMs);
        } else {
            // Remaining seconds, truncated. For example, a 60000 ms TTL with 15500 ms elapsed
            // leaves 44500 ms, shown as 44.
            startAt = (int) TimeUnit.MILLISECONDS.toSeconds(AppConfig.cacheTtlMs - diff);
        }

        // The presenter ticks back through showCountdown and ends with onCountdownFinished.
        presenter.startCountdown(startAt);
    }

    private long elapsedSince(long lastSendTime) {
        // Wall-clock difference in milliseconds; with the -1 default it is now + 1.
        return System.currentTimeMillis() - lastSendTime;
    }

    private boolean isCountdownOver(long diff) {
        // Exactly cacheTtlMs elapsed already counts as over, so a new code is sent.
        return diff >= AppConfig.cacheTtlMs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the fragment's own teardown.
        presenter.onDestroy();
    }

    private RegisterInfo readRegisterInfo() {
        Bundle args = getArguments();
        // Java asserts run only when assertions are enabled. Without them, a missing argument
        // passes through as null.
        assert args != null;
        RegisterInfo info = args.getParcelable("RegisterInfo");
        assert info != null;
        return info;
    }

    @Override
    public void onVerifyCodeSending() {
        reacquireView.setEnabled(false);
        // The listener is removed as well as disabled, so a tap cannot restart the countdown
        // during the window.
        reacquireView.setOnClickListener(null);

        // Puts the cursor in the code field so the code can be typed as soon as it arrives.
        codeEdit.requestFocus();
    }

    private void enableResend() {
        // Replaces the number left by showCountdown with the reacquire label.
        reacquireView.setText(R.string.reacquire_verify_code);
        reacquireView.setEnabled(true);
        reacquireView.setOnClickListener(this);
    }

    @Override
    public void showCountdown(int countdown) {
        // The seconds go in as plain text until enableResend restores the label.
        reacquireView.setText(String.valueOf(countdown));
    }

    @Override
    public void onCountdownFinished() {
        enableResend();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_next_step) {
            // The check starts only in onValidationSucceeded, after the six-digit pattern passes.
            validator.validate();
        } else if (R.id.iv_cancel == id) {
            // Cancel behaves like the back key.
            getActivity().onBackPressed();
        } else if (R.id.tv_reacquire == id) {
            // Sends only if the stored window has ended; otherwise it just resumes the remaining
            // countdown.
            startCountdown();
        }
    }

    @Override
    public void onCodeChecked(boolean pass) {
        if (pass) {
            // The code is read from the field again when the check passes.
            String code = codeEdit.getText().toString();

            Activity activity = getActivity();

            ResetPasswordFragment fragment = new ResetPasswordFragment();
            Bundle args = new Bundle();
            // The code is added to the same RegisterInfo, so the next step receives mobile,
            // country code and code together.
            registerInfo.setCode(code);
            // Put under the same "RegisterInfo" key that readRegisterInfo reads here.
            args.putParcelable("RegisterInfo", registerInfo);
            fragment.setArguments(args);
            ((FragmentNavigator) activity).replaceFragment(fragment, 0);
            // Resend is re-enabled and the countdown stopped, so coming back to this screen leaves
            // resend available.
            enableResend();

            presenter.stopCountdown();
        } else {
            // A wrong code only shows a toast; the countdown and the field stay as they are.
            AMapErrorHandler.showToastResource(getActivity(), R.string.toast_verify_code_error);
        }
    }

    @Override
    public void onValidationSucceeded() {
        String code = codeEdit.getText().toString();
        // Only the mobile number and code are sent here; the country code is not.
        presenter.checkVerifyCode(registerInfo.getMobile(), code);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            // Only the first error is shown.
            break;
        }
    }

    @Override
    public void showError(int messageResId) {
        // Resend becomes available after any error so the user can retry.
        enableResend();
        // The resource id goes to UiConfig.showError unchanged.
        UiConfig.showError(getActivity(), messageResId);
    }

    @Override
    public void showToast(String message) {
        AMapErrorHandler.showToast(getActivity(), message);
    }

    @Override
    public void showLoading() {
        // Each call replaces the previous helper, so hideLoading reaches only the latest one.
        loadingDialog = new ProgressAlertHelper();
    }

    @Override
    public void hideLoading() {
        // Covers hideLoading arriving before any showLoading.
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
        }
    }
}
