/*
 * The page keeps the dial code chosen in a dialog apart from the typed number. Tapping next runs
 * Saripaar validation, which leads to presenter.searchUsers, and the presenter's answer comes back
 * through showEmptyState. Only a positive answer moves on, and the number is read again from the
 * field at that moment.
 */
package com.zalnorio.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.CountryData;
import com.zalnorio.R;
import com.zalnorio.entity.RegisterInfo;
import com.zalnorio.presenter.UserSearchPresenter;
import com.zalnorio.mvp.view.RegisterPhoneView;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.RegisterActivity;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.KeyboardUtils;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;

/**
 * First registration step. It collects the phone number and country code and asks
 * UserSearchPresenter about the number. On a positive result it hands both to
 * RegisterVerifyCodeFragment inside a RegisterInfo.
 */
public class RegisterPhoneFragment extends SlideFragment implements View.OnClickListener,
        RegisterPhoneView, Validator.ValidationListener {
    /**
     * Stricter than login: an optional plus and then 10 to 13 digits. For example, "13800000000"
     * has 11 digits and passes, and "123456789" has 9 digits and fails. The dial code is not part
     * of this check.
     */
    @Pattern(regex = "^[+]?[0-9]{10,13}$", messageResId = R.string.toast_incorrect_phone)
    private EditText phoneInput;
    private TextView countryView;
    private TextView tipView;
    private UserSearchPresenter presenter;
    private Validator validator;
    private ProgressAlertHelper loadingDialog;
    /**
     * Dial code without the plus sign. It stays "86" until the user picks an entry in the country
     * dialog.
     */
    private String countryCode = "86";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_register, container, false);
        TextView pwdTip = (TextView) root.findViewById(R.id.tv_password);
        // If the host is a RegisterActivity in bind-account mode, the same layout is reused with
        // the bind_mobile heading. Any other host keeps the layout's own text.
        if (getActivity() instanceof RegisterActivity) {
            RegisterActivity registerActivity = (RegisterActivity) getActivity();
            if (registerActivity.isBindAccount()) {
                pwdTip.setText(R.string.bind_mobile);
            }
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new UserSearchPresenter();
        presenter.attachView(this);

        phoneInput = (EditText) view.findViewById(R.id.et_phone_number);
        countryView = (TextView) view.findViewById(R.id.tv_country);
        KeyboardUtils.setup(phoneInput);

        validator = new Validator(this);
        validator.setValidationListener(this);

        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        countryView.setOnClickListener(this);

        tipView = (TextView) view.findViewById(R.id.tv_tip);
        tipView.setText(R.string.register_default);

        loadingDialog = new ProgressAlertHelper();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next_step) {
            validator.validate();
        } else if (id == R.id.iv_cancel) {
            getActivity().finish();
        } else if (id == R.id.tv_country) {
            // The dialog lists CountryData.countryNames, and item i takes its dial code from the
            // same index of countryDialCodes, so the two arrays must stay aligned. The label then
            // shows the code with a plus, for example "+86".
            new AlertDialog.Builder(getActivity())
                    .setTitle("选择地区") // 标题
                    .setItems(CountryData.countryNames, new DialogInterface.OnClickListener() { // 具体选项
                @Override
                public void onClick(DialogInterface dialoginterface, int i) {
                    countryCode = CountryData.countryDialCodes[i];
                    countryView.setText("+" + CountryData.countryDialCodes[i]);
                }
            })
                    .show(); // 相当于create()后再show()

        }
    }


    @Override
    public void onValidationSucceeded() {
        // Only the phone text is sent to the lookup; countryCode is not part of the query.
        presenter.searchUsers(phoneInput.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only the first error is toasted; the break stops the loop after one message.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            break;
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
        }
    }

    @Override
    public void showError(int resId) {
        UiConfig.showError(getActivity(), resId);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(getActivity(), msg);
    }

    /**
     * If result is false, the page shows the USER_ALREADY_EXISTS message and stays put. If it is
     * true, a RegisterInfo with the mobile and countryCode goes into the bundle under
     * "RegisterInfo", the same key that ResetPasswordFragment reads back. The phone text is read
     * from the field at this moment, so an edit made during the search is what gets passed on.
     */
    @Override
    public void showEmptyState(boolean result) {
        if (!result) {
            AMapErrorHandler.showMappedToast(getActivity(),AliceResponse.USER_ALREADY_EXISTS);
        } else {
            Activity hostActivity = getActivity();
            // A host that is not a FragmentNavigator gets no navigation, and nothing further
            // happens.
            if (hostActivity instanceof FragmentNavigator) {
                final RegisterVerifyCodeFragment codeInputFragment = new RegisterVerifyCodeFragment();
                final Bundle bundle = new Bundle();
                final RegisterInfo registerInfo = new RegisterInfo();
                registerInfo.setMobile(phoneInput.getText().toString());
                registerInfo.setCountryCode(countryCode);
                bundle.putParcelable("RegisterInfo", registerInfo);
                codeInputFragment.setArguments(bundle);
                ((FragmentNavigator) hostActivity).replaceFragment(codeInputFragment, 0);
            }
        }
    }
}
