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
 *   tap ID | type ID TEXT | back | wait MS | show | quit
 * ID is a view id name (R.id.NAME) in the top dialog or activity. `show` prints the activity, the visible
 * texts with their id names, and saves a PNG under target/run/.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private final java.util.Map<Activity, Integer> requestCodes = new java.util.HashMap<>();
        private Application app;
        private int shots;

        @Test
        public void run() throws Exception {
            System.out.println("backend stand-in: " + chatservice.ChatServer.start());
            app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            settle();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                String[] cmd = line.trim().split("\\s+", 3);
                if (cmd[0].isEmpty() || cmd[0].startsWith("#")) continue;
                System.out.println("> " + line.trim());
                try {
                    if (cmd[0].equals("quit")) break;
                    else if (cmd[0].equals("show")) show();
                    else if (cmd[0].equals("back")) top().onBackPressed();
                    else if (cmd[0].equals("wait")) idleFor(Long.parseLong(cmd[1]));
                    else if (cmd[0].equals("tap")) find(cmd[1]).performClick();
                    else if (cmd[0].equals("type")) ((TextView) find(cmd[1])).setText(cmd.length > 2 ? cmd[2] : "");
                    else System.out.println("unknown command: " + cmd[0]);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                settle();
            }
        }

        private Activity top() {
            return stack.peek().get();
        }

        private View find(String idName) {
            int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
            if (id == 0) throw new IllegalArgumentException("no id " + idName);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (v == null) v = top().getWindow().getDecorView().findViewById(id);
            if (v == null) throw new IllegalArgumentException("view " + idName + " not on screen");
            return v;
        }

        private void start(Intent intent, int requestCode) throws Exception {
            if (intent.getComponent() == null) {
                System.out.println("outside the app: " + intent);
                return;
            }
            System.out.println("start: " + intent.getComponent().flattenToShortString());
            if (!stack.isEmpty()) stack.peek().pause().stop();
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).setup());
            requestCodes.put(top(), requestCode);
        }

        /** Runs the main looper (virtual time included) and background work, following activity starts and finishes. */
        private void settle() throws Exception {
            for (int i = 0; i < 60; i++) {
                Thread.sleep(20);
                idleFor(100);
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                Intent started = shadowOf(app).getNextStartedActivity();
                if (next != null || started != null) {
                    start(next != null ? next.intent : started, next != null ? next.requestCode : -1);
                    i = 0;
                }
                for (java.util.Iterator<ActivityController<? extends Activity>> it = stack.iterator(); stack.size() > 1 && it.hasNext(); ) {
                    ActivityController<? extends Activity> below = it.next();
                    if (below != stack.peek() && below.get().isFinishing()) {
                        System.out.println("finish: " + below.get().getClass().getSimpleName());
                        below.destroy();
                        it.remove();
                    }
                }
                while (!stack.isEmpty() && top().isFinishing()) {
                    ActivityController<? extends Activity> done = stack.pop();
                    int requestCode = requestCodes.remove(done.get());
                    System.out.println("finish: " + done.get().getClass().getSimpleName());
                    done.pause().stop().destroy();
                    if (stack.isEmpty()) return;
                    if (requestCode >= 0) {
                        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        result.setAccessible(true);
                        result.invoke(top(), requestCode, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    stack.peek().restart().resume();
                    i = 0;
                }
            }
        }

        private void idleFor(long ms) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }

        private void show() throws Exception {
            if (stack.isEmpty()) {
                System.out.println("screen: none, the app has closed");
                return;
            }
            Activity activity = top();
            System.out.println("screen: " + activity.getClass().getName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            printTexts(root, "  ");
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/run/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  -> " + png.getPath());
        }

        private void printTexts(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) return;
            String name = v.getId() > 0 ? safeName(v.getId()) : null;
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
