/*
 * Last profile step. It takes the UserInfo built earlier, lets the user add a description and pick
 * a birthday, and saves both through ProfileEditPresenter. The next button runs validation on the
 * description length. Success copies the fields into userInfo and calls updateUserInfo. The
 * presenter answers through ProfileEditView. onUserInfoSaved stores the logged-in user and closes
 * the host activity with RESULT_OK, while the failure callbacks only show messages.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.presenter.ProfileEditPresenter;
import com.zalnorio.mvp.view.ProfileEditView;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;

import java.util.Calendar;
import java.util.List;

public class UserInfoMoreFragment extends SlideFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, ProfileEditView, Validator.ValidationListener {

    /**
     * Stays null until a date is picked. Then the birthday carried in the incoming UserInfo is
     * left as it was.
     */
    private Calendar birthday;
    private TextView birthdayView;

    /**
     * Allows up to 300 characters, so 301 characters fail with the description-too-long message.
     */
    @Length(max = 300, messageResId = R.string.toast_desc_too_long)
    private EditText descEdit;
    private Validator validator;
    private UserInfo userInfo;
    private ProfileEditPresenter presenter;
    private ProgressAlertHelper loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_user_info_more, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the parcelable stored under the key "UserInfo". A missing key leaves userInfo
        // null, and the assert only catches that when assertions are enabled.
        userInfo = getArguments().getParcelable("UserInfo");
        assert userInfo != null;
        presenter = new ProfileEditPresenter();
        presenter.attachView(this);

        validator = new Validator(this);
        validator.setValidationListener(this);

        birthdayView = (TextView) view.findViewById(R.id.et_birthday);
        birthdayView.setOnClickListener(this);
        descEdit = (EditText) view.findViewById(R.id.et_desc);
        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_next_step) {
            validator.validate();
        } else if (R.id.et_birthday == id) {
            // DatePickerDialog counts months from 0, so a month argument of 1 opens the picker at
            // February 1, 1990.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                    1990, 1, 1);
            dialog.show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        final Activity activity = getActivity();
        // Any host that is not a FragmentNavigator makes a successful validation throw
        // AssertionError.
        if (activity instanceof FragmentNavigator) {
            userInfo.setDesc(descEdit.getText().toString());
            if (birthday != null) {
                userInfo.setBirthday(birthday.getTimeInMillis());
            }
            presenter.updateUserInfo(userInfo);
        } else {
            throw new AssertionError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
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
    public void showLoading() {
        loadingDialog = new ProgressAlertHelper();
    }

    @Override
    public void hideLoading() {
        // The null check lets hideLoading run even when showLoading has not.
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // getInstance starts at the current moment and set only replaces year, month and day. The
        // stored millis therefore keep the current time of day.
        birthday = Calendar.getInstance();
        birthday.set(year, month, dayOfMonth);
        // The month is zero-based, so 1 is added for display: a month value of 2 shows as 3, with
        // no zero padding.
        birthdayView.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
    }

    @Override
    public void onUserInfoSaved(UserInfo userInfo) {
        AMapErrorHandler.makeToast(getActivity(), "注册成功").show();
        AccountManager.getInstance().setLoggedInUserInfo(userInfo);

        final Activity activity = getActivity();
        // Returns RESULT_OK to whoever started this activity and closes it, which ends the
        // registration flow.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onUpdateFailed() {
        UiConfig.showError(getActivity(), AliceResponse.SERVER_ERROR);
    }

    @Override
    public void showError(int message) {
        UiConfig.showError(getActivity(), message);
    }

    @Override
    public void showToast(String message) {
        AMapErrorHandler.showToast(getActivity(), message);
    }
}
