/*
 * Relays request outcomes, keyed by tag, to callbacks on the main thread. Entries exist only after
 * complete reports a non-200 code for a tag that has none. bindCallback, called on the main
 * thread, then attaches a weak callback to that entry and returns the stored code, or returns 200
 * when there is none. Later complete calls post the result to that callback if it is still
 * reachable and accepts the tag, then drop the entry on 200 or store the new code. Code 300 also
 * posts onReady to the registered listener.
 */
package com.zalnorio.data;

import android.os.Handler;
import android.os.Looper;

import com.zalnorio.utils.MapUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Dispatches request results on the main thread to the callback bound to their tag.
 */
public class RequestDispatcher {
    private static RequestDispatcher instance = new RequestDispatcher();
    /**
     * Tag to entry. An entry is added by a non-200 complete with no entry yet and removed by a 200
     * complete. A 200 for an unknown tag is discarded.
     */
    HashMap<String, PendingRequest> pending = new HashMap<>();
    ReadyListener listener;
    /**
     * Bound to the main looper, so onResult and onReady run on the UI thread whichever thread
     * calls complete.
     */
    Handler handler =  new Handler(Looper.getMainLooper());

    public static RequestDispatcher getInstance() {
        return instance;
    }

    public void reset() {
    }

    public synchronized int bindCallback(String tag, ResultCallback callback) {
        MapUtils.checkMainThread();
        PendingRequest holder = pending.get(tag);
        if (holder == null) {
            // 200: no failed result is pending for this tag
            return 200;
        } else {
            // Replaces any earlier callback for the tag. The weak reference means the dispatcher
            // alone does not keep the callback reachable.
            holder.callback = new WeakReference<>(callback);
            // For example, a 300 that arrived before binding is returned here so the caller can
            // react to it.
            return holder.code;
        }
    }

    public synchronized void complete(final String tag, final int code, final String data) {
        if (code == 300 && listener != null) {
            // a blocked message: the listening chat shows the blocked notice
            final ReadyListener ready = listener;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ready.onReady();
                }
            });
        }
        PendingRequest holder = pending.get(tag);
        if (holder == null) {
            // keep failed results until a callback is bound
            if (code != 200) {
                PendingRequest pending = new PendingRequest(code);
                this.pending.put(tag, pending);
            }
            return;
        }
        final WeakReference<ResultCallback> callback = holder.callback;
        // Checked here to avoid posting for a dead callback, and again inside the runnable because
        // the referent can be collected or reject the tag before the post runs.
        if (isCallbackAlive(tag, callback)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ResultCallback alive = callback.get(); // held, so the check below sees the same one
                    if (isCallbackAlive(tag, callback)) {
                        alive.onResult(code, data);
                    }
                }
            });
        }
        // For example, complete(t, 500) followed by complete(t, 200) leaves no entry for t, while
        // a second failure overwrites the stored code.
        if (code == 200) {
            this.pending.remove(tag);
        } else {
            holder.code = code;
        }
    }

    /**
     * A callback counts as alive only while its referent exists and its isTagValid accepts this
     * tag.
     */
    private synchronized boolean isCallbackAlive(String tag, WeakReference<ResultCallback> callback) {
        return callback != null && callback.get() != null && callback.get().isTagValid(tag);
    }

    public void setListener(ReadyListener listener) {
        this.listener = listener;
    }

    public interface ResultCallback {
        void onResult(int code, String reason);

        boolean isTagValid(String tag);
    }

    public interface ReadyListener {
        void onReady();
    }

    class PendingRequest {
        int code;
        WeakReference<ResultCallback> callback;

        PendingRequest(int code) {
            this.code = code;
        }
    }
}
