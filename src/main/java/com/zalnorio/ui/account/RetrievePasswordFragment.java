/*
 * Collects a phone number and a dial code and checks the number with Saripaar annotations before
 * the flow moves on. onViewCreated builds the Validator over this fragment and wires three
 * clickable views to onClick. The next button only starts validation, and the listener callbacks
 * decide what happens. Success builds the next fragment with its arguments and asks the host
 * activity to swap it in. The region dialog writes into countryCode, which stays on the fragment
 * until success reads it, so the dial code that goes forward is the last one picked, or the
 * default.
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
import com.zalnorio.ui.FragmentNavigator;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.List;

/**
 * First step of password retrieval. It collects a phone number and a dial code, then hands both to
 * RetrievePasswordVerifyCodeFragment as a RegisterInfo parcelable.
 */
public class RetrievePasswordFragment extends SlideFragment implements View.OnClickListener, Validator.ValidationListener {
    /**
     * The pattern takes an optional leading plus and then 10 to 13 digits. For example, an
     * 11-digit local number passes, a plus with 13 digits passes, and 9 digits or any space fails.
     * NotEmpty also flags a blank field.
     */
    @Pattern(regex = "^[+]?[0-9]{10,13}$", messageResId = R.string.toast_incorrect_phone)
    @NotEmpty
    private EditText phoneEdit;
    /**
     * Holds the bare dial code without the plus sign. It keeps this default until a region is
     * picked in the dialog.
     */
    private String countryCode = "86";
    private Validator validator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_retrieve_password, container, false);
    }

    /**
     * Kept as a field so the dialog's item listener can rewrite its label after a pick.
     */
    private TextView countryView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        phoneEdit = (EditText) view.findViewById(R.id.et_phone_number);
        // Saripaar reads the annotated fields of this fragment, so phoneEdit has to be assigned
        // before validate runs. That holds because validate is only reached from a click, after
        // this method.
        validator = new Validator(this);
        validator.setValidationListener(this);

        countryView = (TextView) view.findViewById(R.id.tv_country);
        countryView.setOnClickListener(this);

        view.findViewById(R.id.btn_next_step).setOnClickListener(this);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
    }

    @Override
    public void onValidationSucceeded() {
        final Activity activity = getActivity();
        // If the host does not implement FragmentNavigator, a successful validation does nothing
        // and shows no message.
        if (activity instanceof FragmentNavigator) {
            RetrievePasswordVerifyCodeFragment fragment = new RetrievePasswordVerifyCodeFragment();
            Bundle args = new Bundle();
            RegisterInfo info = new RegisterInfo();
            // The text is stored as typed, including any leading plus, and the dial code is stored
            // separately.
            info.setMobile(phoneEdit.getText().toString());
            info.setCountryCode(countryCode);
            // This key must match the one RetrievePasswordVerifyCodeFragment.readRegisterInfo reads.
            args.putParcelable("RegisterInfo", info);
            fragment.setArguments(args);
            ((FragmentNavigator) activity).replaceFragment(fragment, 0);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Shows one toast for every failed rule, so an input that breaks both rules produces two
        // toasts.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getActivity());
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The number goes on only through onValidationSucceeded.
        if (id == R.id.btn_next_step) {
            validator.validate();
        } else if (id == R.id.iv_cancel) {
            // Cancelling is handed to the host's back handling rather than popping a fragment
            // here.
            getActivity().onBackPressed();
        } else if (id == R.id.tv_country) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle("选择地区");
            // The tapped index is reused on countryDialCodes, so that array must line up with
            // countryNames entry for entry. A shorter codes array would throw on the last items.
            alertBuilder.setItems(CountryData.countryNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    countryCode = CountryData.countryDialCodes[which];
                    // Only the label gets the plus sign. For example, a code of "1" is stored as
                    // "1" and shown as "+1".
                    countryView.setText("+" + CountryData.countryDialCodes[which]);
                }
            });
            alertBuilder.show();
        }
    }
}
