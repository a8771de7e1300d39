/*
 * Runs place searches for a location screen. searchNearbyPoi runs a POI search through
 * PlaceSearcher, turns the PoiResult into ILocation items and shows them. searchTips fetches input
 * tips for a keyword and shows them. Both wrap the PlaceSearcher call in Flowable.fromCallable, so
 * the call runs only when subscribed, under the RxSchedulers transformer. All subscriptions go
 * into one composite that onStop clears, and searchTips also cancels its own previous request
 * first.
 */
package com.zalnorio.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.ILocation;
import com.zalnorio.entity.impl.GaodeLocation;
import com.zalnorio.data.PlaceSearcher;
import com.zalnorio.mvp.view.LocationView;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class LocationPresenter extends BasePresenter<LocationView> {

    /**
     * The latest tips request, kept in a field of its own so that the next searchTips can cancel
     * it.
     */
    private DisposableSubscriber tipSubscription;

    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onStart() {
        // Nothing is subscribed on start; searches begin only from the public methods.
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels every pending POI search and tips request. tipSubscription still refers to the
        // disposed subscriber afterwards, and disposing it again in searchTips has no further
        // effect.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Searches POIs for keyword with the given page number and page size. The PoiResult is mapped
     * to ILocation items before the result reaches the view.
     */
    public void searchNearbyPoi(final String keyword, final int page, final int size) {
        // keyword, page and size are final so the anonymous callable can capture them. Earlier POI
        // searches are not cancelled, so several pages can be pending at once.
        DisposableSubscriber<List<ILocation>> subscription = Flowable.fromCallable(new Callable<PoiResult>() {
            @Override
            public PoiResult call() throws Exception {
                return PlaceSearcher.getInstance().searchPoi(keyword, page, size);
            }
        }).map(new Function<PoiResult, List<ILocation>>() {
            @Override
            public List<ILocation> apply(PoiResult result) throws Exception {
                // Starts as the immutable empty list and is kept when result is null. Otherwise it
                // is replaced by one GaodeLocation per PoiItem, in the order getPois returns them.
                List<ILocation> locations = Collections.emptyList();
                if(result != null) {
                    ArrayList<ILocation> poiLocations = new ArrayList<>();
                    for(PoiItem item : result.getPois()) {
                        poiLocations.add(new GaodeLocation(item));
                    }
                    locations = poiLocations;
                }
                return locations;
            }
        }).compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<List<ILocation>>(){
                    @Override
                    public void onNext(List<ILocation> iLocations) {
                        handlePois(iLocations);
                    }

                    private void handlePois(List<ILocation> result) {
                        getView().showLocations(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the view keeps whatever list it last showed.
                        Logger.log(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        disposables.add(subscription);
    }

    public void searchTips(final String keyword) {
        // Disposing the previous tips request first means only the latest keyword can reach
        // showPoiTips. For example, searching "ca" and then "caf" cancels the "ca" request.
        RxSchedulers.disposeSafely(tipSubscription);
        tipSubscription = Flowable.fromCallable(new Callable<List<Tip>>() {
            @Override
            public List<Tip> call() throws Exception {
                return PlaceSearcher.getInstance().searchTips(keyword);
            }
        }).filter(new Predicate<List<Tip>>() {
            @Override
            public boolean test(List<Tip> tips) throws Exception {
                // A null tip list is filtered out, and showPoiTips is not called for it.
                return tips != null;
            }
        }).compose(RxSchedulers.ioToMainFlowable())
                .subscribeWith(new DisposableSubscriber<List<Tip>>() {
                    @Override
                    public void onNext(List<Tip> tips) {
                        handleTips(tips);
                    }

                    private void handleTips(List<Tip> result) {
                        getView().showPoiTips(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Tip errors go to AMapErrorHandler, unlike POI errors, which are only
                        // logged.
                        AMapErrorHandler.handleException(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Also added to the composite so that onStop cancels it. Earlier, already disposed tips
        // subscribers stay in the composite until that clear.
        disposables.add(tipSubscription);
    }
}
