/*
 * The new password is checked by Saripaar against two annotated fields, with the second field
 * required to match the first. If validation passes, the password is stored in registerInfo and
 * the presenter is called. The presenter then answers through onPasswordReset or the error and
 * loading callbacks. Cancel goes back through onBackPressed rather than ending the activity.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnorio.R;
import com.zalnorio.entity.RegisterInfo;
import com.zalnorio.presenter.RegisterPresenter;
import com.zalnorio.mvp.view.RegisterView;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

/**
 * Last step of a password flow. The new password is put into the RegisterInfo passed in the
 * arguments and sent with RegisterPresenter.resetPassword. On success the host finishes with RESULT_OK.
 */
public class ResetPasswordFragment extends SlideFragment implements View.OnClickListener,
        RegisterView, Validator.ValidationListener {
    /**
     * The password must be non-empty and at most 16 characters. For example, 17 characters fails
     * and shows the same toast as an empty field.
     */
    @NotEmpty(messageResId = R.string.toast_password_incorrect)
    @Length(max = 16, messageResId = R.string.toast_password_incorrect)
    @Password(scheme = Password.Scheme.ANY, messageResId = R.string.toast_password_incorrect)
    EditText passwordInput;

    @ConfirmPassword
    EditText confirmPasswordInput;

    private RegisterInfo registerInfo;
    private RegisterPresenter presenter;
    private Validator validator;
    private ProgressAlertHelper loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The asserts in loadRegisterInfo are checked only when Java assertions are enabled;
        // otherwise a missing value is returned as null.
        registerInfo = loadRegisterInfo();

        presenter = new RegisterPresenter();
        presenter.attachView(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

        passwordInput = (EditText) view.findViewById(R.id.et_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.et_password_again);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            validator.validate();
        }else if(v.getId()== R.id.iv_cancel){
            // Cancel goes back through onBackPressed, so the host decides what to show next.
            getActivity().onBackPressed();
        }
    }

    private RegisterInfo loadRegisterInfo() {
        Bundle args = getArguments();
        assert args != null;
        RegisterInfo registerInfo = args.getParcelable("RegisterInfo");
        assert registerInfo != null;
        return registerInfo;
    }

    @Override
    public void onValidationSucceeded() {
        Activity hostActivity = getActivity();
        // This check throws an AssertionError whether or not assertions are enabled, unlike the
        // assert statements.
        if (!(hostActivity instanceof FragmentNavigator)) {
            throw new AssertionError();
        }
        assert registerInfo != null;
        // The RegisterInfo from the arguments is changed in place, so the data from earlier steps
        // travels together with the new password.
        registerInfo.setPassword(passwordInput.getText().toString());
        presenter.resetPassword(registerInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is toasted; the break ends the loop after one message.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void onPasswordReset() {
        // RESULT_OK is set before finish(), so the caller of this flow sees it succeed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void showLoading() {
        // A new helper is made for every load and hideLoading dismisses the latest one, so
        // showLoading has to come first.
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(getActivity());
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissProgress();
    }

    @Override
    public void showError(int resId) {
        UiConfig.showError(getActivity(), resId);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(getActivity(), msg);
    }
}
