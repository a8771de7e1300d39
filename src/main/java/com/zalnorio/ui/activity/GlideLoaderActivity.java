/*
 * Full-screen viewer for one image whose URI string arrives in EXTRA_PATH. It closes at once if
 * the intent or the path is missing, and a tap on the image acts as back.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.umpush.PushInitializer;
import com.github.piasy.biv.view.BigImageView;

public class GlideLoaderActivity extends AppCompatActivity {
    /**
     * Intent extra key for the image URI string; it must be non-empty.
     */
    public static final String EXTRA_PATH = "path";

    BigImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this); //启动推送功能
        // The viewer's loader is initialized before the layout containing the BigImageView is
        // inflated.
        com.github.piasy.biv.BigImageViewer.initialize(com.github.piasy.biv.loader.glide.GlideImageLoader.with(
                GlideLoaderActivity.this.getApplicationContext()));

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String path = intent.getStringExtra(EXTRA_PATH);
        // A null or empty path closes the screen before any layout is set.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_big_image);
        imageView = (BigImageView) findViewById(R.id.mBigImage);
        // Shows a pie-style progress indicator while the image loads.
        imageView.setProgressIndicator(new com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator());
        imageView.showImage(Uri.parse(path));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Times the call and logs the elapsed nanoseconds at warn level under the tag "App".
        long start = System.nanoTime();
        UiConfig.fixGestureBoost(getApplicationContext()); // LeakCanary hack
        Log.w("App", "fixLeakCanary696: " + (System.nanoTime() - start));
    }
}
