/*
 * Runs the app as an interactive session: main hands Session to JUnitCore, whose Robolectric
 * runner builds the sandbox, and its exit status reports whether Session.run failed. Session keeps
 * its own task stack of ActivityController objects and plays the system's part: start resolves
 * launch modes through reuse, settle runs the looper, services, frames and activity starts and
 * finishes until nothing changes, and finished activities hand results to the one below. Each
 * command acts on the top dialog or activity found by find and is always followed by settle, so
 * the next command meets a quiet app.
 */
package com.zalnorio.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start: boots the app in a Robolectric sandbox (its runner is the only way to
 * build one, hence JUnitCore), opens the LAUNCHER activity as a home screen would, then follows commands
 * read from standard input, one a line:
 *   tap ID | touch ID [X Y] | drag ID X1 Y1 X2 Y2 | type ID TEXT | ime ID | item ID N | back | wait MS | pick FILE | share ok|fail|cancel
 *   | signin PLATFORM [UID NAME] | show | quit
 *   push jpush TYPE EXTRAS_JSON | push umeng CUSTOM_JSON | notification ID | screen off|on | version CODE [force]
 * (push: a push message handed to the push stand-ins; notification: tap the status-bar notification with that id;
 * version: the backend stand-in's newest app version code).
 * ID is a view id name (R.id.NAME, else android.R.id.NAME) in the top dialog or activity; `touch` sends a
 * finger down and up (at X Y of the view, else its centre); `drag` holds a finger down, moves it and lifts it; `ime` presses the keyboard's action key in a text field;
 * `item` clicks row N of a list; `pick` answers a pending gallery pick with a file;
 * `share` sets the answer of the share stand-in, `signin` the account its third-party sign-in with PLATFORM (WEIXIN, QQ, SINA) answers with. `show` prints the activity, the visible
 * texts with their id names, and saves a PNG under target/run/. Services the app starts are run as the
 * system would run them.
 */
public class RunApp {
    /**
     * Failure traces go to standard error, and the exit status is 1 when the session threw, else
     * 0.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        /**
         * The top of the task is the deque's head: push, peek and pop work there, and iteration
         * runs from top to bottom.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Request code per live activity, -1 when it was not started for a result; settle hands a
         * result to the activity below only for codes of 0 or more.
         */
        private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
        private Application app;
        private int shots;
        /**
         * Requester activity and request code of the latest for-result intent that left the app;
         * pick answers it, and a newer one replaces it.
         */
        private Object[] outside;
        /**
         * Running non-IntentService services by class name, so a second start reaches the same
         * instance until it stops itself.
         */
        private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();
        /**
         * One counter for every onStartCommand call across all services.
         */
        private int startId;
        /**
         * Scratch bitmap for frame, reused and only replaced by a larger one.
         */
        private Bitmap frame;

        @Test
        public void run() throws Exception {
            System.out.println("backend stand-in: " + chatservice.ChatServer.start());
            app = RuntimeEnvironment.getApplication();
            // the user allows every permission the app asks for
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
            // the device's media player: every sound and video plays for a second
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                    source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            System.out.println("application: " + app.getClass().getName());
            // The launcher activity is not started for a result, hence -1.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            settle();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                // A limit of 3 keeps the rest of the line whole in cmd[2]: "type et_nick Lily Ann"
                // gives the text "Lily Ann". touch, drag and signin split the line again for their
                // separate words.
                String[] cmd = line.trim().split("\\s+", 3);
                // Blank lines and lines starting with # are skipped without echo or settle.
                if (cmd[0].isEmpty() || cmd[0].startsWith("#")) continue;
                System.out.println("> " + line.trim());
                try {
                    if (cmd[0].equals("quit")) break;
                    else if (cmd[0].equals("show")) show();
                    else if (cmd[0].equals("back")) {
                        // Back goes to the newest showing dialog first, else to the top activity.
                        Dialog dialog = showingDialog(0);
                        if (dialog != null) dialog.onBackPressed();
                        else top().onBackPressed();
                    }
                    else if (cmd[0].equals("wait")) idleFor(Long.parseLong(cmd[1]));
                    else if (cmd[0].equals("tap")) {
                        View v = find(cmd[1]);
                        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                        v.performClick();
                    }
                    else if (cmd[0].equals("ime")) ((TextView) find(cmd[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
                    else if (cmd[0].equals("item")) item(find(cmd[1]), Integer.parseInt(cmd[2]));
                    else if (cmd[0].equals("touch")) touch(find(cmd[1]), line.trim().split("\\s+"));
                    else if (cmd[0].equals("drag")) drag(find(cmd[1]), line.trim().split("\\s+"));
                    else if (cmd[0].equals("pick")) pick(new File(cmd[1]));
                    else if (cmd[0].equals("share")) com.umeng.socialize.UMShareAPI.setShareAnswer(cmd[1].equals("ok") ? Boolean.TRUE : cmd[1].equals("fail") ? Boolean.FALSE : null);
                    else if (cmd[0].equals("signin")) signIn(line.trim().split("\\s+", 4));
                    else if (cmd[0].equals("type")) ((TextView) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
                    else if (cmd[0].equals("push") && cmd[1].equals("jpush")) {
                        // "push jpush T" with no JSON sends "{}" as the extras.
                        String[] m = cmd[2].split("\\s+", 2);
                        cn.jpush.android.api.JPushInterface.deliverCustomMessage(m[0], "", m.length > 1 ? m[1] : "{}");
                    } else if (cmd[0].equals("push") && cmd[1].equals("umeng")) com.umeng.message.PushAgent.clickNotification(cmd[2]);
                    else if (cmd[0].equals("notification")) {
                        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                        shadowOf(nm).getNotification(Integer.parseInt(cmd[1])).contentIntent.send();
                    } else if (cmd[0].equals("screen")) app.sendBroadcast(new Intent(cmd[1].equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
                    else if (cmd[0].equals("version")) chatservice.SystemRoutes.setLatestVersion(Integer.parseInt(cmd[1]), cmd[1], cmd.length > 2, "version " + cmd[1]);
                    else System.out.println("unknown command: " + cmd[0]);
                } catch (RuntimeException | android.app.PendingIntent.CanceledException e) {
                    System.out.println("error: " + e);
                }
                settle();
            }
        }

        private Activity top() {
            return stack.peek().get();
        }

        private View find(String idName) {
            // The app's package is searched first, so an app id hides an android id of the same
            // name.
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
            if (id == 0) throw new IllegalArgumentException("no id " + idName);
            View v = null;
            // A showing dialog holding the id wins over the activity beneath it.
            Dialog dialog = showingDialog(id);
            if (dialog != null) v = dialog.findViewById(id);
            if (v == null) v = top().getWindow().getDecorView().findViewById(id);
            if (v == null) throw new IllegalArgumentException("view " + idName + " not on screen");
            return v;
        }

        private void start(Intent intent, int requestCode) throws Exception {
            // An intent with no component leaves the app: it is only logged, and when it asks for
            // a result its requester is kept in outside for pick.
            if (intent.getComponent() == null) {
                System.out.println("outside the app: " + intent);
                if (requestCode >= 0) outside = new Object[]{top(), requestCode};
                return;
            }
            // A round trip through a Parcel gives the new activity its own copy, as crossing
            // processes would: extras that cannot be parcelled fail here, and later changes to the
            // sender's Intent do not reach it.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            System.out.println("start: " + intent.getComponent().flattenToShortString());
            if (reuse(intent)) return;
            // The current top is paused and stopped before the new activity is created above it.
            if (!stack.isEmpty()) stack.peek().pause().stop();
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            // Recorded per activity instance and read back when that instance finishes.
            requestCodes.put(top(), requestCode);
        }

        /**
         * A singleTask / singleTop activity, or one started with CLEAR_TOP, that is already in the task
         * comes back to the top with the new intent, as the system would do.
         */
        private boolean reuse(Intent intent) throws Exception {
            int mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
            // singleTask acts as CLEAR_TOP; any launch mode but standard acts as singleTop.
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
            boolean singleTop = mode != android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
            // Walks from the top down, so the topmost instance of the class decides; returning
            // false makes start push a new instance.
            for (ActivityController<? extends Activity> c : stack) {
                if (!c.get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
                if (c != stack.peek() && !clearTop) return false;
                if (c == stack.peek() && !singleTop && !clearTop) return false;
                // An instance already finishing is never reused.
                if (c.get().isFinishing()) return false;
                if (c == stack.peek()) {
                    c.newIntent(intent);
                    return true;
                }
                // Example: stack Main, Settings, Detail with Main started under CLEAR_TOP: Detail
                // and Settings are stopped and destroyed with no results delivered, then Main gets
                // the intent and is restarted and resumed.
                stack.peek().pause();
                while (stack.peek() != c) {
                    ActivityController<? extends Activity> above = stack.pop();
                    System.out.println("finish: " + above.get().getClass().getSimpleName());
                    requestCodes.remove(above.get());
                    above.stop().destroy();
                }
                c.newIntent(intent);
                c.restart().resume();
                return true;
            }
            return false;
        }

        /** Runs the main looper (virtual time included) and background work, following activity starts and finishes. */
        private void settle() throws Exception {
            // Up to 60 rounds, but the counter goes back to 0 whenever an activity starts or a top
            // activity finishes, so settle ends only after 60 quiet rounds in a row. Each round
            // sleeps 20 ms of real time for background threads and advances 100 ms of virtual
            // time, so a quiet stretch is about 1.2 s real and 6 s virtual.
            for (int i = 0; i < 60; i++) {
                Thread.sleep(20);
                idleFor(100);
                // Drawing every round lets view animations advance with virtual time.
                frame();
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) runService(service);
                // A for-result start recorded on the top activity takes precedence and carries its
                // request code; otherwise a plain start recorded on the application gets -1.
                ShadowActivity.IntentForResult next = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                Intent started = shadowOf(app).getNextStartedActivity();
                if (next != null || started != null) {
                    start(next != null ? next.intent : started, next != null ? next.requestCode : -1);
                    i = 0;
                }
                // Activities below the top that called finish are destroyed and dropped without
                // handing on results; the check is skipped while the stack holds one activity or
                // none.
                for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); stack.size() > 1 && it.hasNext(); ) {
                    ActivityController<? extends Activity> below = it.next();
                    if (below != stack.peek() && below.get().isFinishing()) {
                        System.out.println("finish: " + below.get().getClass().getSimpleName());
                        below.destroy();
                        it.remove();
                    }
                }
                // Pops every finishing top in turn; when the stack empties the loop stops and show
                // reports the app closed.
                while (!stack.isEmpty() && top().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    int requestCode = requestCodes.remove(done.get());
                    System.out.println("finish: " + done.get().getClass().getSimpleName());
                    done.pause().stop().destroy();
                    if (stack.isEmpty()) break;
                    // Only an activity started with a request code of 0 or more hands its result
                    // code and intent to the activity now on top, before that one resumes.
                    if (requestCode >= 0) {
                        deliverResult(top(), requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    stack.peek().restart().resume();
                    i = 0;
                }
            }
        }

        /** The last showing dialog (holding the view id, unless it is 0). */
        private Dialog showingDialog(int id) {
            // Searches newest first; an id of 0 accepts any showing dialog.
            java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && (id == 0 || d.findViewById(id) != null)) return d;
            }
            return null;
        }

        /** Clicks item n of a list (AdapterView) or row n of a RecyclerView. */
        private void item(View list, int n) {
            if (list instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> adapterView = (android.widget.AdapterView<?>) list;
                // getChildAt takes an index among the rows on screen, so n is offset by the first
                // visible position: with row 5 first visible, n of 7 is child 2. Only rows on
                // screen can be clicked.
                View row = adapterView.getChildAt(n - adapterView.getFirstVisiblePosition());
                // A row with its own click listener is clicked directly, else the list's item
                // click fires with that position and id.
                if (row.hasOnClickListeners()) row.performClick();
                else adapterView.performItemClick(row, n, adapterView.getItemIdAtPosition(n));
            } else {
                ((ViewGroup) list).getChildAt(n).performClick();
            }
        }

        /** A finger tap (down, up) at X Y of the view, or at its centre, on the screen that shows it. */
        private void touch(View v, String[] words) {
            // Both X and Y must be given; "touch ID 10" alone falls back to the centre.
            float x = words.length > 3 ? Float.parseFloat(words[2]) : v.getWidth() / 2f;
            float y = words.length > 3 ? Float.parseFloat(words[3]) : v.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            finger(v, now, now, android.view.MotionEvent.ACTION_DOWN, x, y);
            // The up event is stamped 50 ms after the down in event time; no time passes in
            // between.
            finger(v, now, now + 50, android.view.MotionEvent.ACTION_UP, x, y);
        }

        /** A finger held down at X1 Y1 of the view for a second, moved to X2 Y2 and lifted. */
        private void drag(View v, String[] words) {
            // Holds the finger 1000 ms of virtual time before moving, so long-press handling can
            // fire, then moves in 10 steps 16 ms apart: from 0 0 to 100 50, step 3 is at 30 15.
            float x1 = Float.parseFloat(words[2]), y1 = Float.parseFloat(words[3]);
            float x2 = Float.parseFloat(words[4]), y2 = Float.parseFloat(words[5]);
            long down = android.os.SystemClock.uptimeMillis();
            finger(v, down, down, android.view.MotionEvent.ACTION_DOWN, x1, y1);
            idleFor(1000);
            for (int step = 1; step <= 10; step++) {
                finger(v, down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE,
                        x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
                idleFor(16);
            }
            finger(v, down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x2, y2);
        }

        /** One touch event at x y of the view, given to its window as the screen would give it. */
        private void finger(View v, long down, long time, int action, float x, float y) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            // X and Y are relative to the view, so its position in the window is added; the event
            // goes to the root view so parents see it and may take it first, as on a device.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, time, action, at[0] + x, at[1] + y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }

        /** Answers the last outside-the-app request for a result (a gallery pick) with the file. */
        private void pick(File file) throws Exception {
            if (outside == null) throw new IllegalStateException("no pick pending");
            Activity requester = (Activity) outside[0];
            deliverResult(requester, (Integer) outside[1], Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file.getAbsoluteFile())));
            outside = null;
        }

        /** Hands a result to the activity that asked for it, as the system does. */
        private static void deliverResult(Activity to, int requestCode, int resultCode, Intent data) throws Exception {
            // onActivityResult is protected, so it is reached by reflection.
            Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            result.setAccessible(true);
            result.invoke(to, requestCode, resultCode, data);
        }

        /** Hands the account UID NAME to the sign-in stand-in for later sign-ins with the platform; the platform alone makes them cancelled. */
        private void signIn(String[] words) {
            // The line is split with a limit of 4: "signin QQ qq-1 Ann Lee" gives the name "Ann
            // Lee", and with no name the uid is used. With the platform alone the account stays
            // null.
            java.util.Map<String, String> account = null;
            if (words.length > 2) {
                account = new java.util.HashMap<>();
                account.put("uid", words[2]);
                account.put("name", words.length > 3 ? words[3] : words[2]);
            }
            // An unknown platform name makes valueOf throw, which the command loop prints.
            com.umeng.socialize.UMShareAPI.setSignInAccount(com.umeng.socialize.bean.SHARE_MEDIA.valueOf(words[1]), account);
        }

        /** Runs a started service: an IntentService handles the intent, others get onStartCommand. */
        private void runService(Intent intent) throws Exception {
            String name = intent.getComponent().getClassName();
            System.out.println("service: " + intent.getComponent().flattenToShortString());
            Class<? extends android.app.Service> cls = Class.forName(name).asSubclass(android.app.Service.class);
            if (android.app.IntentService.class.isAssignableFrom(cls)) {
                // An IntentService is created, handed the intent and destroyed at once on this
                // thread, never kept in services.
                Robolectric.buildIntentService(cls.asSubclass(android.app.IntentService.class), intent).create().handleIntent().destroy();
                return;
            }
            org.robolectric.android.controller.ServiceController<?> running = services.get(name);
            // A service that stopped itself is replaced by a freshly created instance before the
            // intent is delivered.
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService(cls, intent).create();
                services.put(name, running);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }

        /** Draws the top screen and its showing dialogs once, as the device does every frame: view animations advance as they are drawn. */
        private void frame() {
            if (stack.isEmpty()) return;
            frame(top().getWindow().getDecorView());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) frame(dialog.getWindow().getDecorView());
            }
        }

        private void frame(View decor) {
            // A window not yet laid out has zero size and is skipped.
            if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
            // The bitmap's pixels are never read, only the drawing matters, so any bitmap at least
            // this large will do.
            if (frame == null || frame.getWidth() < decor.getWidth() || frame.getHeight() < decor.getHeight()) {
                frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            }
            drawingTimeNow(decor);
            decor.draw(new Canvas(frame));
        }

        /** A frame is drawn at the time it is drawn, as the device's frame clock gives it; animations read that time. */
        private void drawingTimeNow(View decor) {
            // Sets the attach info's mDrawingTime to the current uptime by reflection, so
            // animations drawn now read the virtual clock.
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
        }

        private void idleFor(long ms) {
            // Runs the main looper's tasks due within the next ms of virtual time, advancing the
            // clock by that much.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        private void show() throws Exception {
            if (stack.isEmpty()) {
                System.out.println("screen: none, the app has closed");
                return;
            }
            Activity activity = top();
            System.out.println("screen: " + activity.getClass().getName());
            if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            Dialog dialog = showingDialog(0);
            // Texts come from the top dialog when one shows, but the PNG holds only the activity's
            // window.
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            printTexts(root, "  ");
            View decor = activity.getWindow().getDecorView();
            // At least 1 by 1, because a bitmap cannot have zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            drawingTimeNow(decor);
            decor.draw(new Canvas(bitmap));
            // Files are numbered per session, for example target/run/3-MainActivity.png.
            File png = new File("target/run/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png.getPath());
        }

        private void printTexts(View v, String indent) {
            // A view that is not visible is skipped with its whole subtree.
            if (v.getVisibility() != View.VISIBLE) return;
            // Only positive ids are named; safeName gives null for ids with no resource entry.
            String name = v.getId() > 0 ? safeName(v.getId()) : null;
            // TextViews print when they have text or a named id, other views only when named and
            // clickable. Children print at the same indent, so the list is flat.
            if (v instanceof TextView && (((TextView) v).getText().length() > 0 || name != null)) {
                System.out.println(indent + (name != null ? name : v.getClass().getSimpleName()) + ": " + ((TextView) v).getText());
            } else if (name != null && v.isClickable()) {
                System.out.println(indent + name + " [" + v.getClass().getSimpleName() + "]");
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
            }
        }

        private String safeName(int id) {
            try {
                return app.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
