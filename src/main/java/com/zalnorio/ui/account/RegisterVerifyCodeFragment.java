/*
 * Second step of phone registration: sends a verification code to the mobile number in the
 * arguments, runs a resend countdown through VerifyCodePresenter, and checks the six-digit code
 * the user types. The fragment is the presenter's VerifyCodeView, so the presenter drives it
 * through onVerifyCodeSending, showCountdown, onCountdownFinished, onCodeChecked and the loading
 * and error callbacks. A send time kept in preferences survives across visits, so startCountdown
 * either sends or only resumes the remaining wait. The next button goes through the Saripaar
 * validator before any check request. A passing code either returns the mobile number to a
 * bind-account caller or moves on to SetupPasswordFragment.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.content.Intent;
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
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.entity.RegisterInfo;
import com.zalnorio.presenter.VerifyCodePresenter;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.RegisterActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.mvp.view.VerifyCodeView;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 注册的第二步输入验证码页面
 */
public class RegisterVerifyCodeFragment extends SlideFragment
        implements View.OnClickListener, VerifyCodeView, Validator.ValidationListener {

    /**
     * Read once from the arguments in onViewCreated. Its mobile number and country code feed the
     * prompt, the send, the check and the bind-account result.
     */
    private RegisterInfo registerInfo;
    /**
     * Preference key for the wall-clock time of the last code request. It outlives this fragment,
     * so leaving and re-entering the page resumes the countdown instead of sending again.
     */
    private static final String SEND_TIME_KEY = "send_time";
    /**
     * Created and attached in onViewCreated and released in onDestroy, so it is null until the
     * view exists.
     */
    private VerifyCodePresenter presenter;

    /**
     * Saripaar checks this field on validate(): it must be exactly six digits, otherwise the
     * toast_verify_code message is shown.
     */
    @Pattern(regex = "^\\d{6}$", messageResId = R.string.toast_verify_code)
    private EditText verifyCodeInput;
    /**
     * Shows either the remaining seconds or the reacquire label. It acts as the resend button only
     * while enableReacquire has set its click listener.
     */
    private TextView reacquireView;

    /**
     * Helper from the latest showLoading; null until the first one.
     */
    private ProgressAlertHelper progressHelper;
    private Validator validator;

    /**
     * Lets only the first onStart begin the countdown, so coming back from the background neither
     * resends nor restarts the timer.
     */
    private boolean firstStart = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates without attaching; the fragment container adds the view.
        return inflater.inflate(R.layout.fragment_verify_code, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter and validator are created here, so onStop and onDestroy assume the view
        // was created.
        registerInfo = getRegisterInfo();
        presenter = new VerifyCodePresenter();
        // Attached before onStart, whose first run calls into the presenter through
        // startCountdown.
        presenter.attachView(this);
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Next starts validation and cancel goes back; the reacquire view gets this listener only
        // through enableReacquire.
        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        verifyCodeInput = (EditText) view.findViewById(R.id.et_verify_code);
        // Opens the keyboard on the code field as soon as the page shows.
        KeyboardUtils.showSoftInput(verifyCodeInput);
        reacquireView = (TextView) view.findViewById(R.id.tv_reacquire);
        if ( !firstStart ) {
            // Back from password setup: onStart starts no countdown for this new view.
            enableReacquire();
        }
        TextView promptView = (TextView) view.findViewById(R.id.tv_verify_code_phone);
        String phone = registerInfo.getMobile();
        // The mobile number fills the prompt's format argument, so the user sees where the code
        // went.
        promptView.setText(getString(R.string.prompt_verify_code, phone));

    }

    @Override
    public void onStart() {
        super.onStart();
        if ( firstStart ) {
            startCountdown();
            firstStart = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop to the presenter.
        presenter.onStop();
    }

    /**
     * Sends a new code only if the last send is at least cacheTtlMs old; otherwise it resumes the
     * remaining countdown. With no stored time, the default -1 gives an elapsed time of now + 1
     * ms, so the first visit always sends. Example: cacheTtlMs = 60000 and a send 45000 ms ago
     * shows 15 seconds without sending.
     */
    private void startCountdown() {
        reacquireView.setEnabled(false);
        // Elapsed time comes from the wall clock via elapsedSince, measured against the stored
        // send time.
        long elapsed = elapsedSince(PreferenceUtil.getLong(SEND_TIME_KEY, -1L));
        int respTime;
        if ( isCountdownOver(elapsed) ) {
            // 已经过了应该有服务器维持的缓存时间，可以重新发起请求
            PreferenceUtil.putLong(SEND_TIME_KEY, System.currentTimeMillis());
            String phone = registerInfo.getMobile();
            // The send time is stored just before this request, so the window starts even if the
            // send then fails.
            presenter.sendVerifyCode(registerInfo.getCountryCode(), phone);
            // toSeconds truncates, so 14999 ms left counts down from 14.
            respTime = (int) TimeUnit.MILLISECONDS.toSeconds(AppConfig.cacheTtlMs);
        } else {
            // 显示倒计时
            respTime = (int) TimeUnit.MILLISECONDS.toSeconds(AppConfig.cacheTtlMs - elapsed);
        }
        // Both branches hand the presenter a whole-second count. Its ticks come back through
        // showCountdown and its end through onCountdownFinished.
        presenter.startCountdown(respTime);
    }

    /**
     * Returns wall-clock milliseconds since timeMs, so the result also shifts if the device clock
     * changes.
     */
    private long elapsedSince(long timeMs) {
        return System.currentTimeMillis() - timeMs;
    }

    /**
     * The boundary counts as over. With exactly cacheTtlMs elapsed, a new code is sent rather than
     * a zero countdown shown.
     */
    private boolean isCountdownOver(long elapsed) {
        return elapsed >= AppConfig.cacheTtlMs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the fragment's own teardown.
        presenter.onDestroy();
    }

    /**
     * Callers must pass a RegisterInfo parcelable under the key "RegisterInfo". onViewCreated
     * reads its mobile number right away.
     */
    private RegisterInfo getRegisterInfo() {
        Bundle args = getArguments();
        // These assertions run only when Java assertions are enabled. Without them, null arguments
        // throw on getParcelable, and a missing entry comes back as null.
        assert args != null;
        RegisterInfo info = args.getParcelable("RegisterInfo");
        assert info != null;
        return info;
    }

    /**
     * Removing the listener, not just disabling the view, keeps reacquire from firing again while
     * a request is pending.
     */
    @Override
    public void onVerifyCodeSending() {
        reacquireView.setEnabled(false);
        reacquireView.setOnClickListener(null);
        verifyCodeInput.requestFocus();
    }

    /**
     * Restores the label and the listener. It also runs before moving to password setup, and on
     * the view made again when coming back, so that view shows an active button.
     */
    private void enableReacquire() {
        reacquireView.setText(R.string.reacquire_verify_code);
        reacquireView.setEnabled(true);
        reacquireView.setOnClickListener(this);
    }

    @Override
    public void showCountdown(int countdown) {
        // The plain seconds value replaces the label until enableReacquire restores it.
        reacquireView.setText(String.valueOf(countdown));
    }

    @Override
    public void onCountdownFinished() {
        // Re-arms the resend button once the presenter's countdown ends.
        enableReacquire();
    }

    @Override
    public void onCodeChecked(boolean ret) {
        // ret is the presenter's check result. On false the user only gets an error toast and
        // stays on this page with the countdown untouched.
        if ( ret ) {
            Activity activity = getActivity();
            // In the bind-account flow, the verified mobile goes back to the caller as the
            // "account" extra and the activity closes. Any other host must implement
            // FragmentNavigator.
            if ( activity instanceof RegisterActivity && ((RegisterActivity) activity).isBindAccount() ) {
                Intent intent = new Intent();
                intent.putExtra("account", registerInfo.getMobile());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                SetupPasswordFragment fragment = new SetupPasswordFragment();
                ((FragmentNavigator) activity).replaceFragment(fragment, 0);
                enableReacquire();
                // Stops the timer started in startCountdown.
                presenter.stopCountdown();
            }
        } else {
            AMapErrorHandler.showToastResource(getActivity(), R.string.toast_verify_code_error);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if ( id == R.id.btn_next_step ) {
            // The check request starts only in onValidationSucceeded, so an invalid code never
            // reaches the presenter.
            validator.validate();
        } else if ( R.id.iv_cancel == id ) {
            // Cancel behaves like the back key.
            getActivity().onBackPressed();
        } else if ( R.id.tv_reacquire == id ) {
            // Reachable only while the listener is set, that is after the countdown ended or after
            // returning from password setup.
            startCountdown();
        }
    }

    @Override
    public void onValidationSucceeded() {
        String verifyCode = verifyCodeInput.getText().toString();
        // Sends only the mobile number and the typed code; the result comes back in onCodeChecked.
        presenter.checkVerifyCode(registerInfo.getMobile(), verifyCode);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is toasted, so messages don't stack.
        for ( ValidationError error : errors ) {
            // Saripaar's collated message for this view; here that is the toast_verify_code text
            // from @Pattern.
            String msg = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void showError(int code) {
        // A failed request also restarts the waiting window, holding off the next send until
        // cacheTtlMs has passed.
        PreferenceUtil.putLong(SEND_TIME_KEY, System.currentTimeMillis());
        // The error code goes to UiConfig.showError unchanged.
        UiConfig.showError(getActivity(), code);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(getActivity(), msg);
    }

    @Override
    public void showLoading() {
        // Each call creates a new helper, and hideLoading dismisses only the latest one.
        progressHelper = new ProgressAlertHelper();
        progressHelper.showProgress(getActivity());
    }

    @Override
    public void hideLoading() {
        // Covers hideLoading arriving before any showLoading.
        if ( progressHelper != null ) {
            progressHelper.dismissProgress();
        }
    }
}
