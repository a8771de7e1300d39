/*
 * Loads chat rooms for the part of an AMap map on screen, draws them as bubble markers and keeps
 * them current. A settled camera move (debounced) or a one-minute timer turns the visible region,
 * widened by the largest marker size, into a room query. diffRoomsMapper then destroys markers
 * that collide with ones already kept and passes on only new, non-colliding rooms. showChatRooms
 * adds those rooms, then re-arms the camera listener, the timer and a five-second poll that
 * updates or removes markers by id; channelMarkers is the shared id-to-marker table these steps
 * read and prune. The presenter also locates the user, jumps to server geo points, shows pin and
 * dot markers, supplies map style files and takes blurred screenshots, while onStop disposes the
 * subscriptions.
 */
package com.zalnorio.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiPredicate;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.entity.IChannel;
import com.zalnorio.error.ErrorCodeException;
import com.zalnorio.mvp.view.MapActionListener;
import com.zalnorio.service.ApiClient;
import com.zalnorio.service.CacheDirectories;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.ChatRoomInfo;
import com.zalnorio.service.response.ChatRoomListWrap;
import com.zalnorio.service.response.GeoPoint;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.anim.ViewAnimations;
import com.zalnorio.utils.BitmapUtils;
import com.zalnorio.utils.CoordinateUtils;
import com.zalnorio.utils.ErrorObserver;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Presenter for a MapActionListener view; it holds the map and the application context and owns
 * the Rx subscriptions it starts, so onStop must run to release them.
 */
public class MapPresenter extends ErrorHandlingPresenter<MapActionListener> {

    private static final String TAG = "MapPresenter";

    private static final int REFRESH_INTERVAL = 10000;

    /**
     * Blur radius passed to BitmapUtils.blurBitmap for map screenshots.
     */
    private static final int SCREEN_SHOT_RADIUS = 12;

    /**
     * Tag stored on each marker through Marker.setObject. kind separates channel bubbles from pin
     * and dot markers, data holds the IChannel or ChatRoomInfo of a channel marker, and
     * width/height are the icon size in pixels, used to build the marker's screen rectangle for
     * overlap tests.
     */
    public static class MarkerData {

        /**
         * Kind used for both pin and dot markers; their tag has no data and zero size, and
         * overlapsAnyMarker skips them.
         */
        static final int KIND_PIN = 1;
        public static final int KIND_CHANNEL = 2;

        public final int kind;
        public Object data;
        private final int width;
        private final int height;

        MarkerData(int kind, Object data, int width, int height) {
            this.kind = kind;
            this.data = data;
            this.width = width;
            this.height = height;
        }

        /**
         * Size-only tag with null data, built from a freshly rendered icon just to compute a
         * room's would-be screen rectangle in the overlap checks; it is never attached to a
         * marker.
         */
        MarkerData(int width, int height) {
            kind = KIND_CHANNEL;
            this.width = width;
            this.height = height;
        }

        /**
         * Wraps the data in a new tag; a null icon gives a 0x0 size, so such a marker's rectangle
         * collapses to a single point.
         */
        static void attachData(Marker marker, int kind, Object data, BitmapDescriptor icon) {
            marker.setObject(new MarkerData(kind, data,
                    icon != null ? icon.getWidth() : 0, icon != null ? icon.getHeight() : 0));
        }

        static void attachKind(Marker marker, int kind) {
            attachData(marker, kind, null, null);
        }

        /**
         * Screen rectangle of a marker anchored at its bottom-left corner (anchor 0,1 in
         * addChannelMarker): central is that corner, and the box runs up by height and right by
         * width. For central (100,200) and an 80x40 icon the result is Rect(100,160,180,200).
         */
        public Rect toRect(Point central) {
            return new Rect(central.x, central.y - height, central.x + width, central.y);
        }
    }

    /**
     * True only for an ok response whose data has a non-null, non-empty chatroomList; every other
     * shape maps to false.
     */
    final Function<AliceResponse<ChatRoomListWrap>, Boolean> hasRoomsMapper = new Function<AliceResponse<ChatRoomListWrap>, Boolean>() {
        @Override
        public Boolean apply(AliceResponse<ChatRoomListWrap> responseData) throws Exception {
            if (!responseData.isOk()) {
                return false;
            }
            final ChatRoomListWrap data = responseData.getData();
            if (data == null || data.chatroomList == null) {
                return false;
            }
            if (data.chatroomList.isEmpty()) {
                return false;
            }
            return true;
        }
    };

    /**
     * Turns a visible region into a chat room query. The area is grown leftwards by markerMaxWidth
     * pixels and downwards by markerMaxHeight pixels, because a bubble anchored at its bottom-left
     * corner just left of or below the screen still reaches into view.
     */
    private final Function<VisibleRegion, Flowable<AliceResponse<ChatRoomListWrap>>> visibleRegionMapper = new Function<VisibleRegion, Flowable<AliceResponse<ChatRoomListWrap>>>() {
        @Override
        public Flowable<AliceResponse<ChatRoomListWrap>> apply(VisibleRegion visibleRegion) throws Exception {
            Projection projection = aMap.getProjection();

            // Screen point (-markerMaxWidth, 0) is the top-left corner pushed left off screen; its
            // LatLng becomes the query origin.
            LatLng leftLatLng = projection.fromScreenLocation(new Point(-UiConfig.markerMaxWidth, 0));

            // The bottom-left corner of the screen, moved down by the tallest marker, gives the
            // bottom edge of the query.
            Point markerMaxHeightPoint = projection.toScreenLocation(visibleRegion.nearLeft);

            markerMaxHeightPoint.y += UiConfig.markerMaxHeight;

            LatLng bottomLatLng = projection.fromScreenLocation(markerMaxHeightPoint);


            // Query width runs from the shifted left edge to the far-right corner, and query
            // height runs from the far-left (top) corner to the shifted bottom; both come from
            // CoordinateUtils.distance and are cut to long for the request.
            double maxWidth = CoordinateUtils.distance(leftLatLng,
                    visibleRegion.farRight);


            double maxHeight = CoordinateUtils.distance(visibleRegion.farLeft, bottomLatLng);


            // The shifted top-left corner as the server's plane x/y pair, sent as the origin of
            // the query area.
            int[] offsetPoint = CoordinateUtils.toPlanePoint(leftLatLng);

            Logger.debug(offsetPoint[0] + "    " + offsetPoint[1] + "    " + ((long) (maxWidth)) + "    " + ((long) (maxHeight)));
            return ApiClient.getInstance().fetchChatRooms(offsetPoint[0], offsetPoint[1],
                    (long) maxWidth, (long) maxHeight);
        }
    };
    /**
     * Holds the subscriptions that onStop clears in one call; the camera and screenshot
     * subscribers are never added here and are disposed through their own fields.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private DisposableSubscriber screenShotSubscription;
    private DisposableSubscriber<List<ChatRoomInfo>> cameraSubscription;
    /**
     * Pin animations, rebuilt on each showPinMarker call and read through these fields by the
     * listeners that chain them.
     */
    private Animation pulseAnimation;
    private Animation scaleOutAnimation;
    private Animation scaleInAnimation;

    /**
     * Five-second id poll started by refreshMarkers.
     */
    private DisposableSubscriber markerRefreshSubscription;

    /**
     * The single pin marker, created on the first showPinMarker call and only moved afterwards.
     */
    private Marker pinMarker;
    private final AMap aMap;
    private Context context;
    /**
     * Channel id to its bubble marker. addChannelMarker adds entries, while diffRoomsMapper and
     * the five-second poll destroy markers and remove their entries.
     */
    private HashMap<Long, Marker> channelMarkers = new HashMap<Long, Marker>();
    private Marker dotMarker;
    /**
     * Minute-by-minute region reload started by startMinuteTimer.
     */
    private DisposableSubscriber minuteTimerSubscription;

    /**
     * 获取mapData
     */
    public static MarkerData getMarkerData(Marker marker) {
        // Returns the tag set through MarkerData.attachData; a marker without one is logged and
        // gives null, so callers must check.
        MarkerData markerData = (MarkerData) marker.getObject();
        if (markerData == null) {
            Log.e(TAG, "Clicked unknown marker : " + marker);
            markerData = null;
        }
        return markerData;
    }

    public MapPresenter(AMap aMap, Context context) {
        this.aMap = aMap;
        // The application context outlives any activity passed in; it is what inflation, resources
        // and the location client use here.
        this.context = context.getApplicationContext();
    }

    /**
     * Subscribes to camera moves, dropping any earlier chain. A settled camera position that
     * follows 300 ms of quiet and differs from the previous one becomes the current visible
     * region. The five-second poll and minute timer are then stopped, the region is queried, the
     * result is diffed against existing markers on the main thread, and the new rooms go to
     * showChatRooms.
     */
    private void listenCameraChanged() {
        Logger.debug("mapdbg  listenCameraChanged");
        // Keeps a single listener chain live; observeCameraChange also replaces the map's one
        // camera listener.
        RxSchedulers.disposeSafely(cameraSubscription);
        // retry() resubscribes everything upstream after a failed query, the camera source
        // included, so listening continues after network errors. diffRoomsMapper sits after
        // observeOn(mainThread) because it creates and destroys map markers.
        cameraSubscription = observeCameraChange(aMap)
                .debounce(300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged(new BiPredicate<CameraPosition, CameraPosition>() {
                    @Override
                    public boolean test(CameraPosition cameraPreview, CameraPosition cameraPostview) throws Exception {
                        // Positions that are equal by CameraPosition.equals are skipped, so a
                        // camera that settles in the same place does not fetch again.
                        return cameraPreview.equals(cameraPostview);
                    }
                })
                .map(new Function<CameraPosition, VisibleRegion>() {
                    @Override
                    public VisibleRegion apply(CameraPosition cameraPosition) throws Exception {
                        Projection projection = aMap.getProjection();
                        VisibleRegion visibleRegion = projection.getVisibleRegion();
                        return visibleRegion;
                    }
                })
                .doOnNext(new Consumer<VisibleRegion>() {
                    @Override
                    public void accept(VisibleRegion visibleRegion) throws Exception {


                        // A fresh query is about to replace the marker set, so the id poll and the
                        // minute timer stop here; showChatRooms restarts both.
                        RxSchedulers.disposeSafely(markerRefreshSubscription);
                        RxSchedulers.disposeSafely(minuteTimerSubscription);

                    }
                })
                .flatMap(visibleRegionMapper)
                .retry()
                .observeOn(AndroidSchedulers.mainThread())
                .map(diffRoomsMapper)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Object roomInfoList) {
                        updateRooms((List<ChatRoomInfo>) roomInfoList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.error(throwable);
                    }

                    @Override
                    public void onComplete() {

                    }


                    // Logs how many rooms need a new marker and hands them to showChatRooms.
                    public void updateRooms(List<ChatRoomInfo> chatRoomInfos) {
                        Logger.debug("alicee " + chatRoomInfos.size());

                        showChatRooms(chatRoomInfos);

                    }
                });


    }

    /**
     * Adds a marker for each room that diffRoomsMapper let through, then re-arms the camera
     * listener, restarts the minute timer one minute out and starts the five-second poll. The
     * order matters: refreshMarkers snapshots channelMarkers, so the new markers must be added
     * first to be included.
     */
    private void showChatRooms(List<ChatRoomInfo> chatRoomInfos) {
        // Stops the old poll and timer before the marker set changes, so neither keeps working
        // from an outdated id list.
        RxSchedulers.disposeSafely(markerRefreshSubscription);
        RxSchedulers.disposeSafely(minuteTimerSubscription);
        for (ChatRoomInfo chatRoomInfo : chatRoomInfos) {
            addChannelMarker(chatRoomInfo);
        }

        listenCameraChanged();
        startMinuteTimer(false);

        refreshMarkers();
    }


    /**
     * Reconciles a region response with the markers on screen and returns only the rooms that
     * still need a marker. Rooms are visited in response order, and each accepted room goes into
     * placed. An existing marker that collides with anything in placed is destroyed, and a new
     * room that collides is skipped. Example: for a response [A with a marker, B new, C new
     * overlapping B], A is kept, the result is [B], C is dropped, and every marker other than A is
     * destroyed.
     */
    Function<AliceResponse<ChatRoomListWrap>, List<ChatRoomInfo>> diffRoomsMapper = new Function<AliceResponse<ChatRoomListWrap>, List<ChatRoomInfo>>() {
        @Override
        public List<ChatRoomInfo> apply(AliceResponse<ChatRoomListWrap> chatRoomListWrapResponse) throws Exception {

            // Stays null for a missing, failed or data-less response; then the result is empty and
            // the pruning loop destroys every current channel marker.
            List<ChatRoomInfo> responserooms = null;

            if (chatRoomListWrapResponse != null) {
                if (chatRoomListWrapResponse.getData() != null && chatRoomListWrapResponse.getData().chatroomList != null) {
                    Logger.debug("mapdev  " + chatRoomListWrapResponse.getData().chatroomList.size());
                }
                if (chatRoomListWrapResponse.isOk() && chatRoomListWrapResponse.getData() != null) {
                    responserooms = chatRoomListWrapResponse.getData().chatroomList;
                }
            }


            ArrayList<ChatRoomInfo> rest = new ArrayList<>();//未被遮盖的
            ArrayList<ChatRoomInfo> placed = new ArrayList<>();// shown so far; a room overlapping one is covered
            // Channel ids whose marker survives this pass; the pruning loop removes all the
            // others.
            HashSet<Long> existMarkerIds = new HashSet<>();

            if (responserooms != null) {

                for (ChatRoomInfo chatRoomInfo : responserooms) {
                    Marker marker = channelMarkers.get(chatRoomInfo.getChannelId());

                    // Only markers that carry a tag take this branch; a marker without one is
                    // handled like a new room.
                    if (marker != null && marker.getObject() != null) {
                        MarkerData markerData = (MarkerData) marker.getObject();

                        // Compares the marker's current screen rectangle with the would-be
                        // rectangles of rooms already accepted in this pass, so rooms earlier in
                        // the response take precedence.
                        boolean  covered = MapPresenter.this.overlapsMarkerData(marker, markerData, placed);
                        if(covered){
                            Logger.debug ( "mapdev   移除" );
                            // The entry is removed here as well as destroyed, so the pruning loop
                            // below does not reach this marker again.
                            marker =   channelMarkers.remove(chatRoomInfo.getChannelId());
                            marker.destroy();//移除遮盖的marker
                            continue;
                        }else{

                            existMarkerIds.add(chatRoomInfo.getChannelId());
                            placed.add(chatRoomInfo);
                            Logger.debug ( "mapdev 准备保持" );
                        }


                        // Only logs; the outcome does not change what is kept.
                        if (!MapPresenter.this.overlapsMarkerData(marker, markerData, rest)) {
                            Logger.debug ( "mapdev 保持" );
                        }
                        continue;
                    }

                    // A new room is accepted only if its would-be icon rectangle misses every room
                    // accepted so far.
                    if (!overlapsRoom(chatRoomInfo, placed)) {
                        Logger.debug ( "mapdev 允许继续添加" );
                        rest.add(chatRoomInfo);
                        placed.add(chatRoomInfo);
                    }
                }
            }


            // Destroys and unregisters each marker whose channel did not survive this pass,
            // editing the map through the iterator's remove while walking it.
            for (Iterator<Map.Entry<Long, Marker>> iterator = MapPresenter.this.channelMarkers.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Long, Marker> existChannelIdAndMarker = iterator.next();
                if (!existMarkerIds.contains(existChannelIdAndMarker.getKey())) {
                    existChannelIdAndMarker.getValue().destroy();
                    iterator.remove();
                    Logger.debug ( "mapdev  确定移除" );
                }
            }
            Logger.debug ( "mapdev  返回的数量"+rest.size() );
            return rest;
        }
    };

    /**
     * Applies the same reconciliation as diffRoomsMapper: uncovered existing markers are kept,
     * covered or missing ones are destroyed, and new uncovered rooms are returned. Only its
     * logging differs.
     */
    Function<AliceResponse<ChatRoomListWrap>, List<ChatRoomInfo>> refreshRoomsMapper = new Function<AliceResponse<ChatRoomListWrap>, List<ChatRoomInfo>>() {
        @Override
        public List<ChatRoomInfo> apply(AliceResponse<ChatRoomListWrap> chatRoomListWrapResponse) throws Exception {


            List<ChatRoomInfo> responserooms = null;

            if (chatRoomListWrapResponse != null) {
                if (chatRoomListWrapResponse.getData() != null && chatRoomListWrapResponse.getData().chatroomList != null) {
                    Logger.debug("mapdev  " + chatRoomListWrapResponse.getData().chatroomList.size());
                }
                if (chatRoomListWrapResponse.isOk() && chatRoomListWrapResponse.getData() != null) {
                    responserooms = chatRoomListWrapResponse.getData().chatroomList;
                }
            }


            ArrayList<ChatRoomInfo> rest = new ArrayList<>();//未被遮盖的
            ArrayList<ChatRoomInfo> placed = new ArrayList<>();// shown so far; a room overlapping one is covered
            HashSet<Long> existMarkerIds = new HashSet<>();

            if (responserooms != null) {

                for (ChatRoomInfo chatRoomInfo : responserooms) {
                    Marker marker = channelMarkers.get(chatRoomInfo.getChannelId());

                    if (marker != null && marker.getObject() != null) {
                        MarkerData markerData = (MarkerData) marker.getObject();

                        boolean  covered = MapPresenter.this.overlapsMarkerData(marker, markerData, placed);
                        if(covered){
                            Logger.debug ( "mapdev   移除" );
                            marker =   channelMarkers.remove(chatRoomInfo.getChannelId());
                            marker.destroy();
                            continue;
                        }else{
                            existMarkerIds.add(chatRoomInfo.getChannelId());
                            placed.add(chatRoomInfo);
                        }


                        MapPresenter.this.overlapsMarkerData(marker, markerData, rest);
                        continue;
                    }

                    if (!overlapsRoom(chatRoomInfo, placed)) {
                        rest.add(chatRoomInfo);
                        placed.add(chatRoomInfo);
                    }
                }
            }


            for (Iterator<Map.Entry<Long, Marker>> iterator = MapPresenter.this.channelMarkers.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Long, Marker> existChannelIdAndMarker = iterator.next();
                if (!existMarkerIds.contains(existChannelIdAndMarker.getKey())) {
                    existChannelIdAndMarker.getValue().destroy();
                    iterator.remove();
                    Logger.debug ( "mapdev  确定移除" );
                }
            }
            Logger.debug ( "mapdev  返回的数量"+rest.size() );
            return rest;
        }
    };

    /**
     * True if the existing marker's screen rectangle, taken from its tag size at its current
     * projected position, intersects the would-be rectangle of any listed room. Each room's icon
     * is rendered again through createMarkerIcon just to learn its size, so the cost grows with
     * the list. On a hit Rect.intersect narrows markerRect to the overlap, and the method then
     * returns at once.
     */
    private boolean overlapsMarkerData(Marker existMarker, MarkerData existMarkerData, ArrayList<ChatRoomInfo> rest) {

        Rect markerRect = existMarkerData.toRect(aMap.getProjection().toScreenLocation(existMarker.getPosition()));

        for (ChatRoomInfo chatRoomInfo : rest) {
            BitmapDescriptor icon = createMarkerIcon(chatRoomInfo);
            MarkerData roomData = new MarkerData(icon.getWidth(), icon.getHeight());

            if (markerRect.intersect(getScreenRect(chatRoomInfo.getX(), chatRoomInfo.getY(), roomData))) {
                return true;
            }
        }
        return false;
    }


    /**
     * The same test for a room that has no marker yet: both rectangles come from freshly rendered
     * icons placed at the rooms' server coordinates under the current projection.
     */
    private boolean overlapsRoom(ChatRoomInfo room, ArrayList<ChatRoomInfo> rest) {

        BitmapDescriptor icon = createMarkerIcon(room);
        MarkerData roomData = new MarkerData(icon.getWidth(), icon.getHeight());
        Rect markerRect = getScreenRect(room.getX(), room.getY(), roomData);

        for (ChatRoomInfo chatRoomInfo : rest) {
            BitmapDescriptor otherIcon = createMarkerIcon(chatRoomInfo);
            MarkerData otherData = new MarkerData(otherIcon.getWidth(), otherIcon.getHeight());

            if (markerRect.intersect(getScreenRect(chatRoomInfo.getX(), chatRoomInfo.getY(), otherData))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the server's plane x/y into longitude and latitude (index 0 longitude, index 1
     * latitude, as the LatLng call shows), projects that to the screen and builds the bubble
     * rectangle anchored there.
     */
    private Rect getScreenRect(int x, int y, MarkerData existMarkerData) {
        double[] xy = CoordinateUtils.toLngLat(x, y);
        Point screenLocation = aMap.getProjection().toScreenLocation(new LatLng(xy[1], xy[0]));
        return existMarkerData.toRect(screenLocation);
    }

    /**
     * Bridges AMap's camera callback into a Flowable that emits only when a move finishes.
     * Cancelling clears the map's listener, and LATEST keeps just the newest position if the
     * consumer lags behind. The map holds a single such listener, so a second subscription
     * replaces the first.
     */
    private Flowable<CameraPosition> observeCameraChange(final AMap aMap) {

        return Flowable.create(
                new FlowableOnSubscribe<CameraPosition>() {
                    @Override
                    public void subscribe(final FlowableEmitter<CameraPosition> e) throws Exception {
                        AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {

                            }

                            @Override
                            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                                e.onNext(cameraPosition);
                            }
                        };
                        e.setCancellable(new Cancellable() {
                            @Override
                            public void cancel() throws Exception {
                                aMap.setOnCameraChangeListener(null);
                            }
                        });
                        aMap.setOnCameraChangeListener(onCameraChangeListener);
                    }
                }, BackpressureStrategy.LATEST);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the grouped subscriptions first, then disposes the ones held in fields, since the
        // camera and screenshot subscriptions are reachable only through their fields.
        disposables.clear();
        RxSchedulers.disposeSafely(markerRefreshSubscription);
        RxSchedulers.disposeSafely(screenShotSubscription);
        RxSchedulers.disposeSafely(minuteTimerSubscription);
        RxSchedulers.disposeSafely(cameraSubscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 查询目标坐标并移动地图
     */
    public void moveToGeoPoint(double x, double y, int type, long index) {

        // Asks the server for a target point, passing x, y, type and index through, and moves the
        // view there. A response that is not ok logs its message and yields no target. In the
        // returned point, y is latitude and x is longitude. Loading shows on start and hides on
        // completion or error.
        final DisposableSubscriber subscription = ApiClient.getInstance().fetchGeoPoint(x, y, type, index)
                .map(new Function<AliceResponse<GeoPoint>, LatLng>() {
                    @Override
                    public LatLng apply(AliceResponse<GeoPoint> geoPointAliceResponse) throws Exception {
                        LatLng llTarget = null;
                        if (geoPointAliceResponse != null) {
                            if (!geoPointAliceResponse.isOk()) {
                                Logger.errorTagged(TAG, "leap" + geoPointAliceResponse.getMsg());
                            } else {
                                GeoPoint geoPoint = geoPointAliceResponse.getData();

                                llTarget = new LatLng(geoPoint.y, geoPoint.x);
                            }
                        }

                        return llTarget;
                    }
                })
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().showLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        moveCamera(((LatLng) o));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MapPresenter.this.handleError(throwable);
                        getView().hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }

                    public void moveCamera(LatLng llTarget) {

                        if (llTarget != null) {
                            getView().moveToLocation(llTarget, false);
                        }
                    }
                });

        // Kept in disposables so onStop cancels a lookup still in flight.
        disposables.add(subscription);
    }

    /**
     * 定位我
     */
    public void locateMe() {


        // Takes one high-accuracy location fix with address lookup and reports it to the view,
        // failing after a 10-second timeout. The listener emits the fix when its error code is 0,
        // and otherwise errors with that code, or with 0 for a null location. The emitter ignores
        // the onComplete that follows an onError.
        final DisposableSubscriber subscription = Flowable.create(new FlowableOnSubscribe<AMapLocation>() {
            @Override
            public void subscribe(final FlowableEmitter<AMapLocation> e) throws Exception {


                AMapLocationListener observer = new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        if (aMapLocation == null) {
                            e.onError(new ErrorCodeException(0));
                        } else {
                            if (aMapLocation.getErrorCode() == 0) {
                                e.onNext(aMapLocation);
                            } else {
                                e.onError(new ErrorCodeException(aMapLocation.getErrorCode()));
                            }
                        }
                        e.onComplete();
                    }
                };

                // A new client for each request; the cancellable stops and destroys it when the
                // stream ends or is disposed, including when the timeout fires.
                final AMapLocationClient locationClient = new AMapLocationClient(context);
                AMapLocationClientOption locationOption = new AMapLocationClientOption();
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);


                // The cleanup is in place before startLocation, so it covers any way the stream
                // ends.
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        locationClient.stopLocation();
                        locationClient.onDestroy();
                    }
                });


                locationClient.setLocationListener(observer);

                // Options are applied before startLocation; setOnceLocation makes the client
                // deliver a single fix.
                locationOption.setOnceLocation(true);
                locationOption.setNeedAddress(true);
                locationClient.setLocationOption(locationOption);
                locationClient.startLocation();

            }
        }, BackpressureStrategy.LATEST)
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().onLocateStart();
                    }

                    @Override
                    public void onNext(Object o) {
                        moveToLocation((AMapLocation) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MapPresenter.this.handleError(e);
                        getView().onLocateEnd();
                    }

                    @Override
                    public void onComplete() {
                        getView().onLocateEnd();
                    }

                    public void moveToLocation(AMapLocation location) {
                        // Converts the fix into a LatLng for the view.
                        getView().onLocationChanged(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                });

        disposables.add(subscription);
    }

    /**
     * Returns a path to the map style file: styleType 1 is day, 2 is night, and any other value is
     * the default style. The file lives in the cache directory and is copied from the raw resource
     * on first use; if the copy fails the result is null.
     */
    public String getStyleFilePath(int styleType) {
        File filesDir = null;
        if (styleType == 1) {
            filesDir = new File(CacheDirectories.getCachePath(), "style_day");
        } else if (styleType == 2) {
            filesDir = new File(CacheDirectories.getCachePath(), "style_night");
        } else {
            filesDir = new File(CacheDirectories.getCachePath(), "style_0207_final");
        }

        // An existing file is reused as it is, without checking its contents.
        if (filesDir.exists()) {
            return filesDir.getAbsolutePath();
        }
        return copyStyleFile(filesDir.getAbsolutePath(), styleType);
    }

    @Nullable
    private String copyStyleFile(String filePath, int styleType) {

        InputStream is = null;
        try {
            if (styleType == 1) {
                is = context.getResources().openRawResource(R.raw.style_day);
            } else if (styleType == 2) {
                is = context.getResources().openRawResource(R.raw.style_night);
            } else {
                is = context.getResources().openRawResource(R.raw.style_0207_final);
            }

            File file = new File(filePath);
            OutputStream out = null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            // read returns -1 at end of stream, and the > 0 test stops the loop there.
            while ((len = is.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            is.close();
            out = null;
            is = null;
            return filePath;
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }

    }

    /**
     * Shows the pin at latLng, creating it on the first call and moving it afterwards. It then
     * plays scale-in (0 to 1 over 1 s), a 2 s hold at full size and scale-out (1 to 0 over 0.5 s),
     * after which the pin is hidden; each stage's end listener starts the next.
     */
    public void showPinMarker(LatLng latLng) {
        if (pinMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.draggable(false);
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.pin_map)));

            pinMarker = aMap.addMarker(options);
            // Tagged as a pin with zero size, so the channel overlap checks ignore it.
            MarkerData.attachKind(pinMarker, MarkerData.KIND_PIN);
        } else {
            pinMarker.setPosition(latLng);
        }

        Animation.AnimationListener scaleOutAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                pinMarker.setVisible(false);
            }
        };
        Animation.AnimationListener pulseAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                pinMarker.setAnimation(scaleOutAnimation);
                pinMarker.startAnimation();
            }
        };
        Animation.AnimationListener scaleInAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                pinMarker.setAnimation(pulseAnimation);
                pinMarker.startAnimation();
            }
        };
        // All three animations are rebuilt on every call, and the listeners read them through the
        // fields, so a new call replaces the chain for the same pin.
        scaleInAnimation = new ScaleAnimation(0, 1, 0, 1);
        scaleInAnimation.setDuration(1000);
        scaleInAnimation.setInterpolator(new DecelerateInterpolator());

        // Scaling from 1 to 1 keeps the pin still; this stage only fills the time between growing
        // and shrinking.
        pulseAnimation = new ScaleAnimation(1, 1, 1, 1);
        pulseAnimation.setDuration(2000);
        pulseAnimation.setAnimationListener(pulseAnimationListener);

        scaleOutAnimation = new ScaleAnimation(1, 0, 1, 0);
        scaleOutAnimation.setDuration(500);
        scaleOutAnimation.setInterpolator(new DecelerateInterpolator());
        scaleOutAnimation.setAnimationListener(scaleOutAnimationListener);

        // Made visible again because the previous scale-out hid it.
        pinMarker.setVisible(true);
        pinMarker.setAnimation(scaleInAnimation);
        scaleInAnimation.setAnimationListener(scaleInAnimationListener);
        pinMarker.startAnimation();
    }


    /**
     * Shows a single dot marker at latLng, creating it once and moving it on later calls, with no
     * animation; it is tagged like the pin.
     */
    public void showDotMarker(LatLng latLng) {
        if (dotMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.draggable(false);
            options.position(latLng);
            options.anchor(0.5f, 0.5f);
            options.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                            context.getResources(), R.drawable.dot)));

            dotMarker = aMap.addMarker(options);
            MarkerData.attachKind(dotMarker, MarkerData.KIND_PIN);
        } else {
            dotMarker.setPosition(latLng);
        }
    }


    /**
     * Adds a channel bubble anchored at its bottom-left corner on the channel's LatLng. The marker
     * starts hidden, with no icon set through its options, and the view and marker are handed to
     * ViewAnimations.animateMarkerReveal. The rendered bitmap's size goes into the tag for overlap
     * checks, and the marker is registered under the channel id.
     */
    public Marker addChannelMarker(IChannel channel) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.anchor(0, 1.0f);
        markerOptions.position(channel.getLatLng());

        final View marker = createMarkerView(channel);
        BitmapDescriptor bitmapDescriptor = ViewAnimations.viewToBitmap(marker);
        Marker newMarker = aMap.addMarker(markerOptions);
        newMarker.setVisible(false);
        MarkerData.attachData(newMarker, MarkerData.KIND_CHANNEL, channel, bitmapDescriptor);
        channelMarkers.put(channel.getChannelId(), newMarker);


        ViewAnimations.animateMarkerReveal(marker, newMarker);
        return newMarker;
    }

    /**
     * Inflates the bubble layout and fills it from the channel: the title, a text color and
     * background that depend on ownership, a lifeline progress bar under the title, and a type
     * icon for ASK, CHAT or ACTIVITIES that is hidden otherwise.
     */
    private View createMarkerView(IChannel channel) {
        View view = inflateMarkerView();
        TextView titleView = (TextView) view.findViewById(R.id.tv_title_view);
        ImageView ivType = (ImageView) view.findViewById(R.id.iv_type);
        titleView.setText(channel.getTitle());

        if (AccountManager.getInstance().isChannelOwner(channel)) {
            titleView.setTextColor(Color.WHITE);
            titleView.setBackgroundResource(R.drawable.bubble_bg_me);
        } else {
            titleView.setTextColor(Color.BLACK);
            titleView.setBackgroundResource(R.drawable.bubble_bg);
        }
        // Measured before the bar is built, because the bar width comes from the title's measured
        // width.
        measureView(view);

        Rect outPadding = new Rect();
        titleView.getBackground().getPadding(outPadding);
        // Bar width is the title width minus the background's left and right padding minus
        // avatarMediumPx; for example, a 300 px title with 20+20 padding and a 48 px avatar gives
        // 212 px. Progress is out of 100.
        Drawable progressDrawable = createProgressDrawable(titleView.getMeasuredWidth() - outPadding.left - outPadding.right - UiConfig.avatarMediumPx,
                UiConfig.dividerThicknessPx,
                100,
                channel.getLifelineProgress());

        titleView.setCompoundDrawablePadding(UiConfig.avatarSmallPx);
        // setCompoundDrawables uses the drawable's own bounds, which createProgressDrawable has
        // already set.
        titleView.setCompoundDrawables(null, null, null, progressDrawable);
        if (TextUtils.equals("ASK", channel.getCreateType())) {

            ivType.setImageResource(R.drawable.emoji_twitter_01);
            ivType.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals("CHAT", channel.getCreateType())) {

            ivType.setImageResource(R.drawable.emoji_twitter_02);

            ivType.setVisibility(View.VISIBLE);

        } else if (TextUtils.equals("ACTIVITIES", channel.getCreateType())) {
            ivType.setImageResource(R.drawable.emoji_twitter_03);
            ivType.setVisibility(View.VISIBLE);

        } else {
            ivType.setVisibility(View.GONE);
        }

        return view;

    }

    /**
     * Renders a fresh bubble view for the channel into an icon; it serves both as a marker icon
     * and for measuring would-be rectangles.
     */
    private BitmapDescriptor createMarkerIcon(IChannel channel) {
        return BitmapDescriptorFactory.fromView(createMarkerView(channel));
    }

    /**
     * Builds a bar of width by scaleBarHeight: a white layer under a left-to-right blue-to-red
     * gradient clipped from the left. The level value*10000/maxValue decides how much of the
     * gradient shows; value 37 of 100 gives level 3700, so 37% of the width is filled.
     */
    private Drawable createProgressDrawable(int width, int scaleBarHeight, int maxValue, int value) {
        ShapeDrawable background = new ShapeDrawable();
        Paint paint = background.getPaint();

        paint.setColor(Color.parseColor("#FFFFFF"));
        int[] colors = {Color.parseColor("#419cff"),
                Color.parseColor("#ff1c56")};
        GradientDrawable gBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        ClipDrawable clipDrawable = new ClipDrawable(gBackground, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] drawables = new Drawable[]{background, clipDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLevel((value * 10000) / maxValue);
        // Bounds are set here because setCompoundDrawables does not size the drawable.
        layerDrawable.setBounds(0, 0, width, scaleBarHeight);
        return layerDrawable;
    }

    /**
     * Inflated without a parent, so the root has no layout params until measureView adds them.
     */
    private View inflateMarkerView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.item_chat_rom_marker, null, false);
    }

    /**
     * True if rect intersects the rectangle of any channel marker in the list; markers without a
     * tag or of another kind are skipped.
     */
    private boolean overlapsAnyMarker(Rect rect, List<Marker> screenMarkers) {

        for (Marker otherMarker : screenMarkers) {
            MarkerData otherMarkerData = (MarkerData) otherMarker.getObject();
            if (otherMarkerData != null && otherMarkerData.kind == MarkerData.KIND_CHANNEL &&
                    overlapsMarker(rect, otherMarker, otherMarkerData)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Overlap is reported only at the map's maximum zoom and is false at any other zoom; it checks
     * against the markers AMap currently has on screen.
     */
    public boolean isOverlapping(Rect rect, CameraPosition cameraPostion) {

        if (cameraPostion.zoom != aMap.getMaxZoomLevel()) {
            return false;
        }
        return overlapsAnyMarker(rect, aMap.getMapScreenMarkers());
    }

    private boolean overlapsMarker(Rect rect, Marker otherMarker, MarkerData otherMarkerData) {

        // On a hit, Rect.intersect also narrows rect to the overlap, so the caller's rect changes.
        Rect otherRect = otherMarkerData.toRect(
                aMap.getProjection().toScreenLocation(otherMarker.getPosition()));

        return rect.intersect(otherRect);
    }


    /**
     * Inflates the text bubble used while dragging (white text on the drag background) and
     * measures it, so its size is known before use.
     */
    public TextView createTextMarkerView() {
        TextView textView = (TextView) View.inflate(context, R.layout.item_maker, null);
        textView.setBackgroundResource(R.drawable.bubble_bg_drag);
        textView.setTextColor(Color.WHITE);
        measureView(textView);
        return textView;
    }


    /**
     * Measures with unspecified width and height so the view takes its natural wrapped size, as
     * needed before it is turned into a bitmap or its measured width is read.
     */
    private void measureView(View markerView) {
        if (markerView.getLayoutParams() == null) {
            markerView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        markerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                heightMeasureSpec);
    }


    /**
     * Requests a map screenshot and blurs it with radius SCREEN_SHOT_RADIUS. Only status 1 emits a
     * bitmap; any other status is logged and completes empty. The result goes to an ErrorObserver,
     * and the aMap parameter is used rather than the field.
     */
    public void requestScreenShot(final AMap aMap) {
        Flowable<Bitmap> bitmapFlowable = Flowable.create(new FlowableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final FlowableEmitter<Bitmap> emitter) throws Exception {
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(final Bitmap bitmap) {
                    }

                    @Override
                    public void onMapScreenShot(final Bitmap bitmap, int status) {
                        if (status == 1) {
                            emitter.onNext(bitmap);
                        } else {
                            Logger.debugTagged(TAG, "地图渲染未完成");
                        }
                        emitter.onComplete();
                    }
                });
            }
        }, BackpressureStrategy.LATEST);


        screenShotSubscription = bitmapFlowable
                .map(new Function<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap apply(Bitmap bitmap) throws Exception {
                        if (bitmap != null) {
                            return BitmapUtils.blurBitmap(context, bitmap, SCREEN_SHOT_RADIUS);
                        } else {
                            return null;
                        }
                    }
                })
                .compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new ErrorObserver());
    }

    /**
     * Stops a pending screenshot together with its blur.
     */
    public void cancelScreenShot() {
        RxSchedulers.disposeSafely(screenShotSubscription);
    }

    /**
     * Polls every 5 s, after a first 5 s delay, the rooms whose markers are on the map now, and
     * updates those markers from each answer. The id list is a snapshot, and with no markers
     * nothing is started.
     */
    private void refreshMarkers() {

        RxSchedulers.disposeSafely(markerRefreshSubscription);

        ArrayList<Long> channelIdInMap = new ArrayList<>();

        for (Marker marker : channelMarkers.values()
                ) {
            MarkerData markerData = getMarkerData(marker);

            //更新channelIdInMap
            if (markerData != null) {
                IChannel channel = (IChannel) markerData.data;
                long channelId = channel.getChannelId();
                channelIdInMap.add(channelId);
            }
        }

        int size = channelIdInMap.size();
        if (size > 0) {
            // Copied into a primitive array for fetchChatRoomsByIds; the anonymous function
            // captures it, so it must stay unassigned afterwards.
            long[] originalArray = new long[size];
            int id = 0;
            for (Long original : channelIdInMap) {
                originalArray[id] = original;
                id++;
            }

            // onBackpressureDrop discards ticks that downstream has not requested.
            markerRefreshSubscription =
                    Flowable
                            .interval(5, 5, TimeUnit.SECONDS).onBackpressureDrop().flatMap(new Function<Long, Flowable<AliceResponse<ChatRoomListWrap>>>() {
                        @Override
                        public Flowable<AliceResponse<ChatRoomListWrap>> apply(Long aLong) throws Exception {
                            return ApiClient.getInstance().fetchChatRoomsByIds(originalArray);
                        }
                    }).map(new Function<AliceResponse<ChatRoomListWrap>, List<ChatRoomInfo>>() {
                @Override
                public List<ChatRoomInfo> apply(AliceResponse<ChatRoomListWrap> chatRoomListWrapAliceResponse) throws Exception {
                    if (chatRoomListWrapAliceResponse != null && chatRoomListWrapAliceResponse.isOk()
                            && chatRoomListWrapAliceResponse.getData() != null) {
                        return chatRoomListWrapAliceResponse.getData().chatroomList;
                    }
                    return null;
                }
            }).compose(RxSchedulers.ioToMainFlowable())
                            .subscribeWith(new DisposableSubscriber() {
                                @Override
                                public void onNext(Object aliceResponse) {
                                    syncMarkers((List<ChatRoomInfo>) aliceResponse);
                                }

                                // An error ends this poll, which starts again only when
                                // refreshMarkers runs again.
                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }

                                // For each returned room that has a marker, progress 0 destroys
                                // the marker, and any other value replaces its tag data and icon.
                                // Markers whose id the answer did not list are destroyed
                                // afterwards, while a null list changes nothing.
                                public void syncMarkers(List<ChatRoomInfo> responseRooms) {
                                    if (responseRooms != null) {

                                        // Starts with every marked id and strikes off each one the
                                        // answer mentions; the ids left over are pruned.
                                        HashSet<Long> existChannelIds = new HashSet<Long>(channelMarkers.keySet());
                                        for (ChatRoomInfo responseRoom : responseRooms) {

                                            long channelId = responseRoom.getChannelId();
                                            Marker marker;

                                            if ((marker = channelMarkers.get(channelId)) != null) {

                                                existChannelIds.remove(channelId);
                                                if (responseRoom.getLifelineProgress() == 0) {
                                                    marker.destroy();
                                                    channelMarkers.remove(channelId);
                                                } else {
                                                    MarkerData markerData = getMarkerData(marker);
                                                    if (markerData != null) {

                                                        markerData.data = responseRoom;

                                                        // The icon is rendered again so the title and
                                                        // progress bar show the new values.
                                                        marker.setIcon(createMarkerIcon(responseRoom));
                                                    }
                                                }
                                            }

                                        }
                                        for (Long channelId : existChannelIds) {
                                            Marker marker = channelMarkers.get(channelId);
                                            if (marker != null) {
                                                marker.destroy();
                                                channelMarkers.remove(channelId);
                                            }
                                        }
                                    }
                                }
                            });
            // Also tracked in disposables, so onStop's clear cancels it.
            disposables.add(markerRefreshSubscription);
        }

    }

    /**
     * Reloads the visible region every minute, starting immediately when fireImmediate is true.
     * Each result goes through showChatRooms, which restarts this timer one minute out; an error
     * restarts it one minute out too.
     */
    private void startMinuteTimer(boolean fireImmediate) {
        Logger.debug("mapdbg startMinuteTimer");
        // Only one timer runs at a time.
        RxSchedulers.disposeSafely(minuteTimerSubscription);
        // The first tick comes at once or after a minute, then one every minute. Unlike the camera
        // chain there is no retry; onError restarts the timer instead.
        minuteTimerSubscription =
                Flowable.interval(fireImmediate ? 0 : 1, 1, TimeUnit.MINUTES)
                        .map(new Function<Long, VisibleRegion>() {
                            @Override
                            public VisibleRegion apply(Long aLong) throws Exception {
                                // Each tick reads the region the map shows at that moment.
                                Projection projection = aMap.getProjection();
                                VisibleRegion visibleRegion = projection.getVisibleRegion();
                                return visibleRegion;
                            }
                        })
                        .flatMap(visibleRegionMapper)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(diffRoomsMapper)
                        .compose(RxSchedulers.ioToMainFlowable()).subscribeWith(new DisposableSubscriber() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Object roomInfoList) {
                        updateRooms((List<ChatRoomInfo>) roomInfoList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ThrowableExtension.printStackTrace(throwable);
                        // A failure restarts the timer with its first tick a minute away.
                        startMinuteTimer(false);
                    }

                    @Override
                    public void onComplete() {

                    }


                    public void updateRooms(List<ChatRoomInfo> chatRoomInfos) {


                        showChatRooms(chatRoomInfos);

                    }
                });

        // Also tracked in disposables, so onStop's clear stops it.
        disposables.add(minuteTimerSubscription);
    }

    /**
     * Entry point for periodic loading: it queries the current region at once and then every
     * minute.
     */
    public void startPolling() {
        startMinuteTimer(true);
    }

}
