/*
 * Invite screen. It asks StringResultPresenter for a string and shows it as the invite code, and
 * fills the summary with the "name" extra. A QR code for a fixed download address is rendered off
 * the main thread. The title bar's right button opens the share screen and records an
 * "invite_share" analytics event.
 */
package com.zalnorio.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.presenter.StringResultPresenter;
import com.zalnorio.mvp.view.StringResultView;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.AnalyticsEvents;
import com.zalnorio.utils.QrCodeUtils;
import com.umeng.analytics.MobclickAgent;

public class InviteActivity extends BaseTitleActivity implements StringResultView {

    private TextView inviteCodeText;
    private TextView summaryText;
    private ImageView qrCodeView;
    StringResultPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class can use it.
        setContentView(R.layout.invite_friends);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        presenter = new StringResultPresenter();
        presenter.attachView(this);
        // The result arrives through showResult, which writes to inviteCodeText.
        presenter.fetchResult();
        inviteCodeText = (TextView) findViewById(R.id.invite_code);
        summaryText = (TextView) findViewById(R.id.invite_summary);
        qrCodeView = (ImageView) findViewById(R.id.qr_code);
        String name = getIntent().getStringExtra("name");
        summaryText.setText(getString(R.string.invite_summary, name));
        // The QR bitmap is built in the background and set on the image view when it is ready.
        new QrCodeTask().execute("http://api.app.example/download/apk");
        setTitleRes(R.string.invite_friends);
        // rightButton is inherited from BaseTitleActivity.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadyShareActivity.start(InviteActivity.this);
                AnalyticsEvents.trackEvent(InviteActivity.this, "invite_share");
            }
        });
    }

    /**
     * doInBackground builds the bitmap on a worker thread; onPostExecute runs on the main thread,
     * where the view is updated.
     */
    class QrCodeTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            return generateQrCode(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showQrCode(bitmap);
        }

        protected Bitmap generateQrCode(String... params) {
            // Only the first parameter is encoded.
            String content = params[0];
            // 279 is passed for both size arguments, with the charset and two fixed options. The
            // foreground uses qr_code_color and the background is transparent.
            return QrCodeUtils.createQrCode(content, 279, 279,
                    "UTF-8", "H", "2",
                    getResources().getColor(R.color.qr_code_color),
                    Color.TRANSPARENT);
        }

        protected void showQrCode(Bitmap result) {
            super.onPostExecute(result);
            qrCodeView.setImageBitmap(result);
        }
    }

    @Override
    public void showError(int resId) {
        UiConfig.showError(this, resId);
    }

    @Override
    public void showToast(String msg) {
        AMapErrorHandler.showToast(this, msg);
    }

    @Override
    public void showResult(String data) {
        // The presenter's string is shown unchanged as the invite code.
        inviteCodeText.setText(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause.
        MobclickAgent.onPageStart(getString(R.string.umeng_page_invite));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_invite));
        MobclickAgent.onPause(this);
    }
}
