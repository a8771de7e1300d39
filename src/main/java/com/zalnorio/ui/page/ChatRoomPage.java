/*
 * Shows one chat room as an overlay page that slides in from a given rectangle, lists the room's
 * messages and lets the user pin, close or inspect the room. The page acts as the view for
 * ChatRoomPresenter: it calls the presenter to open sessions, load history and send media, and the
 * presenter calls back methods such as showMessages, updateMessages, showChannel and showRoomInfo.
 * showRoom must run before onActive, because it sets the channel and session that onActive uses.
 * messageItems is the one list shared with the RecyclerView adapter, so every update copies new
 * items into it and then dispatches a DiffUtil result. A three-second countdown, driven by delayed
 * handler messages, closes the room when it ends.
 */
package com.zalnorio.ui.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.view.ChatRoomView;
import com.zalnorio.presenter.ChatRoomPresenter;
import com.zalnorio.entity.ChatRoomInfoDialogEntity;
import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.IVoiceMsgItem;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.entity.impl.ImgMsg;
import com.zalnorio.entity.impl.SubMsgItem;
import com.zalnorio.entity.impl.TextMsg;
import com.zalnorio.entity.impl.VideoMsg;
import com.zalnorio.entity.impl.VoiceMsg;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.MsgListener;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.ui.CustomLinearLayoutManager;
import com.zalnorio.ui.EaseInterpolator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.adapter2.EmptyMsgItem;
import com.zalnorio.ui.adapter2.ImageMsgAdapter;
import com.zalnorio.ui.adapter2.LoadMoreAdapter;
import com.zalnorio.ui.adapter2.TextMsgBinder;
import com.zalnorio.ui.adapter2.TimeBinder;
import com.zalnorio.ui.adapter2.VideoMsgBinder;
import com.zalnorio.ui.adapter2.VoiceMsgItemBinder;
import com.zalnorio.ui.anim.ViewAnimations;
import com.zalnorio.ui.dialog.ChatRoomInfoDialog;
import com.zalnorio.ui.widget.SmoothScrollerFactory;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.ui.widget.SnapSmoothScroller;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.FileUtils;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.PreferenceUtils;
import com.zalnorio.utils.TimeFormatter;
import com.zalnorio.utils.image.MatisseMediaItem;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

public class ChatRoomPage extends AbstractChatPage implements
        View.OnClickListener, View.OnLayoutChangeListener, ChatRoomView {

    public static final String TAG = "ChatRoomPage";
    /**
     * Delayed-message code that asks scrollHandler to smooth-scroll to the last item; new requests
     * replace any pending one.
     */
    private static final int MSG_SCROLL_TO_BOTTOM = 10;
    /**
     * Compared with bar units, which are lifeline percent times ten, so a drop of more than 3
     * lifeline points skips the animation.
     */
    public static final int LIFELINE_THRESHOLD = 30;
    /**
     * Ends the countdown; the other countdown messages carry drawable resource ids in what, and
     * Android resource ids never equal this small value.
     */
    private static final int MSG_COUNTDOWN_END = 100;

    private Toast toast;
    /**
     * True from startCountdown until the end message arrives; while true, clicks on the header
     * buttons are ignored.
     */
    private boolean isCountingDown = false;

    private TextMsgBinder<TextMsg> textBinder;
    private VoiceMsgItemBinder<IVoiceMsgItem> voiceBinder;
    private ImageMsgAdapter<ImgMsg> imageAdapter;
    private VideoMsgBinder<VideoMsg> videoBinder;
    private TimeBinder timeBinder;

    private ImageView pinButton;
    private ImageView closeButton;
    private ImageView detailButton;
    private TextView titleView;
    private TextView subTitleView;
    private ConstraintLayout rootLayout;
    private VisibilityCallback visibilityCallback;

    private IChannel channel;
    /**
     * Rectangle the room last slid in from; hideRoom reuses it as the slide-out target when the
     * room is closed.
     */
    private Rect openRect;
    private Animator slideAnimator;
    private ConstraintLayout inputBarLayout;
    private ProgressBar lifelineBar;
    private Animator progressAnimator;
    private ImageView countdownImage;
    /**
     * Owned by multiTypeAdapter as its item list, so it must be changed in place and followed by a
     * notify or diff dispatch, never replaced.
     */
    private ArrayList<MsgItem> messageItems = new ArrayList<>();

    private RecyclerView messageList;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager layoutManager;
    private SnapSmoothScroller smoothScroller;
    private ChatRoomPresenter chatRoomPresenter;
    private ChatInputBar chatInputBar;
    private ChatRoomInfoDialog roomCardDialog;
    private ScrollListener scrollListener;

    private AliceSession session;
    private ProgressAlertHelper progressHelper;

    /**
     * Runs scroll requests on the main thread, which lets updateMessages and showMessages wait 100
     * ms for the diff to land before scrolling.
     */
    private android.os.Handler scrollHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_TO_BOTTOM:
                    smoothScrollToBottom();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Plays the countdown frames posted by startCountdown and closes the room after the last one.
     */
    private Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == MSG_COUNTDOWN_END) {
                    isCountingDown = false;
                    countdownImage.setVisibility(View.GONE);

                    // Puts back the first frame so the next countdown starts from it.
                    countdownImage.setImageResource(R.drawable.countdown3);
                    closeRoom();
                } else {
                    // msg.what is the drawable of the next countdown frame
                    rootLayout.clearAnimation();
                    countdownImage.setImageResource(msg.what);
                    countdownImage.startAnimation(countdownAnimation);
                }
            } catch (RuntimeException e) {
                // If a frame cannot be shown, the room is closed right away instead of leaving the
                // countdown stuck.
                Log.e("Alice", "play count down animation faild, resouce not found!" + msg.what);
                closeRoom();
            }
        }
    };
    /**
     * Rebuilt on each startCountdown and restarted for every frame, so each number fades and
     * scales in again.
     */
    private Animation countdownAnimation;

    public ChatRoomPage(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate() {
        // Wires the header buttons, the list and the input bar; the presenter must be attached
        // before ChatInputBar and the binders get it as their listener.
        closeButton = (ImageView) findView(R.id.iv_close_room);
        closeButton.setOnClickListener(this);
        pinButton = (ImageView) findView(R.id.iv_pin_room);
        pinButton.setOnClickListener(this);
        detailButton = (ImageView) findView(R.id.iv_room_detailed);
        rootLayout = (ConstraintLayout) findView(R.id.container_create_channel_fragment);

        // Hide the root right before its first draw.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed at once so it runs only for the first frame; returning false cancels
                // that draw, so the page never flashes before showRoom slides it in.
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                rootLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Returning true consumes every touch on the root so it never reaches the views beneath
        // the overlay.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume every touch so it does not go through the root
                return true;
            }
        });
        titleView = (TextView) findView(R.id.tv_title);
        subTitleView = (TextView) findView(R.id.tv_sub_title);
        lifelineBar = (ProgressBar) findView(R.id.progress_bar);
        findView(R.id.rl_room_title).setOnClickListener(this);
        messageList = (RecyclerView) findView(R.id.rl_msg_list);

        chatRoomPresenter = new ChatRoomPresenter(getMainActivity());
        chatRoomPresenter.attachView(this);
        inputBarLayout = (ConstraintLayout) findView(R.id.rl_input_bar);
        chatInputBar = new ChatInputBar(inputBarLayout, chatRoomPresenter);

        setupAdapters(chatInputBar);
        countdownImage = (ImageView) findView(R.id.countdown_image);
    }

    /**
     * Builds the list stack: a bottom-anchored layout manager, a 200-unit smooth scroller and one
     * binder per message class, all sharing the given listener.
     */
    private void setupAdapters(MsgListener listener) {
        scrollListener = new ScrollListener();
        smoothScroller = new SmoothScrollerFactory(getMainActivity()).createScroller(200.0F);
        layoutManager = new CustomLinearLayoutManager(getMainActivity(), RecyclerView.VERTICAL, false);
        // Stacking from the end keeps a short chat pinned to the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        multiTypeAdapter = new MultiTypeAdapter(messageItems);
        textBinder = new TextMsgBinder<>(getMainActivity(), listener);
        imageAdapter = new ImageMsgAdapter<>(listener);
        voiceBinder = new VoiceMsgItemBinder<>(getMainActivity(), listener);
        videoBinder = new VideoMsgBinder<>(listener);
        timeBinder = new TimeBinder(getMainActivity());
        // The EmptyMsgItem placeholder, added by updateMessages at index 0, is drawn as the
        // load-more row.
        multiTypeAdapter.register(EmptyMsgItem.class, new LoadMoreAdapter());
        multiTypeAdapter.register(ImgMsg.class, imageAdapter);
        multiTypeAdapter.register(TextMsg.class, textBinder);
        multiTypeAdapter.register(VoiceMsg.class, voiceBinder);
        multiTypeAdapter.register(VideoMsg.class, videoBinder);
        multiTypeAdapter.register(SubMsgItem.class, timeBinder);
        messageList.setAdapter(multiTypeAdapter);
        messageList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // A touch-down on the list closes the soft keyboard; returning the super result
                // still lets the list scroll.
                if (e.getAction() == MotionEvent.ACTION_DOWN &&
                        KeyboardUtils.isSoftInputShown(chatInputBar.getMessageInput())) {
                    KeyboardUtils.hideSoftInput(chatInputBar.getMessageInput());
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        messageList.addOnLayoutChangeListener(this);
    }

    /**
     * Logged-in users get a full session: the input bar is bound, history is loaded and the room
     * is located. Otherwise the presenter only polls the room's messages. Needs channel and
     * session set by showRoom.
     */
    @Override
    public void onActive() {
        if (AccountManager.getInstance().isLoggedIn()) {
            chatInputBar.bindSession(AliceSession.SessionKind.CHANNEL_TYPE, session);
            chatRoomPresenter.onStart();
            chatRoomPresenter.openSession(session);
            chatRoomPresenter.subscribeRoom(channel.getChannelId());
            chatRoomPresenter.loadHistory();
            chatRoomPresenter.locateChannel(channel);
        } else {
            chatRoomPresenter.startMessagePolling(channel.getChannelId());
        }
        MobclickAgent.onPageStart(getMainActivity().getString(R.string.umeng_page_chatroom));
    }

    /**
     * Stops the presenter; room info is refreshed and the voice binder released only while a
     * channel is still set, so after closeRoom clears it only onStop runs.
     */
    @Override
    public void onInactive() {
        chatRoomPresenter.onStop();
        if (channel != null) {
            if (AccountManager.getInstance().isLoggedIn()) {
                chatRoomPresenter.refreshRoomInfo(channel.getChannelId());
                MessageService messageService = ServiceLocator.getService(MessageService.class);
                messageService.setCurrentSession(-1L);
            }
            voiceBinder.release();
            MobclickAgent.onPageEnd(getMainActivity().getString(R.string.umeng_page_chatroom));
        }
    }

    @Override
    public void onDestroy() {
        messageList.removeOnLayoutChangeListener(this);
    }

    @Override
    public boolean isVisible() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isCountingDownNow() {
        return isCountingDown;
    }

    /**
     * Clicks are dropped while the slide animation or the countdown runs, so a second open, close
     * or pin cannot start midway.
     */
    @Override
    public void onClick(View v) {
        if (isAnimating() || isCountingDownNow()) {
            return;
        }
        int viewId = v.getId();
        if (R.id.iv_close_room == viewId) {
            closeRoom();
            AnalyticsEvents.trackEvent(v.getContext(), "close_chatroom");
        } else if (R.id.iv_pin_room == viewId) {
            // Pinning slides the room back into the pin button's rectangle and stores the current
            // title so it can be shown while pinned.
            hideRoom(getMainActivity().getViewRect(pinButton), true);
            PreferenceUtils.putString("chat_room_name", "" + titleView.getText().toString());
            AnalyticsEvents.trackEvent(v.getContext(), "chatroom_hold");
        } else if (R.id.rl_room_title == viewId) {
            showRoomProfile();
            AnalyticsEvents.trackEvent(v.getContext(), "chatroom_roomprofile");
        }
    }

    /**
     * Does the same as the pin button, for callers outside the page, but records no analytics
     * event.
     */
    public void pinRoom() {
        hideRoom(getMainActivity().getViewRect(pinButton), true);
        PreferenceUtils.putString("chat_room_name", "" + titleView.getText().toString());
    }

    /**
     * Opens a fresh info dialog each time, dismissing any old one first, then asks the presenter
     * for the room's past users, which arrive in showHistoryUsers.
     */
    private void showRoomProfile() {
        if (channel != null) {
            if (roomCardDialog != null) {
                roomCardDialog.dismiss();
                roomCardDialog = null;
            }
            roomCardDialog = new ChatRoomInfoDialog(getMainActivity(), channel);
            roomCardDialog.setDeleteListener(new ChatRoomInfoDialog.DeleteListener() {
                @Override
                public void onDelete() {
                    roomCardDialog.dismiss();
                    // Deleting asks for confirmation first; the presenter's delete result comes
                    // back in onChatRoomDeleted, which closes the room.
                    new AlertDialog.Builder(getMainActivity()).
                            setTitle("关闭聊天室？")
                            .setMessage("关闭后聊天室将在地图上消失")
                            .setNegativeButton("不关闭", null)
                            .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (chatRoomPresenter != null) {
                                        chatRoomPresenter
                                                .deleteChatRoom("" + channel.getChannelId());
                                    }
                                }
                            }).show();
                }
            });
            roomCardDialog.show();
            if (chatRoomPresenter == null) {
                Logger.debug("blmm presenter为空");
            } else {
                chatRoomPresenter.loadHistoryUsers("" + channel.getChannelId());
            }
            MobclickAgent.onPageStart(getMainActivity().getString(R.string.umeng_page_chatroom_card));
        }
    }

    /**
     * Ignored if the dialog was dismissed before the users arrived.
     */
    @Override
    public void showHistoryUsers(List<ChatRoomInfoDialogEntity> chatRoomInfoDialogEntities) {
        if (roomCardDialog != null) {
            roomCardDialog.setMembers(chatRoomInfoDialogEntities);
        }
    }

    @Override
    public void onChatRoomDeleted() {
        closeRoom();
    }

    /**
     * Reopens the current channel in non-temporary mode; the channel is not rebound because it is
     * the same one.
     */
    public void showRoom(Rect openRect, boolean night) {
        showRoom(openRect, channel, false, night);
    }

    /**
     * Applies the theme, then rebinds only when the channel differs (checked with isSame), which
     * clears the message list. The slide-in runs only if the room is not already visible; a
     * temporary room also sends its title as a first text message.
     */
    public void showRoom(Rect openRect, IChannel channel, boolean temporary, boolean night) {
        applyTheme(night);
        // Resize mode shrinks the window for the keyboard, which is what onLayoutChange reacts to.
        getMainActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (this.channel == null || !this.channel.isSame(channel)) {
            this.channel = channel;
            session = AliceSession.fromChannel(this.channel);
            bindChannel(channel);
        }

        this.openRect = openRect;
        if (rootLayout.getVisibility() != View.VISIBLE) {
            if (isAnimating()) {
                // Ending a running slide first leaves it at its final state so the new slide
                // starts from a settled view.
                slideAnimator.end();
            }
            slideAnimator = ViewAnimations.slideIn(rootLayout, this.openRect);
            slideAnimator.start();
            if (visibilityCallback != null) {
                visibilityCallback.onRoomShown();
                Logger.debug("showc" + "chatroom");
            }
            if (temporary) {
                chatRoomPresenter.sendText(AliceSession.SessionKind.CHANNEL_TYPE, session, channel.getTitle());
            }
            chatInputBar.showKeyboardDelayed();
        }
    }

    /**
     * Switches the text and time binders and the header colours and icons between the night and
     * day sets.
     */
    private void applyTheme(boolean night) {
        textBinder.setNightMode(night);
        timeBinder.setNightMode(night);

        if (night) {
            rootLayout.setBackgroundResource(R.drawable.alice_chat_room_bg_night);
            chatInputBar.setRootBackground(R.color.white);
            titleView.setTextColor(Color.WHITE);
            subTitleView.setTextColor(getMainActivity().getResources().getColor(R.color.md_grey));
            pinButton.setImageResource(R.drawable.icon_room_pin_white);
            closeButton.setImageResource(R.drawable.icon_room_close_white);
            detailButton.setImageResource(R.drawable.icon_room_detailed_white);
        } else {
            rootLayout.setBackgroundResource(R.drawable.alice_chat_room_bg_day);
            chatInputBar.setRootBackground(R.color.white);
            titleView.setTextColor(Color.BLACK);
            subTitleView.setTextColor(getMainActivity().getResources().getColor(R.color.sub_title_color));
            pinButton.setImageResource(R.drawable.icon_room_pin);
            closeButton.setImageResource(R.drawable.icon_room_close);
            detailButton.setImageResource(R.drawable.icon_room_detailed);
        }
    }

    /**
     * Resets the page for a new channel: input state, title, a 0 to 1000 lifeline bar set without
     * animation, and an empty message list.
     */
    private void bindChannel(IChannel channel) {
        updateInputState();
        updateTitle(channel);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // The bar's range is ten times the lifeline percent, giving finer steps when the value is
        // animated; 100 percent becomes 1000.
        lifelineBar.setMax(toBarProgress(100));
        lifelineBar.setProgress(toBarProgress(channel.getLifelineProgress()));
        messageItems.clear();
        multiTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Subtitle shows the online user count and the formatted total time through the room_sub_title
     * string.
     */
    private void updateTitle(IChannel channel) {
        if (channel != null && !TextUtils.equals(titleView.getText().toString().trim(), channel.getTitle())) {
            titleView.setText(channel.getTitle());
        }
        PreferenceUtils.putString("chat_room_name", "" + titleView.getText().toString());
        channel.getTotalTime();
        String timeText = TimeFormatter.formatDuration(channel.getTotalTime());
        subTitleView.setText(getMainActivity().getString(R.string.room_sub_title, channel.getOnlineUserCount(), timeText));
    }

    private void updateInputState() {
        chatInputBar.setInputDisabled(!AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Dismisses the info dialog and keyboard in every case; the page is only deactivated and slid
     * out while it is not already gone. With a null rectangle no slide-out runs and the hidden
     * callback is not fired.
     */
    private void hideRoom(Rect openRect, boolean pin) {
        if (roomCardDialog != null) {
            roomCardDialog.dismiss();
            roomCardDialog = null;
            MobclickAgent.onPageEnd(getMainActivity().getString(R.string.umeng_page_chatroom_card));
        }
        chatInputBar.hideKeyboard();
        if (rootLayout.getVisibility() != View.GONE) {
            // Pinning stops the presenter here, since no later call does it; closeRoom passes
            // false and calls leaveRoom instead.
            if (pin) {
                onInactive();
            }
            if (openRect != null) {
                if (isAnimating()) {
                    slideAnimator.end();
                }
                slideAnimator = ViewAnimations.slideOut(rootLayout, openRect);
                slideAnimator.start();
                if (visibilityCallback != null) {
                    visibilityCallback.onRoomHidden();
                }
            }
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    }

    /**
     * Leaves the room on the presenter, slides back to the rectangle it opened from, then forgets
     * the channel so the next showRoom rebinds.
     */
    public void closeRoom() {
        chatRoomPresenter.leaveRoom();
        hideRoom(openRect, false);
        channel = null;
        if (visibilityCallback != null) {
            visibilityCallback.onRoomClosed();
        }
    }

    @Override
    public void updateMessages(List<MsgItem> items, boolean showLoadMore) {
        if (showLoadMore) {
            items.add(0, EmptyMsgItem.getInstance());
        }
        int size = messageItems.size();
        if (items.size() <= size) {
            return;
        }
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new AliceMsg.DiffCallBack(messageItems, items), false);

        messageItems.clear();
        messageItems.addAll(items);
        // --size gives the old last index; with 20 old items, if item 19 or later was visible the
        // user was at the bottom, so the list follows the new messages.
        if (layoutManager.findLastVisibleItemPosition() >= --size) {
            // scroll when I am at the bottom
            scrollHandler.removeMessages(MSG_SCROLL_TO_BOTTOM);
            scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, 100);
        }
        // Dispatching after the list swap makes the adapter see the new items at the positions the
        // diff reports.
        diffResult.dispatchUpdatesTo(multiTypeAdapter);
        // The scroll listener that loads older history is attached only while the placeholder row
        // is present.
        if (showLoadMore) {
            messageList.addOnScrollListener(scrollListener);
        } else {
            messageList.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Replaces the list with any items, even fewer, and always scrolls to the bottom 100 ms later.
     */
    @Override
    public void showMessages(List<MsgItem> items) {
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new AliceMsg.DiffCallBack(messageItems, items), false);
        messageItems.clear();
        messageItems.addAll(items);
        diffResult.dispatchUpdatesTo(multiTypeAdapter);
        scrollHandler.removeMessages(MSG_SCROLL_TO_BOTTOM);
        scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL_TO_BOTTOM, 100);
    }

    /**
     * Both history callbacks re-arm the scroll listener so another scroll to the top can load
     * again.
     */
    @Override
    public void onNoMoreHistory() {
        scrollListener.reset();
    }

    @Override
    public void onCursorLoaded() {
        scrollListener.reset();
    }

    @Override
    public void handleSessionExpired() {

    }

    @Override
    public void onKickedOut() {

    }

    @Override
    public void addMessage(MsgItem item) {

    }

    @Override
    public void onImagePicked(Uri uri, int id) {
    }

    /**
     * Targets the last index; with 12 items the scroller goes to position 11.
     */
    private void smoothScrollToBottom() {
        if (messageItems.size() > 0) {
            int size = messageItems.size() - 1;
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            Logger.debug("smoothScrollToBottom, mMessageItems size = " + messageItems.size() + "; lastVisible = " + lastVisible);
            smoothScroller.setTargetPosition(size);
            messageList.getLayoutManager().startSmoothScroll(smoothScroller);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 802 reads the selection from MediaPickerActivity and sends all items; 803
        // reads a Matisse result and sends only the first Uri as one item.
        if (802 == requestCode && resultCode == Activity.RESULT_OK) {
            ArrayList<MediaItem> mImages =
                    MediaPickerActivity.getMediaItemSelected(data);
            if (mImages != null) {
                chatRoomPresenter.sendMediaItems(AliceSession.SessionKind.CHANNEL_TYPE, session, getMainActivity(), mImages);
            }
        } else if (803 == requestCode && resultCode == Activity.RESULT_OK) {
            List<Uri> mImages = Matisse.obtainResult(data);
            ArrayList<MatisseMediaItem> mediaItems = new ArrayList<>();
            mediaItems.add(new MatisseMediaItem(1,
                    FileUtils.getPathFromUri(getMainActivity(), mImages.get(0))));
            chatRoomPresenter.sendMatisseItems(AliceSession.SessionKind.CHANNEL_TYPE, session, getMainActivity(), mediaItems);
        }
    }

    /**
     * Compresses each picked image into the image cache directory, skipping files under 100 KB as
     * Luban's ignoreBy sets, and sends every resulting file as its own one-item list.
     */
    private void uploadImages(List<Uri> mImages) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < mImages.size(); i++) {
            paths.add(FileUtils.getPathFromUri(getMainActivity(), mImages.get(i)));
        }

        Luban.with(getMainActivity()).load(paths).ignoreBy(100).setTargetDir(FileUtils.getImageCacheDir()).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                Logger.debug("启动压缩");
            }

            @Override
            public void onSuccess(File file) {
                Log.d("blm", "压缩后路径: " + file.getPath());
                ArrayList<MatisseMediaItem> mediaItems = new ArrayList<>();
                mediaItems.add(new MatisseMediaItem(1,
                        file.getPath()));
                chatRoomPresenter.sendMatisseItems(AliceSession.SessionKind.CHANNEL_TYPE, session,
                        getMainActivity(), mediaItems);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }).launch();
    }

    @Override
    public void onResume() {
    }

    private void loadMoreHistory() {
        chatRoomPresenter.loadCursor();
    }

    /**
     * Updates the title and moves the lifeline bar toward the new value, cancelling any running
     * bar animation first.
     */
    @Override
    public void showChannel(IChannel channel) {
        this.channel = channel;
        updateTitle(channel);
        int from = lifelineBar.getProgress();
        int to = toBarProgress(channel.getLifelineProgress());
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        // Set progress instantly when it drops by more than the threshold, animate otherwise.
        if (from - to > LIFELINE_THRESHOLD) {
            lifelineBar.setProgress(toBarProgress(channel.getLifelineProgress()));
        } else {
            progressAnimator = ObjectAnimator.ofInt(lifelineBar, "progress", from, to).setDuration(5000);
            progressAnimator.start();
        }
    }

    /**
     * Converts lifeline percent to bar units, for example 45 to 450.
     */
    private int toBarProgress(int lifelineProgress) {
        return lifelineProgress * 10;
    }

    /**
     * If room info arrives while the page is hidden, a mapped toast is shown and the room closed;
     * when visible, the countdown starts and closes the room when it ends.
     */
    @Override
    public void showRoomInfo(ChatRoomInfo chatRoomInfo) {
        if (!isVisible()) {
            if (toast != null) {
                toast.cancel();
            }
            toast = AMapErrorHandler.getMappedToast(getMainActivity(), 602);
            if (toast != null) {
                toast.show();
            }
            closeRoom();
            return;
        }
        startCountdown();
    }

    /**
     * Shows the first frame now and posts the next two frames at 1 and 2 seconds, then the end
     * message at 3 seconds.
     */
    private void startCountdown() {
        isCountingDown = true;
        countdownAnimation = buildCountdownAnimation();
        countdownImage.setVisibility(View.VISIBLE);
        countdownImage.startAnimation(countdownAnimation);
        countdownHandler.sendEmptyMessageDelayed(R.drawable.countdown2, 1000);
        countdownHandler.sendEmptyMessageDelayed(R.drawable.countdown1, 2000);
        countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN_END, 3000);
    }

    /**
     * Clearing the channel forces showRoom to rebind to the new info. Hours 07 to 18 by the device
     * clock pick the day theme, so 18:59 is day and 19:00 is night.
     */
    @Override
    public void updateRoomInfo(ChatRoomInfo chatRoomInfo) {
        channel = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        long now = System.currentTimeMillis();
        int nowTime = Integer.parseInt(simpleDateFormat.format(new Date(now)));
        if (nowTime <= 18 && nowTime >= 7) {
            showRoom(openRect, chatRoomInfo, false, false);
        } else {
            showRoom(openRect, chatRoomInfo, false, true);
        }
    }

    public void setVisibilityCallback(VisibilityCallback visibilityCallback) {
        this.visibilityCallback = visibilityCallback;
    }

    /**
     * Requests fresh room info and resets the page at once; bindChannel clears the shown messages.
     */
    public void refreshRoom() {
        chatRoomPresenter.loadRoomInfo(channel);
        bindChannel(channel);
    }

    @Override
    public void showError(final int error) {
        UiConfig.showError(getMainActivity(), error);
    }

    @Override
    public void showToast(String toastTx) {
        if (toast != null) {
            toast.cancel();
        }
        toast = AMapErrorHandler.makeToast(getMainActivity(), toastTx);
        toast.show();
    }

    /**
     * Creates a new helper on every call; hideLoading dismisses only the latest one.
     */
    @Override
    public void showLoading() {
        progressHelper = new ProgressAlertHelper();
        progressHelper.showProgress(getMainActivity());
    }

    @Override
    public void hideLoading() {
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
    }

    /**
     * Notified as the room slides in, slides out and closes, so the host can update its own views.
     */
    public interface VisibilityCallback {
        void onRoomShown();

        void onRoomHidden();

        void onRoomClosed();
    }

    /**
     * True only while the slide animator created by showRoom or hideRoom is running.
     */
    public boolean isAnimating() {
        return slideAnimator != null && slideAnimator.isRunning();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // When the list's bottom moves up, for example as the keyboard opens in resize mode, the
        // last item is brought back into view after 100 ms.
        if (bottom < oldBottom) {
            messageList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageList.scrollToPosition(
                            messageList.getAdapter().getItemCount() - 1);
                }
            }, 100);
        }
    }

    /**
     * Triggers one history load each time scrolling stops with the first row visible;
     * loadTriggered blocks repeats until reset is called by a history callback.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {

        private boolean loadTriggered;
        private int firstVisiblePos;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!loadTriggered) {
                    firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                    // The child count check skips empty layouts, where the first visible position
                    // cannot mark the top of real content.
                    if (layoutManager.getChildCount() > 0 && firstVisiblePos == 0) {
                        loadTriggered = true;
                        loadMoreHistory();
                    }
                }
            }
        }

        void reset() {
            loadTriggered = false;
        }
    }

    /**
     * Builds one countdown frame: fade in over 200 ms while scaling from 0.5 to 1.2 over 1 s, then
     * from 1 s scale to 1.5 and fade out over 300 ms. Passing false keeps each child's own
     * interpolator.
     */
    public AnimationSet buildCountdownAnimation() {
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setStartOffset(0);
        alphaAnimation.setDuration(200);
        set.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.5f, 1.2f, 0.5f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(0);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new EaseInterpolator());
        set.addAnimation(scaleAnimation);

        scaleAnimation = new ScaleAnimation(
                1.2f, 1.5f, 1.2f, 1.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setStartOffset(1000);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(scaleAnimation);

        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setStartOffset(1000);
        alphaAnimation.setDuration(300);
        set.addAnimation(alphaAnimation);

        return set;
    }
}
