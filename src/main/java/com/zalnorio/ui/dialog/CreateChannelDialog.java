/*
 * Collects a new chat room's type, name and location-based address, then asks GeoCodePresenter to
 * create it. When the dialog starts, the presenter reverse-geocodes the given location and fetches
 * the nearby user count, and its callbacks fill the address fields and the push hint. The name
 * field stays locked until one of the three type radios is clicked, which sets channelType and
 * opens the keyboard. Tapping create runs the Saripaar validator over the annotated address and
 * name fields. On success the name length and type are checked again before createChatRoom is
 * called, and the result is passed to ChannelCreateListener.
 */
package com.zalnorio.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.R;
import com.zalnorio.presenter.GeoCodePresenter;
import com.zalnorio.mvp.view.LocationCallback;
import com.zalnorio.entity.IChannel;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.Logger;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

@SuppressLint("StringFormatInvalid")
public class CreateChannelDialog extends Dialog implements DialogInterface.OnDismissListener
        , TextWatcher
        , View.OnClickListener,
        TextView.OnEditorActionListener,
        LocationCallback,
        Validator.ValidationListener {

    /**
     * Upper bound on calcLength of the name, in half-units; it drives the live remaining-count
     * hint and is checked again on create.
     */
    private static final int MAX_LENGTH = 30;
    private static final int MIN_LENGTH = 5;
    private final Activity ownerActivity;
    private final LatLng location;
    private final ChannelCreateListener listener;
    /**
     * Saripaar reads these annotations on each validate() call; an empty address text fails with
     * toast_no_address.
     */
    @NotEmpty(messageResId = R.string.toast_no_address)
    TextView addressView;
    @Length(messageResId = R.string.error_chat_room_title_max, min = MIN_LENGTH)
    private EditText channelNameEdit;
    private TextView wordLimitView;
    private GeoCodePresenter presenter;
    /**
     * formattedAddress and the parts below are set only by onAddressResolved; until then they are
     * null and are passed to createChatRoom as null.
     */
    private String formattedAddress;
    private String country;
    private String province;
    private String city;
    private String district;
    private String neighborhood;
    private ProgressAlertHelper loadingDialog;
    private OnDismissListener dismissListener;
    private LinearLayout pushNumLayout;
    private TextView pushNumView;
    private Validator validator;
    /**
     * Stays null until a type radio is clicked; onValidationSucceeded refuses to create while it
     * is empty.
     */
    private String channelType = null;
    private RadioButton askRadio;
    private RadioButton chatRadio;
    private RadioButton activitiesRadio;
    /**
     * Mirrors whether the name field is editable; only setEditable changes it.
     */
    private boolean typeSelected = false;
    private TextView pushTip1View;
    private TextView pushTip2View;

    public CreateChannelDialog(@NonNull Activity context
            , LatLng location, ChannelCreateListener listener) {
        super(context, R.style.DialogTheme);
        // initView uses none of the three final fields, which are assigned after it returns.
        initView();
        this.ownerActivity = context;
        this.location = location;
        this.listener = listener;
    }

    /**
     * 计算指定字符串中的有效字节数，一个汉字算两个字节，如果有小数的进位
     */
    public static int calcLength(String text) {
        int textLen = 0;
        char[] charArray = text.toCharArray();
        for (int j = 0; j < charArray.length; j++) {
            // Characters from 913 to 65509 add 2, characters from 0 to 255 add 1, and any other
            // character adds nothing.
            if (charArray[j] >= (char) 913 && charArray[j] <= (char) 65509) {
                textLen += 2;
            } else if (charArray[j] >= (char) 0 && charArray[j] <= (char) 255) {
                textLen++;
            }
        }
        // The total is halved and rounded up: "abcde" gives 5, then 3; two characters from the
        // upper range give 4, then 2; an empty string gives 0.
        return (int) Math.ceil(((float) textLen) / 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests are sent each time the dialog starts; results come back through
        // onAddressResolved and showNearbyCount.
        presenter.reverseGeocode(location);
        presenter.fetchNearbyCount(location);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void initView() {
        presenter = new GeoCodePresenter(getContext());
        // The dialog acts as the presenter's view and receives its LocationCallback calls;
        // onDismiss later calls presenter.onDestroy.
        presenter.attachView(this);

        // The validator scans this object for the annotated fields addressView and
        // channelNameEdit.
        validator = new Validator(this);
        validator.setValidationListener(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_create_channel);
        channelNameEdit = (EditText) findViewById(R.id.et_channel_name);
        pushNumView = (TextView) findViewById(R.id.tv_push_num);
        pushNumLayout = (LinearLayout) findViewById(R.id.ll_push_num);

        pushTip1View = (TextView) findViewById(R.id.tv_push_tip1);
        pushTip2View = (TextView) findViewById(R.id.tv_push_tip2);
        channelNameEdit.addTextChangedListener(this);
        channelNameEdit.setOnEditorActionListener(this);
        channelNameEdit.setOnClickListener(this);
        // The name field stays locked until a type radio is clicked.
        setEditable(channelNameEdit, false);

        addressView = (TextView) findViewById(R.id.tv_address);
        wordLimitView = (TextView) findViewById(R.id.tv_word_limit);

        askRadio = (RadioButton) findViewById(R.id.rb_ask);
        chatRadio = (RadioButton) findViewById(R.id.rb_chat);
        activitiesRadio = (RadioButton) findViewById(R.id.rb_activities);

        askRadio.setOnClickListener(this);
        chatRadio.setOnClickListener(this);
        activitiesRadio.setOnClickListener(this);

        // Before any typing, the hint shows the full MAX_LENGTH allowance.
        String word_limit = getContext().getString(R.string.word_limit, MAX_LENGTH);
        wordLimitView.setText(word_limit);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_create).setOnClickListener(this);
        // Registers through super because setOnDismissListener is overridden below to store the
        // caller's listener; onDismiss forwards to that listener.
        super.setOnDismissListener(this);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        // Stores the caller's listener without replacing the dialog's own registration, so
        // onDismiss still runs first and then forwards here.
        dismissListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Remaining allowance, for example 34 ASCII characters give calcLength 17, leaving 30 − 17
        // = 13 in grey; 70 give 35, leaving −5 in red.
        int length = MAX_LENGTH - calcLength(s.toString());
        String word_limit = getContext().getString(R.string.word_limit, length);
        wordLimitView.setText(word_limit);
        if (length >= 0) {
            wordLimitView.setTextColor(Color.parseColor("#66000000"));
        } else {
            wordLimitView.setTextColor(Color.RED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Each type button sets channelType, highlights itself, greys the other two and
            // unlocks the name field.
            case R.id.rb_ask:
                pushTip1View.setVisibility(View.VISIBLE);
                pushNumView.setVisibility(View.VISIBLE);
                pushTip2View.setVisibility(View.VISIBLE);
                channelType = "ASK";
                askRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_light_blue));
                chatRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));
                activitiesRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));

                setEditable(channelNameEdit, true);
                break;
            case R.id.rb_chat:
                pushTip1View.setVisibility(View.VISIBLE);
                pushNumView.setVisibility(View.VISIBLE);
                pushTip2View.setVisibility(View.VISIBLE);
                channelType = "CHAT";
                askRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));
                chatRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_light_blue));
                activitiesRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));
                setEditable(channelNameEdit, true);
                break;
            // The activities type hides the push hint with INVISIBLE, so the row keeps its space.
            case R.id.rb_activities:
                channelType = "ACTIVITIES";
                pushTip1View.setVisibility(View.INVISIBLE);
                pushNumView.setVisibility(View.INVISIBLE);
                pushTip2View.setVisibility(View.INVISIBLE);
                askRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));
                chatRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_grey));
                activitiesRadio.setTextColor(ownerActivity.getResources().getColor(R.color.md_light_blue));
                setEditable(channelNameEdit, true);
                break;
            // Tapping the name field shows the choose-a-type toast only while no type has been
            // chosen.
            case R.id.et_channel_name:
                if (!typeSelected) {
                    AMapErrorHandler.showToast(getContext(), "请选择一个类型");
                }
                break;
            case R.id.tv_create:
                // The result arrives in onValidationSucceeded or onValidationFailed; the analytics
                // event is logged on every tap, whether or not validation passes.
                validator.validate();
                AnalyticsEvents.trackEvent(v.getContext(), "create_chatroom");
                break;
            default:
                break;
        }
    }

    /**
     * Locking clears typeSelected. Unlocking sets it, shows the cursor and opens the keyboard on
     * the name field.
     */
    private void setEditable(EditText edt, boolean editable) {
        if (!editable) {
            edt.setFocusable(false);
            edt.setFocusableInTouchMode(false);
            edt.setClickable(false);
            typeSelected = false;
        } else {
            edt.setFocusable(true);
            edt.setFocusableInTouchMode(true);
            edt.setClickable(true);
            edt.setCursorVisible(true);
            typeSelected = true;
            KeyboardUtils.showKeyboard(channelNameEdit);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including cancel and an outside tap. The presenter is torn down
        // before the caller's listener is notified.
        presenter.onDestroy();
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onAddressResolved(RegeocodeAddress address) {
        formattedAddress = address.getFormatAddress();

        country = address.getCountry();
        city = address.getCity();
        province = address.getProvince();
        district = address.getDistrict();
        // When the neighborhood is empty, the street name from getStreetNumber() is used in its
        // place.
        if (!TextUtils.isEmpty(address.getNeighborhood())) {
            neighborhood = address.getNeighborhood();
        } else {
            neighborhood = address.getStreetNumber().getStreet();
        }

        Logger.log("blmm " + address.getNeighborhood());
        Logger.log("blmm " + address.getFormatAddress());
        Logger.log("blmm " + address.getProvince());
        Logger.log("blmm " + address.getCity());
        Logger.log("blmm " + address.getCityCode());
        Logger.log("blmm " + address.getAdCode());
        Logger.log("blmm " + address.getDistrict());
        Logger.log("blmm " + address.getTownship());
        Logger.log("blmm " + address.getNeighborhood());
        Logger.log("blmm " + address.getBuilding());
        Logger.log("blmm " + address.getStreetNumber().getDirection());
        Logger.log("blmm " + address.getStreetNumber().getStreet());
        Logger.log("blmm " + address.getTowncode());
        Logger.log("blmm " + address.getCountry());
        Logger.log("blmm " + address.getProvince());
        Logger.log("blmm -------------");
        Logger.log("blmm " + formattedAddress);
        Logger.log("blmm " + country);
        Logger.log("blmm " + city);
        Logger.log("blmm " + province);
        Logger.log("blmm " + district);
        Logger.log("blmm " + neighborhood);

        // Only the formatted address is displayed; the separate parts are kept for the
        // createChatRoom call.
        addressView.setText(formattedAddress);
    }

    @Override
    public void showNearbyCount(int nearbyUser) {
        // The push row is shown in both cases. With zero or a negative count, the number is
        // cleared and the tips say nothing will be pushed.
        pushNumLayout.setVisibility(View.VISIBLE);
        pushNumView.setVisibility(View.VISIBLE);
        if (nearbyUser > 0) {
            pushTip1View.setText("本条信息将推送至距离该定位最近的 ");
            pushNumView.setText(nearbyUser + "");
            pushTip2View.setText(" 名用户");
        } else {
            pushTip1View.setText("该定位周边没有用户");
            pushNumView.setText("");
            pushTip2View.setText(",本条信息将不推送");
        }
    }

    @Override
    public void onChannelCreated(IChannel channel) {
        if (listener != null) {
            listener.onCreated(channel);
        }
    }

    @Override
    public void onCreateError(int code, String msg) {
        // Without a listener, nothing is shown, not even the server message for the listed codes.
        if (listener != null) {
            // The server message is shown only for these codes
            if (code == 613 || code == 601 || code == 605) {
                AMapErrorHandler.showToast(getContext(), msg);
            }
            listener.onError(code);
        }
    }

    @Override
    public void onValidationSucceeded() {
        // Valid room name here!!
        String title = channelNameEdit.getText().toString();
        // The @Length rule sets only a minimum, so the maximum is checked here by weight: 31 ASCII
        // characters give 16 and pass, while 31 characters from the double-weight range give 31
        // and are rejected.
        if (calcLength(title) > MAX_LENGTH) {
            AMapErrorHandler.showToastResource(getContext(), R.string.error_chat_room_title_max);
        } else if (TextUtils.isEmpty(channelType)) {
            AMapErrorHandler.showToast(getContext(), "请选择类型");
        } else {
            // The location is sent twice: once as the LatLng and once as longitude and latitude
            // strings, longitude first.
            presenter.createChatRoom(location, title, formattedAddress, country, province, city, district, neighborhood,
                    String.valueOf(location.longitude), String.valueOf(location.latitude), channelType);
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // One long toast is shown per failed rule, so when both fields fail, two toasts appear in
        // turn.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(getContext());

            // Display error messages
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLoading() {
        // A new helper is created on each call, so hideLoading dismisses only the most recent one.
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(ownerActivity);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
        }
    }

    @Override
    public void showError(int code) {
        if (listener != null) {
            listener.onError(code);
        }
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(ownerActivity, msg);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consume Enter and Tab key events
        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_TAB)) {
            return true;
        }
        // Other actions fall through to default handling, including IME actions that arrive with a
        // null event.
        return false;
    }

    /**
     * Receives either the created channel or an error code, which can come from onCreateError or
     * showError.
     */
    public interface ChannelCreateListener {
        void onError(int code);

        void onCreated(IChannel channel);
    }
}
