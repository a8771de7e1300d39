/*
 * Shows a chat with one session and keeps its message list in step with a ChatPresenter, which
 * sends and loads history and calls back into the ChatView methods here. onCreate finds the
 * session from the intent and sets up the list and input bar, and onStart opens that session and
 * loads history. updateMessages replaces the list through a DiffUtil pass. A scroll listener asks
 * for older pages while more history exists. Background threads look up the peer's profile and
 * pass results to MsgHandler, which changes views on the thread that created it.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.entity.IVoiceMsgItem;
import com.zalnorio.entity.MsgItem;
import com.zalnorio.entity.impl.ImgMsg;
import com.zalnorio.entity.impl.SubMsgItem;
import com.zalnorio.entity.impl.TextMsg;
import com.zalnorio.entity.impl.VideoMsg;
import com.zalnorio.entity.impl.VoiceMsg;
import com.zalnorio.data.RequestDispatcher;
import com.zalnorio.presenter.ChatPresenter;
import com.zalnorio.mvp.view.ChatView;
import com.zalnorio.repo.Repos;
import com.zalnorio.repo.dao.AliceSessionDao;
import com.zalnorio.repo.entity.AliceSession;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.MsgListener;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.AliceMsg;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.service.response.UserInfoWrap;
import com.zalnorio.ui.CustomLinearLayoutManager;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.adapter2.EmptyMsgItem;
import com.zalnorio.ui.adapter2.ImageMsgAdapter;
import com.zalnorio.ui.adapter2.LoadMoreAdapter;
import com.zalnorio.ui.adapter2.TextMsgBinder;
import com.zalnorio.ui.adapter2.TimeBinder;
import com.zalnorio.ui.adapter2.VideoMsgBinder;
import com.zalnorio.ui.adapter2.VoiceMsgItemBinder;
import com.zalnorio.ui.page.ChatInputBar;
import com.zalnorio.ui.widget.SmoothScrollerFactory;
import com.zalnorio.ui.widget.SnapSmoothScroller;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.FileUtils;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.image.MatisseMediaItem;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * 和Alice会话聊天界面
 */
public class ChatActivity extends BaseTitleActivity
        implements View.OnLayoutChangeListener, RequestDispatcher.ReadyListener, ChatView {
    /**
     * Log tag, also used by the scroll listener's debug output.
     */
    private static final String TAG = "ChatActivity";
    /**
     * 待打开的AliceSession
     */
    public static final String EXTRA_SESSION = "alice_session";

    private MultiTypeAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backs the adapter. Each change here is followed by a notify call or a diff dispatch on
     * adapter, so the rows stay in step with the list.
     */
    private ArrayList<MsgItem> messages = new ArrayList<>();
    private AliceSession session;
    private ChatPresenter<ChatView> presenter;
    private RecyclerView recyclerView;
    private ChatInputBar inputBar;
    private SnapSmoothScroller scrollHelper;
    private ScrollListener scrollListener;
    private MsgHandler handler;

    /**
     * Nickname and avatar the session held when opened. syncNickname compares the fetched profile
     * against them, and MsgHandler moves originalNick forward after a rename.
     */
    private String originalNick;
    private String originalAvatar;
    private VoiceMsgItemBinder<IVoiceMsgItem> voiceBinder;
    /**
     * Stays null until a profile lookup succeeds with a nickname. syncNickname does nothing once
     * it is set, so the lookup runs at most until then.
     */
    private String newNick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        // With no intent there is nothing to open. onDestroy copes with the presenter never being
        // created.
        if (intent == null) {
            this.finish();
            return;
        }
        // The parcelable extra comes first; otherwise YunxinManager tries to rebuild the session
        // from the same intent. If both give null the activity closes.
        AliceSession session = intent.getParcelableExtra(EXTRA_SESSION);
        if (session == null) {
            session = YunxinManager.getInstance().getSessionFromIntent(intent);
            if (session == null) {
                finish();
                return;
            }
        }
        this.session = session;
        titleView.setText(session.name);
        originalNick = session.name;
        originalAvatar = session.avatar;

        // Created on the main thread, so its handleMessage runs there even when background threads
        // send to it.
        handler = new MsgHandler();
        recyclerView = (RecyclerView) findViewById(R.id.rl_msg_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        presenter = new ChatPresenter<>();
        presenter.attachView(this);
        inputBar = new ChatInputBar(findViewById(R.id.rl_input_bar),
                presenter);
        inputBar.bindSession(AliceSession.SessionKind.DEFAULT_TYPE, session);
        // Every binder gets the input bar as its MsgListener, so message actions in rows go
        // through it.
        setupAdapter(inputBar);
        // Registers for onReady, which appends a notice row to this chat.
        RequestDispatcher.getInstance().setListener(this);
    }

    private void setupAdapter(MsgListener listener) {
        scrollHelper = new SmoothScrollerFactory(this).createScroller(200.0F);
        layoutManager = new CustomLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps short conversations pinned to the bottom, next to the input
        // bar.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        // MultiTypeAdapter picks the binder by each item's class. Every item class put into
        // messages needs one of the registrations below.
        adapter = new MultiTypeAdapter(messages);
        adapter.register(EmptyMsgItem.class, new LoadMoreAdapter());
        adapter.register(ImgMsg.class, new ImageMsgAdapter(listener));
        adapter.register(TextMsg.class, new TextMsgBinder(this, listener));
        voiceBinder = new VoiceMsgItemBinder<>(this,
                listener);
        adapter.register(VoiceMsg.class, voiceBinder);
        adapter.register(VideoMsg.class, new VideoMsgBinder(listener));
        adapter.register(SubMsgItem.class, new TimeBinder(this));
        recyclerView.setAdapter(adapter);
        // A touch that starts on the list closes the soft keyboard. The super result is returned,
        // so the touch still reaches the rows.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (KeyboardUtils.isKeyboardShown(inputBar.getMessageInput())) {
                        KeyboardUtils.hideKeyboard(inputBar.getMessageInput());
                    }
                }
                return super.onInterceptTouchEvent(rv, e);
            }
        });
        // onLayoutChange reacts when the list's bottom edge moves up.
        recyclerView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
        // The session is opened and history reloaded on every start, not only the first, so a
        // return from the background refreshes the list.
        presenter.openSession(session);
        presenter.loadHistory();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Voice playback resources are released whenever the screen stops.
        voiceBinder.release();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter == null) {
            return; // finished in onCreate, before the list and the presenter were set up
        }
        recyclerView.removeOnLayoutChangeListener(this);
        presenter.onDestroy();
    }

    @Override
    public void updateMessages(List<MsgItem> items, boolean hasMore) {
        if (hasMore) {
            // The shared EmptyMsgItem placeholder at index 0 is drawn by LoadMoreAdapter.
            // onNoMoreHistory later removes it by identity. This inserts into the caller's list.
            items.add(0, EmptyMsgItem.getInstance());
        }
        // The diff must be computed while messages still holds the old rows; after the clear below
        // it would compare the new items with themselves. Moves are not detected (false).
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AliceMsg.DiffCallBack(messages, items),
                false);
        // The list takes the new items whole (older history arrives at the top), so it matches
        // the diff dispatched below.
        messages.clear();
        messages.addAll(items);
        diffResult.dispatchUpdatesTo(adapter);
        // The load-more listener is attached only while more history exists, in place of the one
        // before, and detached, then nulled, otherwise; onNoMoreHistory and onCursorLoaded skip
        // their work while it is null.
        if (hasMore) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = new ScrollListener();
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = null;
        }
        scrollToBottomIfNear();
        // Runs on each update but only starts a lookup while newNick is still null.
        syncNickname();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 802 carries items chosen through MediaPickerActivity. A null selection
        // sends nothing.
        if (802 == requestCode && RESULT_OK == resultCode) {
            ArrayList<MediaItem> itemList = MediaPickerActivity.getMediaItemSelected(data);
            if (itemList != null) {
                presenter.sendMediaItems(AliceSession.SessionKind.DEFAULT_TYPE, session, this, itemList);
            }
        } else if (803 == requestCode && RESULT_OK == resultCode) {
            // Only the first returned Uri is turned into a file path and sent, as a single
            // MatisseMediaItem of type 1.
            List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
            ArrayList<MatisseMediaItem> itemList = new ArrayList<>();
            itemList.add(new MatisseMediaItem(1, FileUtils.getPath(this, uris.get(0))));
            presenter.sendMatisseItems(AliceSession.SessionKind.DEFAULT_TYPE, session, this, itemList);
        }
    }

    /**
     * 压缩图片后逐张发送
     */
    private void compressImages(List<Uri> uriList) {
        // Each Uri becomes a file path first. The Luban builder then compresses them into
        // FileUtils.getCompressDir().
        List<String> pathList = new ArrayList<String>();
        for (int i = 0; i < uriList.size(); i++) {
            pathList.add(FileUtils.getPath(this, uriList.get(i)));
        }
        top.zibin.luban.Luban.with(this)
                .load(pathList)
                .ignoreBy(100)
                .setTargetDir(FileUtils.getCompressDir())
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onStart() {
                        Logger.debug("启动压缩");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.d("blm", "压缩后路径: " + file.getPath());
                        ArrayList<MatisseMediaItem> itemList = new ArrayList<>();
                        itemList.add(new MatisseMediaItem(1, file.getPath()));
                        presenter.sendMatisseItems(AliceSession.SessionKind.DEFAULT_TYPE, session, ChatActivity.this, itemList);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
                .launch();
    }


    public void onHistoryLoadStarted() {

    }

    @Override
    public void onImagePicked(Uri uri, int type) {

    }

    @Override
    public void onNoMoreHistory() {
        if (scrollListener != null) {
            // The placeholder is compared by identity with the shared instance, so only the
            // load-more row is removed, never a real message.
            if (messages.get(0) == EmptyMsgItem.getInstance()) {
                messages.remove(0);
                adapter.notifyItemRemoved(0);
            }
            // Clearing the flag lets the next scroll to the top ask again.
            scrollListener.resetLoadFlag();
        }
    }

    @Override
    public void onCursorLoaded() {
        if (scrollListener != null) {
            // A page of older history has arrived, so the listener may request the next one.
            scrollListener.resetLoadFlag();
        }
    }

    @Override
    public void onKickedOut() {
        ActivityNavigator.relogin(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void addMessage(MsgItem msg) {
        // A resent message may still be on screen under its old id: its row is bound again, so it
        // follows the new send's state.
        int index = messages.indexOf(msg);
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
        scrollToBottomIfNear();
    }

    /**
     * Scrolls only when layoutManager.findLastVisibleItemPosition() is within 3 of the last index. For example, with 10
     * messages the last index is 9, so scrolling happens when it returns 6 or more.
     */
    private void scrollToBottomIfNear() {
        if (messages.size() > 0) {
            int last = messages.size() - 1;
            if (layoutManager.findLastVisibleItemPosition() >= (last - 3)) {
                scrollHelper.setTargetPosition(last);
                recyclerView.getLayoutManager().startSmoothScroll(scrollHelper);
            }
        }
    }

    private void loadMoreHistory() {
        presenter.loadCursor();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void showError(int errorResId) {
        UiConfig.showError(this, errorResId);
    }

    @Override
    public void showToast(String errorMsg) {
        AMapErrorHandler.showToast(this, errorMsg);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void handleSessionExpired() {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A smaller bottom means the list got shorter, as when the keyboard opens. After 100 ms,
        // once layout settles, it jumps without animation to the last row.
        if (bottom < oldBottom) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the adapter's count, which includes any placeholder or notice rows in
                    // messages.
                    recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
            }, 100);
        }
    }

    @Override
    public void onReady() {
        // Appends a type-1 SubMsgItem (the blocked notice) straight to the list and shows it.
        messages.add(new SubMsgItem(1));
        adapter.notifyItemInserted(messages.size() - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.umeng_page_chatactivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_chatactivity));
        MobclickAgent.onPause(this);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Position seen at the last idle check, kept only for the debug log.
         */
        private int firstVisible;
        /**
         * Set once a page is requested and cleared by resetLoadFlag from onCursorLoaded or
         * onNoMoreHistory. This keeps a single request in flight however often scrolling stops at
         * the top.
         */
        private boolean loadRequested;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checks only when scrolling comes to rest, not on every scroll step.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!loadRequested) {
                    firstVisible = layoutManager.findFirstVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged() called with: firstVisibleItemPosition = ["
                            + firstVisible + "]");
                    // Loads only when layoutManager.getChildCount() is positive and the first visible position
                    // is 0.
                    if ((layoutManager.getChildCount() > 0) && (firstVisible == 0)) {
                        loadMoreHistory();
                        loadRequested = true;
                    }
                }
            }
        }

        void resetLoadFlag() {
            loadRequested = false;
        }
    }

    class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 means: the peer's nickname changed. What 2 means: the lookup matched the
            // fixed id, so the input bar is hidden.
            switch (msg.what) {
                case 1:
                    titleView.setText(newNick);
                    // The tip is the formatted nick_changed_tip text for the old nickname with the
                    // new one appended. It is set on the last message's msgTip and also shown as a
                    // type-2 SubMsgItem at the end.
                    final String subMsg = getString(R.string.nick_changed_tip, originalNick);
                    final String content = subMsg + newNick;
                    int prevSize = messages.size();
                    if (prevSize > 0) {
                        int lastIndex = prevSize - 1;
                        messages.get(lastIndex).getMsg().msgTip = content;
                    }
                    Logger.debug("msg = " + msg.hashCode());
                    SubMsgItem item = new SubMsgItem(2);
                    item.setTip(content);
                    messages.add(item);
                    adapter.notifyItemInserted(messages.size() - 1);
                    scrollToBottomIfNear();
                    // Later renames are compared against this one, not the name the screen opened
                    // with.
                    originalNick = newNick;
                    break;
                case 2:
                    inputBar.setRootVisible(false);
                    break;
            }
        }
    }

    private void fetchAliceStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // blockingFirst waits on this worker thread for the profile response. Any
                    // exception is only printed.
                    AliceResponse<UserInfoWrap> base = ServiceLocator.getService(FriendService.class)
                            .getUserDetail(session.targetId).blockingFirst();
                    if (base != null && base.isOk()) {
                        UserInfoWrap userInfo = base.getData();
                        UserInfo user = userInfo.user;
                        if ("00001".equals(user.getAliceId())) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void syncNickname() {
        if (newNick != null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same profile lookup as fetchAliceStatus, run off the main thread because
                    // blockingFirst blocks.
                    AliceResponse<UserInfoWrap> base = ServiceLocator.getService(FriendService.class)
                            .getUserDetail(session.targetId).blockingFirst();
                    if (base != null && base.isOk()) {
                        UserInfoWrap userInfo = base.getData();
                        UserInfo user = userInfo.user;
                        if ("00001".equals(user.getAliceId())){
                            handler.sendEmptyMessage(2);
                        } else {
                            newNick = user.getNick();
                            // A changed nickname or avatar updates the stored session row with
                            // both values. Only a nickname change posts message 1, so an
                            // avatar-only change updates storage without a chat tip. For example,
                            // originalNick "A" and fetched "B" store "B" and post 1.
                            if (!originalNick.equals(newNick) || !originalAvatar.equals(user.getAvatar())) {
                                AliceSessionDao dao = Repos.getInstance().sessionDao();
                                // The stored row for this session is looked up again by kind and
                                // target id, then updated in place.
                                AliceSession sessionUpdate = dao.getSessionByGroupAndId(AliceSession.SessionKind.DEFAULT_TYPE, session.targetId);
                                sessionUpdate.name = newNick;
                                sessionUpdate.avatar = user.getAvatar();
                                dao.update(sessionUpdate);
                                if (!originalNick.equals(newNick)) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
