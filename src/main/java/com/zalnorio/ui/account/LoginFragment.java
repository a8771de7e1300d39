/*
 * Login page for a phone number and password. Tapping login runs Saripaar validation on the
 * annotated fields. If validation passes, AuthPresenter gets the credentials and answers through
 * the AccountView callbacks. On success, the user id is registered as a push tag and alias, an
 * IntHolder(1) event is posted, RESULT_OK is set and MainActivity is brought back. The presenter
 * is created and attached in onViewCreated and released in onDestroy.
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
import android.widget.Toast;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.event.IntHolder;
import com.zalnorio.jpush.PushHelper;
import com.zalnorio.presenter.AuthPresenter;
import com.zalnorio.mvp.view.AccountView;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.LoginActivity;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class LoginFragment extends SlideFragment implements View.OnClickListener, AccountView,
        Validator.ValidationListener {
    /**
     * Allows an optional leading plus and then 8 to 13 digits. For example, "+8613800000000" has
     * 13 digits and passes, and "1234567" has 7 digits and fails.
     */
    @Pattern(regex = "^[+]?[0-9]{8,13}$", messageResId = R.string.toast_incorrect_phone)
    private EditText phoneInput;
    /**
     * Scheme.ANY sets no rule on character classes, so the limit that shows here is the
     * 16-character maximum from Length.
     */
    @Length(max = 16, messageResId = R.string.toast_password_incorrect)
    @Password(scheme = Password.Scheme.ANY, messageResId = R.string.toast_password_incorrect)
    private EditText passwordInput;
    private AuthPresenter presenter;
    private Validator validator;
    private ProgressAlertHelper loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new AuthPresenter();
        presenter.attachView(this);
        // Validator reads the annotations on this fragment's fields, so phoneInput and
        // passwordInput must be assigned before validate() runs. They are set just below, before
        // any click listener exists.
        validator = new Validator(this);
        validator.setValidationListener(this);

        phoneInput = (EditText) view.findViewById(R.id.et_phone_number);
        passwordInput = (EditText) view.findViewById(R.id.et_password);

        view.findViewById(R.id.btn_retrieve_pwd).setOnClickListener(this);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each id leads to one action. Forgotten password opens the retrieval screen for a result,
        // login validates first, and cancel hands control back to LoginActivity.
        int id = v.getId();
        if (id == R.id.btn_retrieve_pwd) {
            ActivityNavigator.openRetrievePwdForResult(getActivity(), MainActivity.LOGIN_REQUEST_CODE);
        } else if (R.id.btn_login == id) {
            validator.validate();
        } else if (R.id.iv_cancel == id) {
            ((LoginActivity) getActivity()).onLoginFinished();
        }
    }

    @Override
    public void onValidationSucceeded() {
        presenter.login(phoneInput.getText().toString(), passwordInput.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is shown, because the break ends the loop after one toast, so
        // several failed fields do not queue several long toasts.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void onLoginResult(Boolean isCustomer) {
        // The tag is the user id as text with each "-" turned into "&". For example, "12-34"
        // becomes "12&34".
        String aliasName = String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()).replace("-","&");
        PushHelper.setTag(getActivity(), 1, aliasName);
        // Posts IntHolder(1) on the default EventBus. RegisterSuccessFragment posts the same value
        // after sign-up.
        EventBus.getDefault().post(new IntHolder(1));

        // RESULT_OK is set before finish() below, so the activity that started login gets a
        // success result.
        getActivity().setResult(Activity.RESULT_OK);

        //友盟推送
        PushAgent.getInstance(getActivity()).setAlias(AccountManager.getInstance().getCurrentUser().getUserId() + "", "ALICE_USERID", new UTrack.ICallBack(){
            // The callback only logs the returned message, and the login flow carries on without
            // waiting for the alias result.
            @Override
            public void onMessage(boolean b, String s) {
                //返回状态码，返回信息
                Logger.log("设置别称：" + s);
            }
        });

        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes the
        // activities above it instead of stacking a new copy. The transition then fades this
        // screen out with no enter animation.
        Intent startupActivity = new Intent(getActivity(), MainActivity.class);
        startupActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startupActivity);
        getActivity().overridePendingTransition(0, R.anim.fade_out);
        getActivity().finish();
    }

    @Override
    public void onAuthFailed(int resId) {
        AMapErrorHandler.showMappedToast(getActivity(), resId);
    }

    @Override
    public void showLoading() {
        // A new helper is made for every load and hideLoading dismisses the latest one, so
        // showLoading must run before hideLoading.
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
