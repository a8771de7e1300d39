/*
 * Collects a new password, checks it with Saripaar, and passes it on as a plain string argument to
 * UserInfoFragment, which registers the account. The same screen also opens the user agreement and
 * privacy pages. onClick routes each tapped view, and only the register button starts validation.
 * The success and failure callbacks then either navigate or show a toast.
 */
package com.zalnorio.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnorio.R;
import com.zalnorio.ui.FragmentNavigator;
import com.zalnorio.ui.activity.AgreementActivity;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.KeyboardUtils;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.List;

public class SetupPasswordFragment extends SlideFragment implements View.OnClickListener, Validator.ValidationListener {

    /**
     * All three rules share one message, so the user sees the same toast whichever rule failed.
     * Any characters are allowed, up to 16, so a 17-character password fails Length.
     */
    @Password(scheme = Password.Scheme.ANY, messageResId = R.string.toast_password_incorrect)
    @NotEmpty(messageResId = R.string.toast_password_incorrect)
    @Length(max = 16, messageResId = R.string.toast_password_incorrect)
    private EditText passwordEdit;
    private Validator validator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setup_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Validator can be built before passwordEdit is assigned because validate only runs
        // later, from a click.
        validator = new Validator(this);
        validator.setValidationListener(this);

        passwordEdit = (EditText) view.findViewById(R.id.et_password);
        // Hides the soft keyboard on the password field as soon as the view is set up.
        KeyboardUtils.hideSoftInput(passwordEdit);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        view.findViewById(R.id.user_agreement).setOnClickListener(this);
        view.findViewById(R.id.privacy_policy).setOnClickListener(this);
    }

    @Override
    public void onValidationSucceeded() {
        Bundle args = new Bundle();
        // The key "password" must match the one UserInfoFragment reads with getString in its
        // onViewCreated.
        args.putString("password", passwordEdit.getText().toString());
        UserInfoFragment fragment = new UserInfoFragment();
        // The host is cast without a check, so an activity that does not implement
        // FragmentNavigator throws ClassCastException here.
        fragment.setArguments(args);
        ((FragmentNavigator) getActivity()).replaceFragment(fragment, 0);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            // The break limits feedback to the first error, so several failures still produce a
            // single toast.
            break;
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_register == v.getId()) {
            validator.validate();
        } else if (R.id.iv_cancel == v.getId()) {
            getActivity().onBackPressed();
        } else if (R.id.user_agreement == v.getId()) {
            // Both links open the same agreement screen, and only the type constant selects which
            // document it shows.
            ActivityNavigator.openAgreement(getActivity(), AgreementActivity.TYPE_AGREEMENT);
        } else if (R.id.privacy_policy == v.getId()) {
            ActivityNavigator.openAgreement(getActivity(), AgreementActivity.TYPE_PRIVACY);
        }
    }
}
