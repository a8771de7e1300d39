package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MineSettingsActivity;
import com.zalnorio.utils.Logger;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings share the app's log and the IM SDK's newest log through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareLogTest extends MeTestBase {
    @Test
    public void sharesAppLogAndImLog() throws Exception {
        TestAccounts.signIn("amy");
        Logger.info("something to share");
        // Waits until the log file exists and is non-empty, so sharing it shows that the app's
        // real log is offered.
        await(() -> Logger.getLogFile() != null && Logger.getLogFile().length() > 0);
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        settings.findViewById(R.id.share_log).performClick();
        assertEquals(Uri.fromFile(Logger.getLogFile()), sharedFile(settings));

        // The IM SDK's own log, under <storage>/<package>/nim/log, tells of this sign-in.
        settings.findViewById(R.id.share_log_yunxin).performClick();
        File imLog = new File(sharedFile(settings).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), settings.getPackageName() + "/nim/log"), imLog.getParentFile());
        String account = String.valueOf(AccountManager.getInstance().getCurrentUser().getUserId());
        // The log must contain "login " followed by the numeric user id, which ties it to this
        // test's sign-in.
        assertTrue(new String(Files.readAllBytes(imLog.toPath()), "UTF-8").contains("login " + account));
    }

    private static Uri sharedFile(MineSettingsActivity settings) throws Exception {
        // peek waits for the chooser without taking it; getNextStartedActivity then removes it
        // from the queue, so each call consumes exactly the intent of one click.
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
