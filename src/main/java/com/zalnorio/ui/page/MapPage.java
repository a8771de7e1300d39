/*
 * Runs the map screen of the main activity: it builds a TextureMapView and its AMap inside the map
 * container, draws area polygons from cached JSON files, and lets the user drag a new-channel
 * bubble onto the map. onShown rebuilds the map and reloads both area lists when
 * isAreaStampChanged reports a change, then starts the presenter's polling. MapPresenter owns
 * markers, locating and overlap checks, and reports back through the MapActionListener methods
 * implemented here. A drag runs through onDragStart, onDragMove and onDragEnd of a
 * MapTouchListener. A valid drop at maximum zoom either opens the account screen or shows a
 * CreateChannelDialog, whose onCreated adds the marker and enters the chat room.
 */
package com.zalnorio.ui.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.presenter.MapPresenter;
import com.zalnorio.mvp.view.MapActionListener;
import com.zalnorio.entity.IChannel;
import com.zalnorio.prefs.PreferenceUtil;
import com.zalnorio.service.FetchAreaService;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.anim.MapTouchListener;
import com.zalnorio.ui.dialog.CreateChannelDialog;
import com.zalnorio.ui.widget.ZoomView;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.Logger;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonHoleOptions;
import com.amap.api.maps.model.PolygonOptions;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图首页
 */
public class MapPage extends AbstractChatPage implements DialogInterface.OnDismissListener, DialogInterface
        .OnShowListener, View.OnClickListener, MapActionListener, CreateChannelDialog.ChannelCreateListener,
        AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

    private static final String TAG = "MapPage";

    /**
     * Holds the polygons added for type "1" areas; isInAllowedArea refuses any point inside one of
     * them. The list is static, so it is shared by every instance of this page, and each
     * loadAreaList call clears it.
     */
    private static List<Polygon> prohibitPolygons = new ArrayList<>();
    /**
     * Mask added for type "0"; isInAllowedArea refuses any point it contains. Stays null until a
     * type "0" file has been parsed, and until then that check is skipped.
     */
    private static Polygon worldPolygon;
    /**
     * Starting camera for each newly built map view: zoom 18, tilt 30, bearing 0.
     */
    private static final CameraPosition defaultCamera =
            new CameraPosition.Builder().target(new LatLng(39.904030, 116.407525))
                    .zoom(18).bearing(0).tilt(30).build();
    public int mode = 0;
    /**
     * Created by buildMaskPolygon at the end of initMap. loadAreaList("0") adds holes to it and
     * then adds it to the map, so initMap must run before type "0" is loaded.
     */
    PolygonOptions maskOptions;
    /**
     * MapView是地图视图
     */
    private TextureMapView mapView;
    private ViewGroup mapContainer;
    /**
     * 定位按钮
     */
    private ImageView locateButton;
    private View dragPrompt;
    /**
     * The bubble view being dragged. It is non-null only between an accepted onDragStart and the
     * following onDragEnd, and the drag callbacks test it to tell whether a drag is live.
     */
    private TextView dragBubble;
    /**
     * AMap对象
     */
    private AMap aMap;
    /**
     * 用于Maker的容器
     */
    private ViewGroup overlayContainer;
    /**
     * 关于坐标与地图状态的管理类
     */
    private MapPresenter mapManager;
    /**
     * 气泡的位置
     */
    private Rect bubbleRect;
    /**
     * 新建聊天室对话框
     */
    private CreateChannelDialog chatRoomDialog;

    private FrameLayout blurView;
    /**
     * Kept from initViews because initMap runs later, from onShown, and passes it to the map
     * view's onCreate.
     */
    private Bundle savedState;

    /**
     * Stamp from the last area file parsed. While it is null, isAreaStampChanged reports a change,
     * so the first showing always builds the map.
     */
    private String lastStamp;

    /**
     * Last location from onLocationChanged; reportLeap does nothing until this is set.
     */
    private LatLng selectedLatLng = null;
    /**
     * Runs 1, 2, 3 and back to 1, advancing once for each reportLeap that has a location.
     */
    private int cycleIndex = 1;

    /**
     * Counts moveToLocation calls; reportLeap passes the count on to the presenter.
     */
    private long clickCount = 0;

    public MapPage(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * Binds only the fixed views and stores the saved state. The map view itself is built later,
     * in initMap.
     */
    public void initViews(Bundle savedInstanceState) {
        blurView = (FrameLayout) findView(R.id.fl_blur_view);
        dragPrompt = findView(R.id.tv_drag_prompt);
        dragPrompt.setVisibility(View.GONE);
        findView(R.id.btn_to_search_act).setOnClickListener(this);
        locateButton = (ImageView) findView(R.id.btn_locate);
        locateButton.setOnClickListener(this);
        mapContainer = (ViewGroup) findView(R.id.map);
        savedState = savedInstanceState;
    }

    /**
     * mapView is created in initMap, so the page must have been shown once before this is called.
     */
    public void resumeMap() {
        mapView.onResume();
        shouldRefresh();
    }

    /**
     * @param outState save mapView state
     */
    public void saveMapState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean isCacheable() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void pauseMap() {
        mapView.onPause();
    }

    @Override
    public void onViewCreated() {
    }


    /**
     * 地图页显示
     */
    @Override
    public void onShown() {
        MobclickAgent.onPageStart(getActivity().getString(R.string.umeng_page_mappage));
        // On the first showing lastStamp is null, so this branch always runs then. loadAreaList
        // clears prohibitPolygons on every call, so type "1" has to load last for its polygons to
        // stay in the list. Polling starts on every showing, whether or not the map was rebuilt.
        if (isAreaStampChanged()) {
            initMap(savedState);
            loadAreaList("0");
            loadAreaList("1");
        }
        mapManager.startPolling();
    }

    @Override
    public void onHidden() {
        // Closes any open create-channel dialog and ends its analytics page before stopping the
        // presenter.
        if (chatRoomDialog != null) {
            chatRoomDialog.dismiss();
            chatRoomDialog = null;
            MobclickAgent.onPageEnd(getActivity().getString(R.string.umeng_page_create_chatroom));
        }
        mapManager.onStop();
        Log.d(TAG, "onHidden() called");
        MobclickAgent.onPageEnd(getActivity().getString(R.string.umeng_page_mappage));
    }

    @Override
    public void destroyPage() {
        // Also called by initMap to release the previous map and presenter before a rebuild.
        mapView.onDestroy();
        mapManager.onDestroy();
    }

    /**
     * Tilt and rotate gestures are turned off, so the camera keeps the tilt and bearing set by
     * this page. It only moves through scrolling, zoom gestures and the animateToLatLng and
     * zoomMapTo calls.
     */
    private void initMap(Bundle savedInstanceState) {
        AMapOptions mapOptions = new AMapOptions();
        mapOptions.zoomGesturesEnabled(true);
        mapOptions.scrollGesturesEnabled(true);
        mapOptions.tiltGesturesEnabled(false);
        mapOptions.zoomControlsEnabled(false);
        mapOptions.camera(defaultCamera);
        // A rebuild replaces the map shown before, which is destroyed with its presenter.
        if (mapView != null) {
            mapContainer.removeView(mapView);
            destroyPage();
        }
        mapView = new TextureMapView(getActivity(), mapOptions);
        mapView.onCreate(savedInstanceState);
        mapContainer.addView(mapView);
        aMap = mapView.getMap();
        // Dragged bubbles are added to the zoom view's root view rather than to the map view.
        ZoomView zoomView = (ZoomView) findView(R.id.zoom_view);
        zoomView.setupMapView(aMap);
        overlayContainer = (ViewGroup) zoomView.getRootView();
        // Each rebuild creates a new presenter bound to the new AMap, with this page attached as
        // its view.
        mapManager = new MapPresenter(aMap, getActivity());
        mapManager.attachView(this);
        mapManager.onCreate();
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setIndoorSwitchEnabled(false);//关闭室内地图
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomInByScreenCenter(true);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.showIndoorMap(true);     //设置是否显示室内地图
        // The night style is applied on every build; refreshMapStyle can switch to the day style
        // by the clock.
        String night = getActivity().getFilesDir().getAbsolutePath() + File.separator + "map" +
                File.separator + "style_night.data";
        aMap.setCustomMapStylePath(night);
        aMap.setMapCustomEnable(true);
        //触屏事件，传给消息层
        aMap.setOnMapTouchListener(new MapTouchListener(mapView) {
            @Override
            protected void onScroll(float distanceX, float distanceY) {
                // Scroll distances from the touch listener move the camera directly and without
                // animation.
                CameraUpdate cu = CameraUpdateFactory.scrollBy(distanceX, distanceY);
                aMap.moveCamera(cu);
            }

            @Override
            protected void onDragEnd(float x, float y) {
                // Only a drag accepted by onDragStart has a bubble. Any other gesture ending here
                // does nothing.
                if (dragBubble != null) {
                    hideDragPrompt();
                    // A drop outside the allowed area is refused.
                    if (!isInAllowedArea(x, y)) {
                        overlayContainer.removeView(dragBubble);
                        dragBubble = null;
                        AMapErrorHandler.showToast(getActivity(),
                                getActivity().getString(R.string.toast_area_prohibit));
                    }
                    else {
                        // Centres the drop rectangle on the touch point. For example, a 200x80
                        // bubble dropped at (500, 900) gives left 400 and top 860. With a 60 px
                        // status bar, offsetY moves top to 800, giving the rectangle (400,
                        // 800)-(600, 880). width / 2 is integer division.
                        int width = dragBubble.getMeasuredWidth();
                        int height = dragBubble.getMeasuredHeight();
                        float left = x - width / 2;
                        float top = y - height / 2;
                        top = offsetY(top);
                        if (bubbleRect == null) {
                            bubbleRect = new Rect();
                        }
                        bubbleRect.left = (int) left;
                        bubbleRect.top = (int) top;
                        bubbleRect.right = (int) (left + width);
                        bubbleRect.bottom = (int) (top + height);
                        // The bubble is removed on every drop inside the allowed area, whether or
                        // not a dialog follows.
                        overlayContainer.removeView(dragBubble);
                        dragBubble = null;
                        CameraPosition cameraPosition = aMap.getCameraPosition();
                        // A channel is only offered at maximum zoom, which showDragPrompt animates
                        // to. If the camera is below that level, the drop ends here without any
                        // message.
                        if (cameraPosition != null && !(cameraPosition.zoom < aMap.getMaxZoomLevel())) {
                            boolean rectIntersect = mapManager.isOverlapping(bubbleRect, aMap.getCameraPosition());
                            if (rectIntersect) {
                                AMapErrorHandler.showToastResource(getActivity(), R.string.prompt_overlapping);
                            } else {
                                if (!AccountManager.getInstance().isLoggedIn()) {
                                    // With no logged-in user, the account screen opens with
                                    // request code 801. The drop position is not kept.
                                    ActivityNavigator.openAccountForResult(getActivity(), 801);
                                } else {
                                    // Closes an earlier dialog before the field is replaced, so
                                    // only one create-channel dialog is open at a time.
                                    if (null != chatRoomDialog) {
                                        chatRoomDialog.dismiss();
                                    }
                                    // The channel's position is the map point under the bubble
                                    // rectangle's bottom-left corner, not its centre.
                                    LatLng latlng = aMap.getProjection().fromScreenLocation(new Point
                                            (bubbleRect.left, bubbleRect.bottom));
                                    chatRoomDialog = new CreateChannelDialog(getActivity(), latlng, MapPage.this);
                                    // This page listens for the dialog being shown and dismissed,
                                    // and for the channel being created.
                                    chatRoomDialog.setOnShowListener(MapPage.this);
                                    chatRoomDialog.setOnDismissListener(MapPage.this);
                                    chatRoomDialog.show();
                                    MobclickAgent.onPageStart(getActivity().getString(R.string
                                            .umeng_page_create_chatroom));
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDragMove(float x, float y) {
                // Moves the bubble with the finger, and positionDragBubble refreshes its overlap
                // state at each step.
                if (dragBubble != null) {
                    int width = dragBubble.getMeasuredWidth();
                    int height = dragBubble.getMeasuredHeight();
                    positionDragBubble(x, y, width, height);
                }
            }

            @Override
            public boolean onDragStart(float x, float y) {
                // A refused start creates no bubble, so the later move and end callbacks skip
                // their work.
                if (!isInAllowedArea(x, y)) {
                    AMapErrorHandler.showToast(getActivity(),
                            getActivity().getString(R.string.toast_area_prohibit));
                    return false;
                } else {
                    // Gestures are locked and the zoom to maximum begins before the bubble is
                    // created.
                    showDragPrompt();
                    dragBubble = mapManager.createTextMarkerView();
                    int width = dragBubble.getMeasuredWidth();
                    int height = dragBubble.getMeasuredHeight();
                    // The bubble's measured size is used as its layout size, and
                    // positionDragBubble relies on the same width and height.
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
                    overlayContainer.addView(dragBubble, params);
                    positionDragBubble(x, y, width, height);
                    return true;
                }
            }
        });

        // Must come after the listeners are set up and before loadAreaList("0"), which adds holes
        // to maskOptions.
        buildMaskPolygon();
    }

    public void refreshMapStyle() {
        // Hours 7 through 18, on the device clock in the default time zone, count as day. At 18:59
        // the hour is 18 and the day style applies; at 19:00 the night style does.
        String hour = new SimpleDateFormat("HH").format(new Date(System.currentTimeMillis()));
        int hour_num = Integer.parseInt(hour);
        boolean isDayTime = true;
        if (hour_num <= 18 && hour_num >= 7) {
            isDayTime = true;
        }
        else {
            isDayTime = false;
        }
        if (isDayTime) {
            String day = getActivity().getFilesDir().getAbsolutePath() + File.separator + "map" +
                    File.separator + "style_day.data";
            aMap.setCustomMapStylePath(day);
            aMap.setMapCustomEnable(true);
        } else {
            String night = getActivity().getFilesDir().getAbsolutePath() + File.separator + "map" +
                    File.separator + "style_night.data";
            aMap.setCustomMapStylePath(night);
            aMap.setMapCustomEnable(true);
        }
    }

    public boolean shouldRefresh() {
        return true;
    }

    /**
     * Raises a y coordinate by the status bar height, e.g. 860 becomes 800 with a 60 px bar. It is
     * applied only to bubbleRect, never to the bubble view's own position.
     */
    private float offsetY(float y) {
        y -= UiConfig.statusBarHeight;
        return y;
    }

    /**
     * 显示拖走气泡提示
     */
    private void showDragPrompt() {
        // Locking zoom and scroll stops the map moving under the bubble. Zooming to the maximum
        // level is what lets onDragEnd offer a channel.
        dragPrompt.setVisibility(View.VISIBLE);
        /**
         * 关闭地图的缩放
         */
        aMap.getUiSettings().setZoomGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        zoomMapTo(aMap.getMaxZoomLevel());
    }

    /**
     * 隐藏拖走气泡提示
     */
    private void hideDragPrompt() {
        // Undoes showDragPrompt; onDragEnd calls it on every drop that has a bubble.
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        dragPrompt.setVisibility(View.GONE);
    }

    /**
     * 缩放地图
     */
    private void zoomMapTo(float level) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(level); // 设置缩放级别
        // The zoom is animated, so the camera reaches the level some time after this returns.
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * 定位拖走的气泡到指定位置
     *
     * @param x      中心的x
     * @param y      中心的y
     * @param width  宽度
     * @param height 高度
     */
    private void positionDragBubble(float x, float y, float width, float height) {
        // Places the view by its top-left corner around the centre point. bubbleRect shares the
        // same left edge but uses a top shifted by offsetY. The rectangle is reused, checked for
        // overlap at the current camera, and the result switches the bubble between its failure
        // and go-ahead background and text.
        float left = x - width / 2;
        float top = y - height / 2;
        dragBubble.setX(left);
        dragBubble.setY(top);
        if (bubbleRect == null) {
            bubbleRect = new Rect();
        }
        top = offsetY(top);
        bubbleRect.left = (int) left;
        bubbleRect.top = (int) top;
        bubbleRect.right = (int) (left + width);
        bubbleRect.bottom = (int) (top + height);
        boolean bubbleRectIntersect = mapManager.isOverlapping(bubbleRect, aMap.getCameraPosition());
        if (bubbleRectIntersect) {
            dragBubble.setBackgroundResource(R.drawable.bubble_bg_drag_fail);
            dragBubble.setText(R.string.prompt_overlapping);
        } else {
            dragBubble.setBackgroundResource(R.drawable.bubble_bg_drag);
            dragBubble.setText(R.string.prompt_go_to_create);
        }
    }

    @Override
    public void onClick(View v) {
        // The search screen opens with request code 800; the locate button asks the presenter to
        // locate and logs an analytics event.
        int id = v.getId();
        if (R.id.btn_to_search_act == id) {
            ActivityNavigator.openSearchLocationForResult(getActivity(), 800);
        }
        else if (R.id.btn_locate == id) {
            mapManager.locateMe();
            AnalyticsEvents.trackEvent(v.getContext(), "position");
        }
    }

    public void restartLocating() {
        mapManager.locateMe();
    }

    @Override
    public void onPoiSelected(LatLng latLng, String poiname) {
    }

    @Override
    public void showLoading() {
        getActivity().startLeapAnimation();
    }

    @Override
    public void hideLoading() {
        getActivity().stopLeapAnimation();
    }

    @Override
    public void moveToLocation(LatLng latLng, boolean showPinMarker) {
        // Fixed zoom of 17.9. Each call adds one to clickCount, which moveToLocationZoom does not
        // do.
        animateToLatLng(latLng, 17.9f);
        clickCount++;
        if (showPinMarker) {
            mapManager.showPinMarker(latLng);
        }
    }

    public void moveToLocationZoom(LatLng latLng, boolean showPinMarker, float zoom) {
        animateToLatLng(latLng, zoom);
        if (showPinMarker) {
            mapManager.showPinMarker(latLng);
        }
    }

    @Override
    public void onLocateStart() {
        // The locate button stays disabled from onLocateStart until onLocateEnd.
        locateButton.setEnabled(false);
    }

    @Override
    public void onLocateEnd() {
        locateButton.setEnabled(true);
    }

    @Override
    public void onLocationChanged(LatLng location) {
        // Stores the location for reportLeap, moves the camera there at zoom 15.9, and shows a dot
        // marker.
        selectedLatLng = location;
        animateToLatLng(location, 15.9f);
        mapManager.showDotMarker(location);
    }

    @Override
    public void setBlurBackground(Bitmap bitmap) {
        // A null bitmap leaves any current foreground in place; onDismiss clears it.
        if (null != bitmap) {
            blurView.setForeground(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public void onMapLoaded() {
        // Each newly loaded map starts locating once.
        mapManager.locateMe();
    }

    private void animateToLatLng(LatLng latLng, float zoom) {
        // Always tilt 30 and bearing 0, as in defaultCamera, whatever the current camera holds.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(
                        new LatLng(latLng.latitude, latLng.longitude),
                        zoom,
                        30,
                        0
                )
        ));
    }

    public void reportLeap() {
        Logger.debug("blm  leap");
        // The presenter takes longitude before latitude. Three calls with a location pass
        // cycleIndex 1, 2 and 3, and the fourth passes 1 again.
        if (selectedLatLng != null) {
            mapManager.moveToGeoPoint(selectedLatLng.longitude, selectedLatLng.latitude, cycleIndex, clickCount);
            if (cycleIndex == 1) {
                cycleIndex = 2;
            }
            else if (cycleIndex == 2) {
                cycleIndex = 3;
            }
            else {
                cycleIndex = 1;
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers with no MarkerData return false and are left to the map. Any marker with
        // MarkerData returns true, including kinds other than channel, which do nothing here.
        MapPresenter.MarkerData mapMarker = MapPresenter.getMarkerData(marker);
        if (null == mapMarker) {
            return false;
        }
        switch (mapMarker.kind) {
            case MapPresenter.MarkerData.KIND_CHANNEL:
                IChannel channel = (IChannel) mapMarker.data;
                if (null != channel) {
                    Rect rect = getMarkerBounds(marker, mapMarker);
                    getActivity().enterChatRoom(rect, channel, false);
                } else {
                    Log.e(TAG, "THe clicked marker extra object is null");
                }
                break;
        }
        return true;
    }

    /**
     * 获取markerRect
     *
     * @param marker Marker
     * @param data   MarkerData
     * @return Rect
     */
    private Rect getMarkerBounds(Marker marker, MapPresenter.MarkerData data) {
        // Projects the marker's LatLng to screen pixels, and MarkerData.toRect builds the bounds
        // from that point. The bounds are passed to enterChatRoom.
        Point screenPos = aMap.getProjection().toScreenLocation(marker.getPosition());
        return data.toRect(screenPos);
    }

    @Override
    public void onCreated(IChannel channel) {
        // Closes the dialog and ends its analytics page, then adds the new channel's marker and
        // enters that chat room with the flag set to true.
        if (null != chatRoomDialog) {
            chatRoomDialog.dismiss();
            chatRoomDialog = null;
            MobclickAgent.onPageEnd(getActivity().getString(R.string.umeng_page_create_chatroom));
        }
        Marker marker = mapManager.addChannelMarker(channel);
        MapPresenter.MarkerData mapMarker = MapPresenter.getMarkerData(marker);
        if (null != mapMarker) {
            Rect rect = getMarkerBounds(marker, mapMarker);
            getActivity().enterChatRoom(rect, channel, true);
        }
    }

    @Override
    public void showError(int resId) {
        UiConfig.showError(getActivity(), resId);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Pans instead of resizing while the dialog is open, and asks the presenter for a map
        // screenshot.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mapManager.requestScreenShot(aMap);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restores resize mode, cancels any pending screenshot and removes the blur foreground.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mapManager.cancelScreenShot();
        blurView.setForeground(null);
    }


    /**
     * 检测位置是否在地图可编辑区域
     *
     * @param x x position
     * @param y y position
     * @return true if position is in allowed area
     */
    private boolean isInAllowedArea(float x, float y) {
        // Converts the screen point to a LatLng at the current camera. A point inside any type "1"
        // polygon is refused. A point not refused there is then refused only if the type "0" mask
        // contains it, and is allowed when no mask exists.
        Point position = new Point((int) x, (int) y);
        LatLng latLng = aMap.getProjection().fromScreenLocation(position);
        for (Polygon polygon : prohibitPolygons) {
            if (polygon.contains(latLng)) {
                return false;
            }
        }
        if (worldPolygon != null) {
            return !worldPolygon.contains(latLng);
        }
        else {
            return true;
        }
    }

    /**
     * 构造地图不可编辑的区域
     */
    private void buildMaskPolygon() {
        // A rectangle spanning latitudes 90 to -90 and longitudes -179 to 179, with a translucent
        // grey fill and stroke. Type "0" areas are cut into it as holes before it is added to the
        // map.
        maskOptions = new PolygonOptions();
        LatLng p1 = new LatLng(90, -179);
        LatLng p2 = new LatLng(90, 179);
        LatLng p3 = new LatLng(-90, 179);
        LatLng p4 = new LatLng(-90, -179);
        maskOptions
                .fillColor(0x33616161)
                .strokeWidth(1)
                .strokeColor(0x33616161)
                .add(p1, p2, p3, p4);
    }


    /**
     * Reads area_list_<type> from the app's files directory. If the file is missing,
     * FetchAreaService is started with the type and nothing is drawn. If it exists, each "list"
     * entry's "points" array of pointLat and pointLng becomes one area.
     */
    private void loadAreaList(String type) {
        prohibitPolygons.clear();
        String fileName = "/area_list_" + type;
        File areaFile = new File(getActivity().getFilesDir() + fileName);
        if (!areaFile.exists()) {
            Intent intent = new Intent(getActivity(), FetchAreaService.class);
            intent.putExtra("type", type);
            getActivity().startService(intent);
        } else {
            String areaFileContent;
            try {
                // The buffer is sized by available() and filled by a single read. Any exception
                // here ends the call with nothing drawn for this type.
                FileInputStream in = new FileInputStream(areaFile);
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                areaFileContent = new String(buffer);
                in.close();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }
            try {
                JSONObject areaJsonInfo = new JSONObject(areaFileContent);
                JSONArray areaListInfo = areaJsonInfo.getJSONArray("list");
                for (int i = 0; i < areaListInfo.length(); i++) {
                    List<LatLng> areasPoints = new ArrayList<>();
                    JSONArray points = areaListInfo.optJSONObject(i).getJSONArray("points");
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject LatLngInfo = points.optJSONObject(j);
                        areasPoints.add(new LatLng(LatLngInfo.getDouble("pointLat"), LatLngInfo.getDouble("pointLng")));
                    }
                    // Type "0" areas become holes in the mask. Every other type becomes a white
                    // polygon added to the map and to prohibitPolygons.
                    if ("0".equals(type)) {
                        PolygonHoleOptions areaPolygonOptions = new PolygonHoleOptions();
                        areaPolygonOptions.addAll(areasPoints);
                        maskOptions.addHoles(areaPolygonOptions);
                    }
                    else {
                        PolygonOptions areaPolygonOptions = new PolygonOptions();
                        areaPolygonOptions.fillColor(0xFFFFFFFF)
                                .strokeWidth(1)
                                .strokeColor(0x7fFFFFFF)
                                .addAll(areasPoints);
                        prohibitPolygons.add(aMap.addPolygon(areaPolygonOptions));
                    }
                }
                // The mask is added only once, after all of its holes are in place.
                if ("0".equals(type)) {
                    worldPolygon = aMap.addPolygon(maskOptions);
                }
                // The stamp is kept and stored only when parsing gets this far; a JSONException
                // skips it.
                lastStamp = areaJsonInfo.getString("lastStamp");
                PreferenceUtil.putString("area_stamp", lastStamp);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onError(int resId) {
        UiConfig.showError(getActivity(), resId);
    }

    @Override
    public void showToast(String text) {
        AMapErrorHandler.showToast(getActivity(), text);
    }

    /**
     * True while no area file has been parsed. After that, it is true only if a stored stamp
     * exists and differs from lastStamp, and a missing stored stamp counts as unchanged.
     */
    private boolean isAreaStampChanged() {
        if (lastStamp == null) {
            return true;
        }
        else {
            String oldStamp = PreferenceUtil.getString("area_stamp", null);
            return !(oldStamp == null || oldStamp.equals(lastStamp));
        }
    }

}
