/*
 * Uses the same tag-keyed scheme as RequestDispatcher, but the result is only an integer code and
 * there is no ready listener. complete stores a non-200 code for a tag with no entry. A later
 * bindCallback on the main thread attaches a weakly held listener and returns that code, or
 * returns 200 when nothing is stored. Further completes post onResult on the main thread while the
 * listener is reachable and accepts the tag, then remove the entry on 200 or keep the new code.
 */
package com.zalnorio.data;

import android.os.Handler;
import android.os.Looper;

import com.zalnorio.utils.MapUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TaskDispatcher {
    private static TaskDispatcher instance = new TaskDispatcher();
    /**
     * Entries appear only through a non-200 complete, so binding before any failure registers
     * nothing.
     */
    HashMap<String, PendingTask> pending = new HashMap<>();
    Handler handler =  new Handler(Looper.getMainLooper());

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public synchronized int bindCallback(String tag, ResultListener listener) {
        MapUtils.checkMainThread();
        PendingTask holder = pending.get(tag);
        if (holder == null) {
            // 200: no failed result is pending for this tag
            return 200;
        } else {
            // Held weakly and replaced on each bind, so only the most recent listener for a tag is
            // notified.
            holder.callback = new WeakReference<>(listener);
            return holder.code;
        }
    }

    /**
     * May be called from any thread; delivery is always posted to the main looper.
     */
    public synchronized void complete(final String tag, final int code) {
        PendingTask holder = pending.get(tag);
        if (holder == null) {
            // keep failed results until a listener is bound
            if (code != 200) {
                PendingTask pending = new PendingTask(code);
                this.pending.put(tag, pending);
            }
            return;
        }
        final WeakReference<ResultListener> callback = holder.callback;
        // Rechecked inside the runnable because the listener can be collected or reject the tag
        // before the post runs.
        if (isCallbackAlive(tag, callback)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ResultListener alive = callback.get(); // held, so the check below sees the same one
                    if (isCallbackAlive(tag, callback)) {
                        alive.onResult(code);
                    }
                }
            });
        }
        // Success removes the entry; a failure keeps it and stores this latest code for the next
        // bindCallback.
        if (code == 200) {
            this.pending.remove(tag);
        } else {
            holder.code = code;
        }
    }

    private synchronized boolean isCallbackAlive(String tag, WeakReference<ResultListener> callback) {
        return callback != null && callback.get() != null && callback.get().isTagValid(tag);
    }

    public interface ResultListener {
        void onResult(int code);

        boolean isTagValid(String tag);
    }

    class PendingTask {
        int code;
        WeakReference<ResultListener> callback;

        PendingTask(int code) {
            this.code = code;
        }
    }
}
