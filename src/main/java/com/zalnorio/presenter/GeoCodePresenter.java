/*
 * Resolves map positions to addresses with AMap's GeocodeSearch, creates chat rooms at a position,
 * and fetches the number of users near a point. The blocking reverse-geocode call is wrapped in
 * Flowable.create, and each request runs on an io-to-main Flowable. Every subscription goes into
 * one CompositeDisposable, cleared only in onDestroy, so requests keep running through onStop.
 * Geocode failures and count failures are not reported to the view; room creation errors are.
 */
package com.zalnorio.presenter;

import android.content.Context;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.mvp.view.LocationCallback;
import com.zalnorio.service.ChatRoomGateway;
import com.zalnorio.service.FriendService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.CharRoomInfoWrap;
import com.zalnorio.utils.CoordinateUtils;
import com.zalnorio.utils.RxSchedulers;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class GeoCodePresenter extends ErrorHandlingPresenter<LocationCallback> {

    /**
     * Built once from the Context and reused for every query. getFromLocation is a blocking call,
     * made on whichever thread subscribes.
     */
    private final GeocodeSearch geocoder;
    private CompositeDisposable disposables = new CompositeDisposable();
    private Context context;

    public GeoCodePresenter(Context context) {
        this.context = context;
        geocoder = new GeocodeSearch(context);
    }

    /**
     * A failed lookup is only printed, and the view gets no callback.
     */
    public void reverseGeocode(final LatLng latLng){
        final DisposableSubscriber<RegeocodeAddress> disposableObserver =
                queryAddress(latLng)
                        .compose(RxSchedulers.<RegeocodeAddress>ioToMainFlowable())
                        .subscribeWith(new DisposableSubscriber<RegeocodeAddress>() {
                            @Override
                            public void onNext(RegeocodeAddress address) {
                                handleAddress(address);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override public void onError(Throwable t) {
                                ThrowableExtension.printStackTrace(t);
                            }

                            @Override public void onComplete() {

                            }
                            private void handleAddress(RegeocodeAddress address){
                                getView().onAddressResolved(address);
                            }
                        });

        disposables.add(disposableObserver);
    }

    private Flowable<RegeocodeAddress> queryAddress(final LatLng latLng) {
        // On success this emits the address and then completes. On AMapException it emits onError,
        // and the onComplete from finally is ignored because the emitter has already terminated.
        return Flowable.create(new FlowableOnSubscribe<RegeocodeAddress>() {
            @Override public void subscribe(FlowableEmitter<RegeocodeAddress> emitter) throws Exception {
                try {
                    // The query uses a search radius of 200 around the point and AMap coordinates.
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
                    RegeocodeAddress address = geocoder.getFromLocation(query);
                    emitter.onNext(address);
                } catch (AMapException e) {
                    ThrowableExtension.printStackTrace(e);
                    emitter.onError(e);
                } finally {
                    emitter.onComplete();
                }
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Only destroy clears the subscriptions. There is no onStop override here, so pending requests
     * survive a stop.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        disposables.clear();
    }

    public void createChatRoom(LatLng latLng, String title, String address, String country,
                               String province, String city, String district, String generalize, String lng,
                               String lat, String type) {
        // The LatLng is converted into an int pair that supplies the first two gateway arguments.
        // The raw lng and lat strings are sent separately.
        int[] xy = CoordinateUtils.convert(latLng);

        final ChatRoomGateway chatRoomGateway = ServiceLocator.getService(ChatRoomGateway.class);
        final DisposableSubscriber<AliceResponse<CharRoomInfoWrap>> subscriber =
                chatRoomGateway.createChatRoom(xy[0], xy[1], title, address, country, province, city,
                        district, generalize, lng, lat, type)
                        .compose(RxSchedulers.<AliceResponse<CharRoomInfoWrap>>ioToMainFlowable())
                        .subscribeWith(new DisposableSubscriber<AliceResponse<CharRoomInfoWrap>>() {
                            @Override public void onNext(AliceResponse<CharRoomInfoWrap> charRoomInfoResult) {
                                handleCreateResult(charRoomInfoResult);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // Shows the spinner when the create request subscribes. Hiding it
                                // is left to the result handler, onError or onComplete.
                                getView().showLoading();
                            }

                            @Override public void onError(Throwable t) {
                                getView().hideLoading();
                                handleError(t);
                            }

                            @Override public void onComplete() {
                                getView().hideLoading();
                            }

                            private void handleCreateResult(AliceResponse<CharRoomInfoWrap> charRoomInfoResult) {
                                if (charRoomInfoResult.isOk()) {
                                    // An ok response hides loading before onChannelCreated. On a
                                    // non-ok response, onComplete hides it after onCreateError.
                                    getView().hideLoading();
                                    CharRoomInfoWrap wrap = charRoomInfoResult.getData();
                                    getView().onChannelCreated(wrap.chatroom);
                                } else {
                                    // Passes the server's code and message to the view, so it can
                                    // show why creation was refused.
                                    getView().onCreateError(charRoomInfoResult.getCode(), charRoomInfoResult.getMsg());
                                }
                            }
                        });
        disposables.add(subscriber);
    }

    public void fetchNearbyCount(LatLng latLng) {
        final FriendService service = ServiceLocator.getService(FriendService.class);
        // Longitude comes first, then latitude, each turned into a String by concatenation.
        final DisposableSubscriber<AliceResponse<Integer>> subscriber = service.getPushUserNum(latLng.longitude + "", latLng.latitude + "")
                .compose(RxSchedulers.<AliceResponse<Integer>>ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<AliceResponse<Integer>>() {
                    @Override
                    public void onNext(AliceResponse<Integer> integerAliceResponse) {
                        handleCount(integerAliceResponse);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }


                    private void handleCount(AliceResponse<Integer> integerAliceResponse) {
                        // Only an ok response updates the view. Non-ok responses and errors do
                        // nothing.
                        if (integerAliceResponse.isOk()) {
                            getView().showNearbyCount(integerAliceResponse.getData());
                        }
                    }
                });
        disposables.add(subscriber);
    }

}
