/*
 * Second registration step. It collects a nickname and a sex, then creates the account with the
 * password received in its arguments. Validation success disables the next button and calls
 * ProfilePresenter.registerUser. The presenter then reports back through the ProfileView
 * callbacks. onInfoReady re-enables the button, gives userInfo a default birthday and asks the
 * presenter to save it. onUserInfoSaved records the logged-in user, registers push aliases and
 * moves to RegisterSuccessFragment. The error and toast callbacks re-enable the button so the user
 * can try again.
 */
package com.zalnorio.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.jpush.PushHelper;
import com.zalnorio.presenter.ProfilePresenter;
import com.zalnorio.mvp.view.ProfileView;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.Logger;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.List;

public class UserInfoFragment extends SlideFragment implements View.OnClickListener, ProfileView, Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.toast_user_name_empty)
    private EditText nickEdit;

    /**
     * Checked on a RadioGroup fails when no radio button is selected.
     */
    @Checked(messageResId = R.string.toast_user_sex_empty)
    private RadioGroup sexGroup;
    private Validator validator;
    /**
     * Attached to this fragment in onViewCreated and released in onDestroy.
     */
    private ProfilePresenter presenter;
    /**
     * Comes from SetupPasswordFragment's arguments and is only used in the registerUser call.
     */
    private String password;
    private Button nextButton;
    private ProgressAlertHelper loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_user_info, container, false);
    }

    /**
     * Collects the nickname and sex at validation, the birthday in onInfoReady, and is then sent
     * whole to updateUserInfo.
     */
    private UserInfo userInfo;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userInfo = new UserInfo();
        validator = new Validator(this);
        validator.setValidationListener(this);
        presenter = new ProfilePresenter();
        presenter.attachView(this);

        Bundle args = getArguments();
        // getArguments must not be null here. The assert below only fires when assertions are
        // enabled.
        password = args.getString("password");
        assert password != null;

        nextButton = (Button) view.findViewById(R.id.btn_next_step);
        nickEdit = (EditText) view.findViewById(R.id.et_nick);
        KeyboardUtils.showSoftInput(nickEdit);
        sexGroup = (RadioGroup) view.findViewById(R.id.rg_sex);
        view.findViewById(R.id.btn_next_step).setOnClickListener(this);

        RadioButton maleButton = (RadioButton) view.findViewById(R.id.rb_male);
        ImageSpan maleImg = new ImageSpan(getActivity(), R.drawable.icon_male);
        // The leading "1" is a placeholder that the image span covers, with the span running over
        // index 0 to 1. The icon therefore replaces that character and the label follows it.
        SpannableString ssMale = new SpannableString("1" + getString(R.string.male));
        ssMale.setSpan(maleImg, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        maleButton.setText(ssMale);
        RadioButton femaleButton = (RadioButton) view.findViewById(R.id.rb_female);
        ImageSpan femaleImg = new ImageSpan(getActivity(), R.drawable.icon_female);
        SpannableString ssFemale = new SpannableString("1" + getString(R.string.female));
        ssFemale.setSpan(femaleImg, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        femaleButton.setText(ssFemale);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next_step) {
            validator.validate();
            // The keyboard is hidden whatever the validation outcome.
            KeyboardUtils.hideSoftInput(nickEdit);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onValidationSucceeded() {
        String nick = nickEdit.getText().toString();
        userInfo.setNick(nick);
        // Stores 1 for male and 2 otherwise. Checked ensures one button is selected, so 2 means
        // female.
        userInfo.setSex(sexGroup.getCheckedRadioButtonId() == R.id.rb_male ? 1 : 2);

        // Taps are ignored until a callback below makes the button clickable again.
        nextButton.setClickable(false);
        // The sex is read back from userInfo, so it is the same 1 or 2 value stored just above.
        presenter.registerUser(password, nick, userInfo.getSex());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void onInfoReady() {
        // Registration is done, so the button is usable again before the follow-up profile save
        // starts.
        nextButton.setClickable(true);
        // 默认生日 2000-01-01
        userInfo.setBirthday(946656000000L);
        presenter.updateUserInfo(userInfo);
    }

    @Override
    public void onUserInfoSaved(UserInfo userInfo) {
        AccountManager.getInstance().setLoggedInUserInfo(userInfo);
        // 设置 JPush 别名
        String userId = String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId()).replace("-", "&");
        PushHelper.setAlias(getActivity(), 1, userId);

        //友盟的推送
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        // 别名设置
        mPushAgent.setAlias("" + AccountManager.getInstance().getCurrentUser().getUserId(),
                "ALICE_USERID", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        // The alias result is only logged, and a failure does not stop
                        // registration from finishing.
                        Logger.logMessage("设置别名：" + message);
                    }
                });

        // Navigation happens right away without waiting for either alias call to complete.
        RegisterSuccessFragment fragment = new RegisterSuccessFragment();
        ((FragmentNavigator) getActivity()).replaceFragment(fragment, 0);
    }

    @Override
    public void showUpdateFailed() {
    }

    @Override
    public void showLoading() {
        // Each call creates a new helper, and hideLoading dismisses the latest one. hideLoading
        // therefore expects showLoading to have run first, or loadingDialog is still null.
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(getActivity());
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissProgress();
    }

    @Override
    public void showError(int messageResId) {
        // Re-enables the button disabled in onValidationSucceeded so the user can try again after
        // an error.
        nextButton.setClickable(true);
        UiConfig.showError(getActivity(), messageResId);
    }

    @Override
    public void showToast(String message) {
        nextButton.setClickable(true);
        AMapErrorHandler.showToast(getActivity(), message);
    }
}
