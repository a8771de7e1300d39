/*
 * Runs the chat screen's bottom input bar: a text field with an emoji popup, a hold-to-talk
 * recorder button, and a more/send button that either opens a bottom menu of camera and gallery
 * actions or sends the typed text. The constructor wires every listener, and bindSession must then
 * supply the chat type and session that every presenter call carries. Text goes to the presenter
 * through sendText, finished recordings through sendVoice, and resend requests arriving through
 * MsgListener through resendMessage. One shared FocusInputTask is posted to focus the field and
 * show the keyboard, and every action that takes the screen away cancels it first. A static helper
 * scrolls a view so a given bottom view stays above the soft keyboard.
 */
package com.zalnorio.ui.page;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.presenter.ChatPresenter;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.CacheDirectories;
import com.zalnorio.service.MsgListener;
import com.zalnorio.ui.activity.CameraActivity;
import com.zalnorio.ui.adapter.BottomActionAdapter;
import com.zalnorio.ui.anim.ActionItem;
import com.zalnorio.ui.widget.RecorderButton;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.StringUtils;
import com.zalnorio.utils.audio.AudioRecorderManager;
import com.zalnorio.utils.audio.RecorderCallback;
import com.zalnorio.utils.image.ImageLoader;
import com.orhanobut.dialogplus.DialogPlus;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.ArrayList;

public class ChatInputBar implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener, MsgListener, RecorderButton.StateListener {
    private static final String EMOJI_TAG = "emoji";
    private final Activity activity;
    private final ChatPresenter chatListener;
    /**
     * Null when the layout has no tv_need_login view; in that case the constructor registers no
     * click listener on it.
     */
    private final TextView needLoginView;
    private final ViewGroup rootView;
    private final View inputLayout;
    private final ImageView keyboardToggleButton;
    private final ImageView moreButton;
    private final ImageView emojiButton;
    private final EmojiEditText messageInput;
    private final RecorderButton recorderButton;
    private final BottomActionAdapter menuAdapter;
    private final File cacheDir;
    /**
     * Built once in the constructor over rootView and bound to messageInput; the emoji button
     * toggles it.
     */
    EmojiPopup emojiPopup;
    private AliceSession session;
    private int chatType;
    private DialogPlus menuDialog;
    /**
     * True while the recorder button replaces the text field; the keyboard toggle flips it after
     * swapping views, and the emoji button forces it back to false.
     */
    private boolean voiceMode = false;
    private ArrayList<ActionItem> menuItems = new ArrayList<>();
    /**
     * A single instance, so removeCallbacks cancels exactly the runnable that showTextInput or
     * showKeyboardDelayed posted.
     */
    private FocusInputTask focusTask;
    /**
     * Closes the menu, cancels any pending focus and hides the keyboard before asking for storage
     * read permission. Only a granted result opens the Matisse picker, limited to one item of a
     * single media type, with the result returned to the activity under request code 803; a denial
     * shows a toast instead.
     */
    private View.OnClickListener pickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != menuDialog) {
                menuDialog.dismiss();
            }

            messageInput.removeCallbacks(focusTask);
            if (KeyboardUtils.isKeyboardShown(messageInput)) {
                KeyboardUtils.hideKeyboard(messageInput);
            }

            // READ_EXTERNAL_STORAGE exists from Jelly Bean on, and the permission request and
            // picker run only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                new com.tbruyelle.rxpermissions2.RxPermissions(activity)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                Matisse.from(activity)
                                        .choose(MimeType.ofAll())
                                        .showSingleMediaType(true)
                                        .maxSelectable(1)
                                        .imageEngine(new ImageLoader())
                                        .forResult(803);
                            } else {
                                AMapErrorHandler.makeToast(activity, "没有存储权限").show();
                            }
                        });
            }
        }
    };
    /**
     * Does the same teardown as the gallery action, then starts CameraActivity for result under
     * request code 802, with the new screen sliding in from below while this one fades out.
     */
    private View.OnClickListener cameraListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != menuDialog) {
                menuDialog.dismiss();
            }
            messageInput.removeCallbacks(focusTask);
            if (KeyboardUtils.isKeyboardShown(messageInput)) {
                KeyboardUtils.hideKeyboard(messageInput);
            }
            Intent intent = new Intent(activity, CameraActivity.class);
            activity.startActivityForResult(intent, 802);
            activity.overridePendingTransition(R.anim.anim_from_down_in,
                    R.anim.fade_out);
        }
    };

    public ChatInputBar(View view, ChatPresenter chatListener) {
        // The cast requires the view to have been inflated with an Activity context; any other
        // context throws ClassCastException here.
        this.activity = (Activity) view.getContext();
        this.chatListener = chatListener;

        needLoginView = view.findViewById(R.id.tv_need_login);
        if (null != needLoginView) {
            needLoginView.setOnClickListener(this);
        }

        // The passed view must itself be a ViewGroup; it hosts the emoji popup, the recording
        // overlay and the background set by setRootBackground.
        rootView = (ViewGroup) view;

        inputLayout = view.findViewById(R.id.fl_input_layout);
        keyboardToggleButton = view.findViewById(R.id.iv_switch_keyboard);
        moreButton = view.findViewById(R.id.iv_more_action);
        emojiButton = view.findViewById(R.id.iv_emoji);
        messageInput = view.findViewById(R.id.editTextMessage);

        keyboardToggleButton.setOnClickListener(this);
        // A text class with the multi-line flag, so the field can wrap over several lines.
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        messageInput.setOnFocusChangeListener(this);
        messageInput.addTextChangedListener(this);
        messageInput.setOnEditorActionListener(this);
        moreButton.setOnClickListener(this);
        messageInput.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        recorderButton = view.findViewById(R.id.tv_tap_to_speech);

        initEmojiPopup();

        // The order of insertion is the order shown in the bottom menu, video first and then
        // image.
        menuItems.add(new ActionItem(R.string.pick_video, cameraListener));
        menuItems.add(new ActionItem(R.string.pick_image, pickImageListener));
        menuAdapter = new BottomActionAdapter();
        menuAdapter.setActions(menuItems);

        // Creates the voice cache directory when it is missing, then points the shared
        // AudioRecorderManager instance at it so recordings are written there.
        cacheDir = new File(CacheDirectories.getVoicePath());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        AudioRecorderManager.getInstance(activity).setAudioDir(cacheDir.getAbsolutePath());

        focusTask = new FocusInputTask();
    }

    /**
     * Must run before any send, because chatType and session are passed unchanged to every
     * presenter call. Each call also installs a new recorder callback on the shared manager
     * instance.
     */
    public void bindSession(int chatType, AliceSession session) {
        this.chatType = chatType;
        this.session = session;

        initRecorder();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initRecorder() {
        recorderButton.setRecorderButtonListener(this);

        // Each callback instance keeps its own overlay state; onDismiss clears popupWindow and
        // stateText so that later text updates are skipped.
        AudioRecorderManager.getInstance(activity).setRecorderCallback(new RecorderCallback() {
            private PopupWindow popupWindow;
            private ImageView stateImage;
            private TextView stateText;
            private AnimationDrawable animationDrawable;

            @Override
            public void onStart() {
                View contentView;
                // A new overlay is inflated on every start, so no view state carries over from the
                // previous recording.
                contentView = View.inflate(activity, R.layout.popup_audio_wi_vo, null);
                stateImage = contentView.findViewById(R.id.rc_audio_state_image);
                stateText = contentView.findViewById(R.id.rc_audio_state_text);
                // The recording overlay covers the whole window.
                popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // With touch disabled, touches pass to the window below, so the held recorder
                // button keeps getting its move and release events while the overlay is shown.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setTouchable(false);

                // Showing the overlay is posted to rootView's message queue instead of being done
                // inside the callback itself.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    }
                });

                // The state image in this layout must hold an AnimationDrawable; onStartAnimation
                // and onComplete both use this reference.
                animationDrawable = (AnimationDrawable) stateImage.getDrawable();
            }

            @Override
            public void onTick(int millis) {

            }

            @Override
            public void onVolumeChanged(int volume) {
                // The volume value is not used; while the overlay exists, the text stays on the
                // same press prompt that onRecording shows.
                if (null != popupWindow) {
                    stateText.setText(R.string.voice_press_prompt);
                }
            }

            @Override
            public void onRecording() {
                if (null != popupWindow) {
                    stateText.setText(R.string.voice_press_prompt);
                }
            }

            @Override
            public void onTooShort() {
                if (null != popupWindow) {
                    stateText.setText(R.string.voice_short);
                }
            }

            @Override
            public void onWillCancel() {
                if (null != popupWindow) {
                    stateText.setText(R.string.voice_cancel);
                }
            }

            @Override
            public void onDismiss() {
                if (null != popupWindow) {
                    popupWindow.dismiss();
                    popupWindow = null;
                    stateText = null;
                }
            }

            @Override
            public void onStartAnimation() {
                animationDrawable.start();
            }

            @Override
            public void onComplete(Uri path, int millis) {
                animationDrawable.stop();
                if (new File(path.getPath()).exists()) {
                    chatListener.sendVoice(chatType, session, path.getPath(), millis);
                }
                // DEFAULT_TYPE counts as a one-to-one chat; every other chat type is logged as a
                // chat room.
                if (chatType == AliceSession.SessionKind.DEFAULT_TYPE) {
                    AnalyticsEvents.trackEvent(activity, "1V1chat_voicesend");
                } else {
                    AnalyticsEvents.trackEvent(activity, "chatroom_voicesend");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_need_login == id) {
            // Opens the account screen for result under request code 801.
            ActivityNavigator.openAccountForResult(activity, 801);
        } else if (R.id.iv_switch_keyboard == id) {
            // The view swap is chosen from the current mode, and the flag flips only afterwards;
            // for example, in text mode this shows the recorder and voiceMode becomes true.
            if (voiceMode) {
                showTextInput();
            } else {
                showVoiceInput();
            }
            voiceMode = !voiceMode;
        } else if (R.id.iv_more_action == id) {
            // The more button doubles as send. Whitespace-only input opens the menu; any other
            // input is sent raw, so "  hi " goes out as "  hi " with its spaces.
            if (isInputEmpty()) {
                showMenu();
            } else {
                chatListener.sendText(chatType, session, messageInput.getText().toString());
                clearInput();
                if (chatType == AliceSession.SessionKind.DEFAULT_TYPE) {
                    AnalyticsEvents.trackEvent(activity, "1V1chat_send");
                } else {
                    AnalyticsEvents.trackEvent(activity, "chatroom_send");
                }
            }
        } else if (R.id.iv_emoji == id) {
            // Forces text mode first. The icon is picked from the popup state before toggling: a
            // showing popup is about to close, so the emoji icon returns, while a hidden popup is
            // about to open, so the keyboard icon appears.
            showTextInput();
            voiceMode = false;
            if (emojiPopup.isShowing()) {
                emojiButton.setImageResource(R.drawable.input_btn_emoji_selector);
            } else {
                emojiButton.setImageResource(R.drawable.input_btn_keyboard_selector);
            }
            emojiPopup.toggle();
        }
    }

    /**
     * Builds a new DialogPlus over the shared adapter each time; menuDialog keeps the latest one
     * so that the menu item listeners can dismiss it.
     */
    private void showMenu() {
        if (KeyboardUtils.isKeyboardShown(messageInput)) {
            KeyboardUtils.hideKeyboard(messageInput);
        }
        menuDialog = DialogPlus.newDialog(activity)
                .setAdapter(menuAdapter)
                .create();
        menuDialog.show();
    }

    private boolean isInputEmpty() {
        // Whitespace-only text counts as empty, using the same test as updateSendIcon so the
        // button's icon and its action agree.
        return TextUtils.isEmpty(StringUtils.removeWhitespace(messageInput.getText().toString()));
    }

    private void clearInput() {
        // setText fires afterTextChanged, which already resets the icon; the explicit reset sets
        // the more icon again.
        messageInput.setText("");
        moreButton.setImageResource(R.drawable.input_btn_more_selector);
    }

    private void showTextInput() {
        // The focus task is posted and so runs after this method returns, by which point the field
        // has already been made visible.
        messageInput.post(focusTask);
        messageInput.setVisibility(View.VISIBLE);
        recorderButton.setVisibility(View.GONE);
        keyboardToggleButton.setImageResource(R.drawable.input_btn_voice_selector);
    }

    private void showVoiceInput() {
        // Cancels any pending focus first, so a posted task cannot bring the keyboard back up over
        // the recorder.
        messageInput.removeCallbacks(focusTask);
        if (KeyboardUtils.isKeyboardShown(messageInput)) {
            KeyboardUtils.hideKeyboard(messageInput);
        }
        messageInput.setVisibility(View.GONE);
        recorderButton.setVisibility(View.VISIBLE);
        keyboardToggleButton.setImageResource(R.drawable.input_btn_keyboard_selector);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, including the clear done by clearInput, so the button icon follows
        // the current text.
        updateSendIcon();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Re-checks the icon whenever the field gains or loses focus.
        updateSendIcon();
    }

    /**
     * Shows the send icon only when non-whitespace text is present; for example, "a" gives the
     * send icon, while "   " gives the more icon.
     */
    private void updateSendIcon() {
        String input = messageInput.getText().toString();
        if (!TextUtils.isEmpty(StringUtils.removeWhitespace(input))) {
            moreButton.setImageResource(R.drawable.input_btn_send);
        } else {
            moreButton.setImageResource(R.drawable.input_btn_more_selector);
        }
    }

    /**
     * Disabling hides the input layout, shows the login prompt and dims the three buttons to 30%
     * opacity; enabling reverses all of it. Both branches use needLoginView directly, so the
     * layout must contain tv_need_login when this is called.
     */
    void setInputDisabled(boolean disable) {
        if (disable) {
            moreButton.setEnabled(false);
            moreButton.setAlpha(0.3f);

            emojiButton.setEnabled(false);
            emojiButton.setAlpha(0.3f);

            keyboardToggleButton.setEnabled(false);
            keyboardToggleButton.setAlpha(0.3f);

            needLoginView.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else {
            needLoginView.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);

            moreButton.setEnabled(true);
            moreButton.setAlpha(1.0f);

            emojiButton.setEnabled(true);
            emojiButton.setAlpha(1.0f);

            keyboardToggleButton.setEnabled(true);
            keyboardToggleButton.setAlpha(1.0f);
        }
    }

    public void showKeyboardDelayed() {
        // Waits 500 ms before focusing. Because it reuses focusTask, hideKeyboard, voice mode or a
        // menu action can still cancel it.
        messageInput.postDelayed(focusTask, 500);
    }

    @Override
    public void onStateChanged(int state) {
        // Each state maps to one recorder call, and unknown codes are ignored. For STATE_END the
        // recording is stopped before the recorder is released.
        switch (state) {
            case RecorderButton.STATE_START:
                AudioRecorderManager.getInstance(activity).startRecording();
                break;
            case RecorderButton.STATE_CANCEL_PENDING:
                AudioRecorderManager.getInstance(activity).cancelRecording();
                break;
            case RecorderButton.STATE_END:
                AudioRecorderManager.getInstance(activity).stopRecording();
                AudioRecorderManager.getInstance(activity).releaseRecorder();
                break;
            case RecorderButton.STATE_RECORDING:
                AudioRecorderManager.getInstance(activity).prepareRecording();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // the soft keyboard's send action comes without a key event
            switch (event == null ? KeyEvent.ACTION_DOWN : event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // Whitespace-only text is not sent, but the event is still consumed by
                    // returning true; only the down action sends, so a hardware Enter's up action
                    // falls through and returns false.
                    if (!"".equals((messageInput.getText().toString().trim()))) {
                        chatListener.sendText(chatType, session, messageInput.getText().toString());
                        clearInput();
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    public View getMessageInput() {
        return messageInput;
    }

    @Override
    public void onResend(MsgItem msgItem) {
        // Forwards the item with the chat type and session from the latest bindSession call.
        chatListener.resendMessage(chatType, session, msgItem);
    }

    public void hideKeyboard() {
        // Cancels any pending focus before hiding, otherwise a queued task could reopen the
        // keyboard straight away.
        messageInput.removeCallbacks(focusTask);
        KeyboardUtils.hideKeyboard(messageInput);
    }

    public void setRootBackground(@DrawableRes int resId) {
        if (null != rootView) {
            rootView.setBackgroundResource(resId);
        }
    }

    private void initEmojiPopup() {
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(messageInput);
    }

    public void setRootVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts only while the keyboard is hidden; it moves the cursor to the end of the text before
     * showing the keyboard.
     */
    private class FocusInputTask implements Runnable {

        @Override
        public void run() {
            if (!KeyboardUtils.isKeyboardShown(messageInput)) {
                messageInput.requestFocus();
                messageInput.setSelection(messageInput.getText().length());
                KeyboardUtils.showKeyboard(messageInput);
            }
        }
    }

    /**
     * Static and independent of any bar instance. On every layout pass it measures how much of the
     * root view lies below the visible frame. For example, with a root height of 1920 and a
     * visible bottom of 1100, 820 pixels are hidden; a bottom view at y 1000 with height 150 ends
     * at 1150, so the scroll view scrolls to 1150 - 1100 = 50.
     */
    public static void bindKeyboardScroll(final View scrollView, final View bottomView) {
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            //当键盘弹出隐藏的时候会 调用此方法。
            @Override
            public void onGlobalLayout() {
                //获取scrollview在窗体的可视区域
                Rect rect = new Rect();
                scrollView.getWindowVisibleDisplayFrame(rect);
                //获取scrollview在窗体的不可视区域高度
                int scrollviewHeight = scrollView.getRootView().getHeight() - rect.bottom;
                //判断scrollview在窗体的不可视区域高度,高度大于100，说明键盘弹出
                if (scrollviewHeight > 100) {
                    Log.v("KeyboardLayout", "不可视区域高度大于100，则键盘显示");
                    int[] positionView = new int[2];
                    //获取bottomView在窗体的坐标，并复制给positionView数组
                    bottomView.getLocationInWindow(positionView);
                    //计算bottomVie在可滚动的ScrollView的高度
                    int bottomViewHeight = positionView[1] + bottomView.getHeight();
                    //计算需要滚动的高度 = bottomVie在可滚动的高度  - scrollview在窗体的可视区域
                    int scrollHeight = bottomViewHeight - rect.bottom;
                    scrollView.scrollTo(0, scrollHeight);
                } else {
                    Log.v("KeyboardLayout", "不可视区域高度小于100，则键盘隐藏");
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }
}
