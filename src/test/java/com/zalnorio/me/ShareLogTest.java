package com.zalnorio.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import com.zalnorio.R;
import com.zalnorio.testing.TestAccounts;
import com.zalnorio.ui.activity.MineSettingsActivity;
import com.zalnorio.utils.Logger;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 48: the settings share the app's log and the IM SDK's newest log through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareLogTest extends MeTestBase {
    @Test
    public void sharesAppLogAndImLog() throws Exception {
        TestAccounts.signIn("amy");
        Logger.info("something to share");
        await(() -> Logger.getLogFile() != null && Logger.getLogFile().length() > 0);
        MineSettingsActivity settings = Robolectric.buildActivity(MineSettingsActivity.class).setup().get();
        settings.findViewById(R.id.share_log).performClick();
        assertEquals(Uri.fromFile(Logger.getLogFile()), sharedFile(settings));

        // The IM SDK keeps its logs under <storage>/<package>/nim/log; nothing there, nothing shared.
        settings.findViewById(R.id.share_log_yunxin).performClick();
        settle();
        assertNull(shadowOf(settings).getNextStartedActivity());
        File dir = new File(Environment.getExternalStorageDirectory(), settings.getPackageName() + "/nim/log");
        dir.mkdirs();
        File older = new File(dir, "nim_1.log");
        File newer = new File(dir, "nim_2.log");
        for (File f : new File[]{older, newer}) {
            try (FileWriter out = new FileWriter(f)) {
                out.write("sdk log\n");
            }
        }
        older.setLastModified(newer.lastModified() - 60000);
        settings.findViewById(R.id.share_log_yunxin).performClick();
        assertEquals(Uri.fromFile(newer), sharedFile(settings));
    }

    private static Uri sharedFile(MineSettingsActivity settings) throws Exception {
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/*", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }
}
