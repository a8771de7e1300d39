/*
 * Runs the app's home screen: a pager with three slots (session list, an empty slot over the map,
 * the mine page), plus a map page and a chat room page layered on it, driven by a HomePresenter
 * that calls back through the HomeView methods. onCreate builds the pages, attaches the presenter
 * and reads the launch extras, and onNewIntent handles the same extras when the activity is
 * reused. The field currentPage names the page that counts as active. refreshPageStates uses it
 * with pageList to switch pages on and off as the pager, the chat room callbacks and the lifecycle
 * change it. The tabs, the leap button and EventBus events move the pager or start login and
 * location work.
 */
package com.zalnorio.ui.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.event.BooleanHolder;
import com.zalnorio.event.IntHolder;
import com.zalnorio.presenter.HomePresenter;
import com.zalnorio.mvp.view.HomeView;
import com.zalnorio.ui.adapter.ItemListAdapter;
import com.zalnorio.ui.anim.ViewPagerTransformer;
import com.zalnorio.ui.page.BasePage;
import com.zalnorio.ui.page.ChatRoomPage;
import com.zalnorio.ui.page.EmptyPage;
import com.zalnorio.ui.page.MapPage;
import com.zalnorio.ui.page.MinePage;
import com.zalnorio.ui.page.Page;
import com.zalnorio.ui.page.SessionListPage;
import com.zalnorio.entity.IChannel;
import com.zalnorio.entity.UploadVersionEntity;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.onepixel.HooliganActivity;
import com.zalnorio.ui.service.LocationTimerService;
import com.zalnorio.ui.widget.NoScrollViewPager;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.ui.widget.ScrollImageView;
import com.zalnorio.ui.widget.TouchUpRadioBox;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.PreferenceUtils;
import com.zalnorio.utils.SystemUtils;
import com.amap.api.maps.model.LatLng;
import com.app.hubert.guide.NewbieGuide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements several listener roles at once: pager changes, the leap button's click and long
 * click, the presenter's HomeView callbacks, and the chat room's visibility callbacks. All of them
 * funnel into currentPage and the tab state.
 */
public class MainActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener, HomeView, ChatRoomPage.VisibilityCallback {
    /**
     * Request code for a location pick; a matching OK result carries "lat" and "lng" extras that
     * move the map.
     */
    public static final int LOCATION_REQUEST_CODE = 800;
    /**
     * Request code for every login launched here, from the kickout dialog and from both tabs when
     * logged out.
     */
    public static final int LOGIN_REQUEST_CODE = 801;

    /**
     * Boolean intent extra that makes onCreate and onNewIntent show the kickout dialog.
     */
    public static final String EXTRA_LOGIN_FOR_RELOGIN = "login_for_relogin";
    private static final String TAG = "MainActivity";

    private static final int DEFAULT_FLAG = 1;
    private NoScrollViewPager pager;

    private TouchUpRadioBox messageTab;
    private TouchUpRadioBox mineTab;
    private View chatRoomButton;
    private ChatRoomPage chatRoomPage;
    private MapPage mapPage;
    /**
     * Presenter for the home screen; it is attached to this activity in onCreate and receives
     * every lifecycle call from here through onDestroy.
     */
    private HomePresenter mapPresenter;
    private ProgressAlertHelper loadingDialog;
    //currentPage: 刷新page的时候使用
    private Page currentPage;
    private ScrollImageView leapButton;
    private View messageUnreadIcon;
    private View leapContainer;
    private View chatRoomUnread;
    private ImageView leapIcon;
    /**
     * One receiver instance registered for both screen actions; the single unregisterReceiver in
     * onDestroy removes both filters.
     */
    private final ScreenReceiver screenReceiver = new ScreenReceiver();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        PushInitializer.startPush(this);
        // Registration must be matched by the unregister in onDestroy, or the bus keeps a
        // reference to the destroyed activity.
        EventBus.getDefault().register(this);
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

        mapPresenter = new HomePresenter();

        messageTab = (TouchUpRadioBox) findViewById(R.id.btn_message);
        setupMessageTab();
        mineTab = (TouchUpRadioBox) findViewById(R.id.btn_mine);
        setupMineTab();

        leapButton = (ScrollImageView) findViewById(R.id.btn_leap);
        leapIcon = (ImageView) findViewById(R.id.iv_leap);
        leapContainer = findViewById(R.id.fl_leap_btn);
        leapContainer.setOnClickListener(this);
        leapContainer.setOnLongClickListener(this);
        setLeapIcon();

        messageUnreadIcon = findViewById(R.id.iv_unread);

        chatRoomUnread = findViewById(R.id.chatroom_unread);
        chatRoomUnread.setVisibility(View.GONE);

        // Adapter pages in pager order: position 0 sessions, 1 an empty slot under which the map
        // shows, 2 mine.
        pageViews.add(new SessionListPage(this));
        pageViews.add(new EmptyPage(this));
        pageViews.add(new MinePage(this));

        // pageList ends up holding five pages: the three adapter pages, then the chat room and the
        // map. Lifecycle and refresh loops walk this list.
        pageList.addAll(pageViews);

        chatRoomButton = findViewById(R.id.btn_current_chat_room);
        chatRoomButton.setOnClickListener(this);
        chatRoomButton.setVisibility(View.GONE);

        chatRoomPage = new ChatRoomPage(this);
        chatRoomPage.init();
        chatRoomPage.setVisibilityCallback(this);

        mapPage = new MapPage(this);
        mapPage.init();
        // The map view needs the saved state bundle, which may be null on a fresh start.
        mapPage.initViews(bundle);

        mapPresenter.attachView(this);
        mapPresenter.onCreate();

        pageList.add(chatRoomPage);
        pageList.add(mapPage);

        // Set by hand because setCurrentItem(1) below runs before the page change listener is
        // added, so onPageSelected does not fire for the start position.
        currentPage = mapPage;

        View mapContainer = findViewById(R.id.fl_map_container);
        pager = (NoScrollViewPager) findViewById(R.id.vp_container);
        // The transformer is given the map container so pager scrolling can act on the map that
        // lies outside the pager.
        pager.setPageTransformer(false, new ViewPagerTransformer(mapContainer));
        pager.setAdapter(new ItemListAdapter(pageViews));
        // Starts on the empty middle slot so the map is what shows first.
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(this);

        final Intent intent = getIntent();
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_LOGIN_FOR_RELOGIN, false)) {
                showKickoutDialog();
            }
            // Only a logged-in user gets the location timer and a push alias, set from the numeric
            // user id with the alias type "ALICE_USERID".
            if (AccountManager.getInstance().isLoggedIn()) {
                LocationTimerService.start(this);
                PushAgent.getInstance(this).setAlias(AccountManager.getInstance().getCurrentUser().getUserId() + "", "ALICE_USERID", new UTrack.ICallBack() {

                    @Override
                    public void onMessage(boolean b, String s) {
                        Logger.debug("设置别称：" + s);

                    }
                });
            }
            // Room notifications and the first-run guide are handled only when an intent is
            // present.
            handleCreateRoomIntent(intent);
            showGuide();
        }
    }

    /**
     * Opens a room named by notification extras on a cold start. The entry is posted 500 ms later
     * on a new Handler, so it runs after onCreate has finished setting up the pages and presenter.
     */
    private void handleCreateRoomIntent(Intent intent) {
        if (intent.getBooleanExtra("notify_createRoom", false)) {
            final String chatRoomId = intent.getStringExtra("notify_chatroomId");
            final String chatRoomTitle = intent.getStringExtra("chatroomTitle");
            Logger.debug("当前的id：" + chatRoomId);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatRoomId != null) {
                        // The Rect is an empty rectangle at 10,10, used as the origin for the
                        // room's open animation. The channel carries only id and title; every
                        // other getter returns 0, null or false.
                        mapPresenter.enterChatRoom(new Rect(10, 10, 10, 10), new IChannel() {
                            @Override
                            public long getChannelId() {
                                // Parsed on every call, so the "notify_chatroomId" extra must be a
                                // decimal long string such as "12345".
                                return Long.parseLong(chatRoomId);
                            }

                            @Override
                            public long getOwnerId() {
                                return 0;
                            }

                            @Override
                            public String getTitle() {
                                return chatRoomTitle;
                            }

                            @Override
                            public long getOnlineUserCount() {
                                return 0;
                            }

                            @Override
                            public long getTotalUserCount() {
                                return 0;
                            }

                            @Override
                            public long getTotalTime() {
                                return 0;
                            }

                            @Override
                            public String getAddress() {
                                return null;
                            }

                            @Override
                            public LatLng getLatLng() {
                                return null;
                            }

                            @Override
                            public long getCreateTime() {
                                return 0;
                            }

                            @Override
                            public String getCreateType() {
                                return null;
                            }

                            @Override
                            public UserInfo getUserInfo() {
                                return null;
                            }

                            @Override
                            public int getNumOfPeople() {
                                return 0;
                            }

                            @Override
                            public int getLifelineProgress() {
                                return 0;
                            }

                            @Override
                            public boolean isSame(IChannel channel) {
                                return false;
                            }
                        }, false);
                    }
                }
            }, 500l);
        }
    }

    private void setLeapIcon() {
        leapIcon.setImageResource(R.drawable.leap_bg_n1);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so Android does not also deliver onClick for the
        // same gesture.
        boolean handleEvent = false;
        switch (v.getId()) {
            case R.id.fl_leap_btn:
                if (mapPage != null) {
                    // A long press on the leap button restarts locating instead of leaping and
                    // records a "long_location" analytics event.
                    mapPage.restartLocating();
                }
                AnalyticsEvents.trackEvent(this, "long_location");
                handleEvent = true;
                break;
        }
        return handleEvent;
    }

    /**
     * Shows a two-step first-run guide: a full-screen custom layout, then a circular highlight on
     * the leap icon. Each step closes only through its tv_exit view and fades in and out over 600
     * ms.
     */
    private void showGuide() {
        final boolean mainGuideShown = PreferenceUtils.getBoolean("guide_main_show", false);
        // The library is told to always show, so the only gate is this preference flag. The flag
        // is written right after show() is called, not when the user finishes the guide.
        if (!mainGuideShown) {
            Animation enterAnimation = new AlphaAnimation(0f, 1f);
            enterAnimation.setDuration(600);
            enterAnimation.setFillAfter(true);

            Animation exitAnimation = new AlphaAnimation(1f, 0f);
            exitAnimation.setDuration(600);
            exitAnimation.setFillAfter(true);

            NewbieGuide.with(this).setLabel("mainGuide").setOnGuideChangedListener(new com.app.hubert.guide.listener.OnGuideChangedListener() {
                @Override
                public void onShowed(com.app.hubert.guide.core.Controller controller) {

                }

                @Override
                public void onRemoved(com.app.hubert.guide.core.Controller controller) {

                }
            }).alwaysShow(true).addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setLayoutRes(R.layout.view_guide_main_custom, new int[]{R.id.tv_exit}).setEverywhereCancelable(false).setBackgroundColor(getResources().getColor(R.color.guide_bg)).setEnterAnimation(enterAnimation).setExitAnimation(exitAnimation)).addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().addHighLight(leapIcon, com.app.hubert.guide.model.HighLight.Shape.CIRCLE, 0).setLayoutRes(R.layout.view_guide_main_long_leap_now, new int[]{R.id.tv_exit}).setEverywhereCancelable(false).setBackgroundColor(getResources().getColor(R.color.guide_bg)).setEnterAnimation(enterAnimation).setExitAnimation(exitAnimation)).show();

            PreferenceUtils.putBoolean("guide_main_show", true);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("blmm onNewIntent");
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_LOGIN_FOR_RELOGIN, false)) {
                showKickoutDialog();
            }

            if (intent.getBooleanExtra("from_logout", false)) {
                // After a logout the pager goes back to the map slot.
                pager.setCurrentItem(1, true);
            }

            if (intent.getBooleanExtra("chat_room_notification", false)) {
                openChatRoom();
            }
            if (intent.getBooleanExtra("notify_createRoom", false)) {

                final String chatRoomId = intent.getStringExtra("notify_chatroomId");
                final String chatRoomTitle = intent.getStringExtra("chatroomTitle");
                Logger.debug("当前的id：" + chatRoomId);
                // Same stub channel as handleCreateRoomIntent: only id and title are real, and the
                // id extra must parse as a long.
                if (chatRoomId != null) {
                    mapPresenter.enterChatRoom(new Rect(10, 10, 10, 10), new IChannel() {
                        @Override
                        public long getChannelId() {
                            return Long.parseLong(chatRoomId);
                        }

                        @Override
                        public long getOwnerId() {
                            return 0;
                        }

                        @Override
                        public String getTitle() {
                            return chatRoomTitle;
                        }

                        @Override
                        public long getOnlineUserCount() {
                            return 0;
                        }

                        @Override
                        public long getTotalUserCount() {
                            return 0;
                        }

                        @Override
                        public long getTotalTime() {
                            return 0;
                        }

                        @Override
                        public String getAddress() {
                            return null;
                        }

                        @Override
                        public LatLng getLatLng() {
                            return null;
                        }

                        @Override
                        public long getCreateTime() {
                            return 0;
                        }

                        @Override
                        public String getCreateType() {
                            return null;
                        }

                        @Override
                        public UserInfo getUserInfo() {
                            return null;
                        }

                        @Override
                        public int getNumOfPeople() {
                            return 0;
                        }

                        @Override
                        public int getLifelineProgress() {
                            return 0;
                        }

                        @Override
                        public boolean isSame(IChannel channel) {
                            return false;
                        }
                    }, false);
                }
            }
        }
    }

    /**
     * Warns that the session was taken over. Confirming opens the account screen for
     * LOGIN_REQUEST_CODE and then dismisses the dialog.
     */
    private void showKickoutDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setContentText(getString(R.string.dialog_title_kickout));
        dialog.setConfirmText(getString(R.string.ensure));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                ActivityNavigator.openAccountForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                sweetAlertDialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Touch handling for the mine tab. A tap when logged out opens login and resets the tab checks
     * to the current page; otherwise it pages to slot 2. Press and release drive a fake drag so
     * the pager moves while the tab is held.
     */
    private void setupMineTab() {
        mineTab.setOnTouchObserver(new TouchUpRadioBox.TouchObserver() {
            @Override
            public void onTap() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ActivityNavigator.openAccountForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                    // Re-syncs the checked state, since tapping the radio box would otherwise
                    // leave this tab checked while the pager stays put.
                    updateTabState(pager.getCurrentItem());
                } else {
                    pager.setCurrentItem(2, true);
                }
            }

            @Override
            public void onPress() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return;
                }
                // Nudge the pager towards the target page while the tab is held
                if (pager.getCurrentItem() != 2) {
                    pager.beginFakeDrag();
                    // Shifts the pager by 100 pixels; onRelease ends the drag so the pager settles
                    // on a page, then re-syncs the tabs.
                    pager.fakeDragBy(100);
                }
            }

            @Override
            public void onRelease() {
                // The check is needed because onPress starts no drag when logged out or already on
                // the target page, and endFakeDrag requires one in progress.
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
                updateTabState(pager.getCurrentItem());
            }
        });
    }

    public void goToMapPage() {
        pager.setCurrentItem(1, true);
    }

    /**
     * Mirror of the mine tab for slot 0. The press drags by -100 instead of 100, and a tap pages
     * to slot 0.
     */
    private void setupMessageTab() {
        messageTab.setOnTouchObserver(new TouchUpRadioBox.TouchObserver() {
            @Override
            public void onTap() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    ActivityNavigator.openAccountForResult(MainActivity.this, LOGIN_REQUEST_CODE);
                    updateTabState(pager.getCurrentItem());
                } else {
                    pager.setCurrentItem(0, true);
                }

            }

            @Override
            public void onPress() {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return;
                }
                if (pager.getCurrentItem() != 0) {
                    pager.beginFakeDrag();
                    pager.fakeDragBy(-100);
                }
            }

            @Override
            public void onRelease() {
                if (pager.isFakeDragging()) {
                    pager.endFakeDrag();
                }
                updateTabState(pager.getCurrentItem());
            }
        });
    }

    @Override
    protected void onStart() {
        // currentPage is the map page on first start; later it is whichever page was active when
        // the activity stopped.
        super.onStart();
        mapPresenter.onStart();
        currentPage.onActive();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs its own resume/pause and save-state calls from the activity
        // lifecycle.
        mapPage.resumeMap();
        mapPresenter.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so the device and version report is sent each time the screen
        // comes back.
        reportDeviceInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mapPage.pauseMap();
        mapPresenter.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapPage.saveMapState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentPage.onInactive();
        mapPresenter.onStop();
    }

    @Override
    protected void onDestroy() {
        // Bus and receiver are released before super.onDestroy; then each of the five pages in
        // pageList and the presenter are torn down.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(screenReceiver);
        super.onDestroy();
        for (Page page : pageList) {
            page.onDestroy();
        }
        mapPresenter.onDestroy();
    }

    /**
     * Package-private adapter pages; indexes match pager positions 0 to 2.
     */
    ArrayList<BasePage> pageViews = new ArrayList<>(3);
    private List<Page> pageList = new ArrayList<Page>();

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1) {
            currentPage = mapPage;
        } else {
            currentPage = pageViews.get(position);
        }
        refreshPageStates();
        updateTabState(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        final int vid = view.getId();
        if (R.id.btn_current_chat_room == vid) {
            openChatRoom();
        } else if (R.id.fl_leap_btn == vid) {
            if (pager.getCurrentItem() == 1) {//地图
                if (mapPage == currentPage) {
                    // Plays the shrink animator on the container before the map page reports the
                    // leap.
                    AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.scale_leap_narrow);
                    anim.setTarget(leapContainer);
                    anim.start();
                    mapPage.reportLeap();
                }
            } else {
                pager.setCurrentItem(1, true);
            }
        }
    }

    /**
     * 打开聊天室
     */
    private void openChatRoom() {
        // Opening a room is allowed only from the map slot; elsewhere the call does nothing. The
        // room grows from the chat room button's rectangle.
        final int currentItem = pager.getCurrentItem();
        if (currentItem == 1) {//地图
            if (!AccountManager.getInstance().isLoggedIn()) {
                final Rect rect = getViewRect(chatRoomButton);
                chatRoomPage.showRoom(rect, mapPage.shouldRefresh());
            } else {
                Rect rect = getViewRect(chatRoomButton);
                chatRoomPage.showRoom(rect, mapPage.shouldRefresh());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() == 1 && chatRoomPage.isVisible() && !chatRoomPage.isAnimating()) {
            chatRoomPage.closeRoom();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coordinates default to 0 when an extra is missing, giving LatLng(0, 0).
        if (LOCATION_REQUEST_CODE == requestCode && resultCode == RESULT_OK && data != null) {
            final double lat = data.getDoubleExtra("lat", 0);
            final double lng = data.getDoubleExtra("lng", 0);
            final LatLng ll = new LatLng(lat, lng);
            mapPage.moveToLocation(ll, true);
        } else if (LOGIN_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
            // After a login, the room is refreshed only if it is the active page.
            if (currentPage == chatRoomPage) {
                chatRoomPage.refreshRoom();
            }
        } else {
            // Any other result is forwarded only to the chat room page or the mine page, and only
            // when it is current. Otherwise it is just logged.
            if (currentPage == chatRoomPage || currentPage instanceof MinePage) {
                currentPage.onActivityResult(requestCode, resultCode, data);
            } else {
                Logger.log("ChatRoomPage", "PICK_MEDIA_RESULT_CODE in error page");
            }
        }
    }

    /**
     * Builds the view's rectangle in its parent's coordinates from getX/getY and measured size.
     * For example x=40, y=900 and a 120 by 120 view give left 40, top 900, right 160, bottom 1020.
     */
    public Rect getViewRect(View chatRoomButton) {
        Rect rect = new Rect();
        rect.left = (int) chatRoomButton.getX();
        rect.top = (int) chatRoomButton.getY();
        rect.right = rect.left + chatRoomButton.getMeasuredWidth();
        rect.bottom = rect.top + chatRoomButton.getMeasuredHeight();
        return rect;
    }

    /**
     * 通过首页的mapPage进入聊天室，需要mapPresenter,来执行。
     */
    public void enterChatRoom(Rect rect, IChannel channel, boolean isJoined) {
        AnalyticsEvents.trackEvent(this, "enter_chatroom");
        if (AccountManager.getInstance().isLoggedIn()) {
            Logger.debug("进入聊天室");
            mapPresenter.enterChatRoom(rect, channel, isJoined);
        } else {
            chatRoomPage.showRoom(rect, channel, false, mapPage.shouldRefresh());
        }
    }

    @Override
    public void onRoomShown() {
        chatRoomButton.setVisibility(View.VISIBLE);
        currentPage = chatRoomPage;
        refreshPageStates();
    }

    @Override
    public void onRoomHidden() {
        currentPage = mapPage;
        refreshPageStates();
    }

    @Override
    public void onRoomClosed() {
        chatRoomButton.setVisibility(View.GONE);
        chatRoomUnread.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        // Any dialog already tracked is dismissed first, so at most one loading dialog is held.
        if (loadingDialog != null) {
            hideLoading();
        }
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
    }

    @Override
    public void hideLoading() {
        // Safe to call repeatedly; the field is cleared after the first dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismissProgress();
            loadingDialog = null;
        }
    }


    /**
     * Syncs both tab checks and the leap button's size with a pager position. Slot 1 checks
     * neither tab and restores the button to full size. Slots 0 and 2 check their tab and shrink
     * the button to 0.7 over 300 ms. Any other value changes nothing.
     */
    private void updateTabState(int currentPage) {
        switch (currentPage) {
            case 0:
                messageTab.setChecked(true);
                mineTab.setChecked(false);

                leapContainer.animate().scaleX(0.7f).scaleY(0.7f).setDuration(300).start();
                break;
            case 1:
                messageTab.setChecked(false);
                mineTab.setChecked(false);
                leapContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(300).start();
                break;
            case 2:
                messageTab.setChecked(false);
                mineTab.setChecked(true);
                leapContainer.animate().scaleX(0.7f).scaleY(0.7f).setDuration(300).start();
                break;
        }

    }

    private void setLeapBottomMargin(int bottomMargin) {
        // Replaces every margin with 0 except the bottom, so the layout params must be
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) leapContainer.getLayoutParams();
        lp.setMargins(0, 0, 0, bottomMargin);
        leapContainer.setLayoutParams(lp);
    }


    /**
     * The current page is always activated. Every other page is deactivated only when it reports
     * itself invisible, so a visible page that is not current is left as it was.
     */
    private void refreshPageStates() {
        for (Page page : pageList) {
            if (page == currentPage) {
                page.onActive();
            } else {
                if (!page.isVisible()) {
                    page.onInactive();
                }
            }
        }
    }

    @Override
    public void onEnterChatRoom(Rect rect, IChannel channel, boolean isJoined) {
        chatRoomPage.showRoom(rect, channel, isJoined, mapPage.shouldRefresh());
    }

    @Override
    public void onReloginRequired() {
        ActivityNavigator.relogin(this);
    }

    @Override
    public void showMessageUnread(boolean show) {
        Logger.debug("blm  " + show);
        messageUnreadIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showChatRoomUnread(boolean show) {
        Logger.debug("是否显示接收到了消息： " + show);
        // The unread dot is shown only while the reopen button is visible, so no dot appears while
        // no room is open.
        if (chatRoomButton.getVisibility() == View.VISIBLE) {
            chatRoomUnread.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showError(int errorCode) {
        UiConfig.showError(this, errorCode);
    }

    @Override
    public void showToast(String errorMessage) {
        AMapErrorHandler.showToast(this, errorMessage);
    }

    public void startLeapAnimation() {
        leapButton.start();
    }

    public void stopLeapAnimation() {
        leapButton.stop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the chat room counts down, every touch is reported as handled and none reaches the
        // views.
        return chatRoomPage.isCountingDownNow() || super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntHolder msg) {
        // Only value 1 does anything: it starts the location timer service. Other values are
        // ignored.
        switch (msg.value) {
            case 1:
                LocationTimerService.start(this);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOut(BooleanHolder out) {
        // A true flag sends the user to the account screen and finishes this activity; false is
        // ignored.
        if (out.enabled) {
            Intent intent = new Intent();
            intent.setClass(this, AccountActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Inner receiver that starts HooliganActivity when the screen goes off and stops it when the
     * screen comes on.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                HooliganActivity.start(MainActivity.this);
                Logger.log("onReceive: ACTION_SCREEN_OFF");
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Logger.log("onReceive: ACTION_SCREEN_ON");
                HooliganActivity.stop();
            }
        }
    }

    /**
     * 每次上线的时候上传设备信息
     */
    private void reportDeviceInfo() {
        // Both ids stay null when no user is logged in, and the report still goes out.
        String openId = null;
        String unionId = null;

        if (AccountManager.getInstance().isLoggedIn()) {
            openId = String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId());
            unionId = AccountManager.getInstance().getCurrentUser().getAliceId();
        }


        PackageManager manager = getPackageManager();

        String versionNumber = null;
        // The version name stays null if the package lookup throws.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionNumber = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission; without it (or
        // where the system restricts the id) the report goes without the id.
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }

        // Sends the user ids, device id and version name to the presenter's version check; the
        // fourth argument is always null here.
        mapPresenter.checkVersion(openId, unionId, imei, null, versionNumber);
    }

    /**
     * Keeps the update dialog to one showing for the life of this activity.
     */
    private boolean versionDialogShown = false;
    @Override
    public void onVersionInfo(UploadVersionEntity entity) {
        // Compares the installed version code with the server's number. For example 12 < 13 shows
        // the dialog; 13 against 13 does nothing.
        if (SystemUtils.getVersionCode(this) < entity.getVersionNo()) {
            if (!versionDialogShown) {
                showUpdateDialog(entity);
            }
        }
    }

    private void showUpdateDialog(final UploadVersionEntity entity) {
        versionDialogShown = true;
        // The dialog cannot be dismissed by back or an outside tap, and autoDismiss is off, so
        // only the positive button's handler can close it.
        new MaterialDialog.Builder(this).autoDismiss(false).title("版本更新啦").content(entity.getVersionDescribe()).positiveText("马上更新").positiveColor(getResources().getColor(R.color.colorAccent)).negativeColor(getResources().getColor(R.color.gray_btn_bg_pressed_color)).cancelable(false).canceledOnTouchOutside(false).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A forced update (1) leaves the dialog open after opening the download link, so
                // the app cannot be used past it. An optional update (0) dismisses it first.
                if (entity.getForceUpdate() == 1) {

                } else if (entity.getForceUpdate() == 0) {
                    dialog.dismiss();
                }

                // Opens the download URL with an ACTION_VIEW intent in whatever app handles it.
                Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()));
                startActivity(updateIntent);
            }
        }).show();
    }

}
