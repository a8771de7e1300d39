/*
 * start launches the activity, and onCreate shrinks its window and records the instance in the
 * static weak reference current. stop reads that reference to finish the activity from anywhere,
 * and onDestroy clears it. The reference is weak, so the static field alone never keeps a finished
 * activity in memory.
 */
package com.zalnorio.ui.onepixel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * A one-pixel, untouchable activity shown while the screen is off, so the app's process counts as
 * foreground and is kept alive; start on screen off, stop on screen on. The manifest gives it a
 * transparent theme and keeps it out of the recent tasks.
 */
public class HooliganActivity extends Activity {
    private static WeakReference<HooliganActivity> current;

    public static void start(Context context) {
        Intent intent = new Intent(context, HooliganActivity.class);
        // This flag is needed to start an activity from a context that is not an activity, such as
        // a receiver or service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes the shown instance, if any.
     */
    public static void stop() {
        HooliganActivity activity = current == null ? null : current.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        current = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        // Touches pass through to whatever lies beneath and the window takes no focus, so the
        // pixel does not block the user.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(params);
        current = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points to this instance, so an older instance
        // destroyed late does not drop a newer one's reference.
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }
}
