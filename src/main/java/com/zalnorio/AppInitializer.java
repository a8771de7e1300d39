/*
 * Prepares app services from a Context, then runs a one-time login-gated sync whose progress
 * stages are published through a shared BehaviorProcessor. start() builds a Flowable that syncs
 * users, then sessions, then begins observing messages, emitting a stage number after each step.
 * The subscriber forwards those stages into stageSubject, where observeCacheReady and
 * observeRepoReady wait for a threshold. The static initStage flag, together with a class-level
 * lock, stops a second run after one has reached STAGE_READY; reset() clears that flag.
 */
package com.zalnorio;

import android.content.Context;

import io.reactivex.functions.Predicate;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import com.zalnorio.repo.DataSyncer;
import com.zalnorio.service.CacheDirectories;
import com.zalnorio.service.MessageService;
import com.zalnorio.service.ServiceLocator;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.zalnorio.utils.AnalyticsSetup;

public class AppInitializer {
    /**
     * Stage values ascend, so the >= checks below treat a later stage as meeting every earlier
     * threshold.
     */
    private static final int STAGE_NONE = 0;
    private static final int STAGE_CACHE = 1;
    private static final int STAGE_REPO = 2;
    private static final int STAGE_READY = 3;
    /**
     * A BehaviorProcessor replays its latest stage to each new subscriber, so observers that
     * arrive after a stage was emitted still see it.
     */
    static io.reactivex.processors.BehaviorProcessor<Integer> stageSubject = io.reactivex.processors.BehaviorProcessor.create();

    /**
     * Set to STAGE_READY only after a full successful run, and back to STAGE_NONE when no user is
     * logged in or when reset() is called.
     */
    private static int initStage = STAGE_NONE;

    public static void initialize(Context context) {
        CacheDirectories.setCacheDir(context);
        UiConfig.init(context.getResources());
        AnalyticsSetup.init(context);
    }

    public static void start() {
        runInitTask();
    }

    private static void runInitTask() {
        // The sync work runs inside subscribe, so it starts when subscribeWith subscribes below,
        // on whatever thread the composed RxSchedulers transformer picks.
        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                // double-checked so that only one run reaches the ready stage
                if (STAGE_READY == initStage) {
                    return;
                }
                synchronized (AppInitializer.class) {
                    if (STAGE_READY == initStage) {
                        return;
                    }
                    AnalyticsSetup.prepare();
                    // Returning here emits no stage and no completion, so nothing reaches
                    // stageSubject and any observer keeps waiting.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        initStage = STAGE_NONE;
                        return;
                    }
                    // Each step has its own try, so a failed user sync still lets the session sync
                    // and the message observing start; only the last step's error ends the stream.
                    try {
                        DataSyncer.getInstance().syncUsers();
                        emitter.onNext(STAGE_CACHE);
                    } catch (Throwable e) {
                        Logger.logError(e);
                    }
                    try {
                        DataSyncer.getInstance().syncSessions();
                        emitter.onNext(STAGE_REPO);
                    } catch (Throwable e) {
                        Logger.logError(e);
                    }
                    try {
                        ServiceLocator.getService(MessageService.class).observeIncomingMessages();
                        emitter.onNext(STAGE_READY);
                        // This is the only place the stage becomes STAGE_READY. If observing
                        // messages throws, the next start() repeats the whole sync.
                        initStage = STAGE_READY;
                    } catch (Throwable e) {
                        // Once onError has run, the emitter ignores the onComplete in the finally
                        // block, so the stream terminates only once.
                        emitter.onError(e);
                    } finally {
                        emitter.onComplete();
                    }
                }
            }
        }, io.reactivex.BackpressureStrategy.BUFFER).compose(RxSchedulers.ioToMainFlowable()).subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Integer>() {
            @Override
            public void onNext(Integer index) {
                stageSubject.onNext(index);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged and never forwarded, so stageSubject never terminates and
                // can carry stages from later runs.
                Logger.logError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public static Flowable<Integer> observeCacheReady() {
        // takeUntil passes values up to and including the first one that satisfies the predicate,
        // then completes. If a stage of 1 is already stored, a new subscriber gets 1 and completes
        // at once. If the user sync failed and only 2 was emitted, 2 >= 1 still completes it.
        return stageSubject.takeUntil(new Predicate<Integer>() {
            @Override
            public boolean test(Integer integer) throws Exception {
                return isCacheReady(integer);
            }
        });
    }

    public static Flowable<Integer> observeRepoReady() {
        return stageSubject.takeUntil(new Predicate<Integer>() {
            @Override
            public boolean test(Integer integer) throws Exception {
                return isRepoReady(integer);
            }
        });
    }

    /**
     * The null check keeps the comparison from unboxing a null Integer.
     */
    private static Boolean isRepoReady(Integer integer) {
        return integer != null && integer >= AppInitializer.STAGE_REPO;
    }

    private static Boolean isCacheReady(Integer integer) {
        return integer != null && integer >= AppInitializer.STAGE_CACHE;
    }

    public static void reset() {
        // Only the flag is cleared; stageSubject still holds the last stage, so observers that
        // subscribe afterwards can complete at once on that old value.
        AppInitializer.initStage = AppInitializer.STAGE_NONE;
    }
}
