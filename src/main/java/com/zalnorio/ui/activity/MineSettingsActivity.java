/*
 * Settings menu that opens the edit-info, account-binding, blacklist and about screens, logs the
 * user out, and shares log files. For sharing, a worker thread collects a log file into shareFile
 * and signals ShareFileHandler, which runs on the main thread, closes the progress dialog and
 * opens a share chooser. Logout first removes the push alias of the current user id, then clears
 * the account and returns to the main screen. userInfo is refreshed in onStart, so the edit screen
 * gets the current account.
 */
package com.zalnorio.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalnorio.AccountManager;
import com.zalnorio.R;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.widget.ProgressAlertHelper;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.ShareFileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.File;

public class MineSettingsActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Created in onCreate on the main thread, so messages sent from the worker threads are handled
     * there.
     */
    private ShareFileHandler shareHandler;
    private UserInfo userInfo;
    private ProgressAlertHelper loadingDialog;
    private File shareFile; // log文件,可用于分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content already in place.
        setContentView(R.layout.mine_settings);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        findViewById(R.id.edit_info).setOnClickListener(this);
        findViewById(R.id.third_party).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        findViewById(R.id.black_list).setOnClickListener(this);
        findViewById(R.id.share_log).setOnClickListener(this);
        findViewById(R.id.share_log_yunxin).setOnClickListener(this);
        findViewById(R.id.share_feedback).setOnClickListener(this);
        setTitleRes(R.string.mine_settings_title);

        shareHandler = new ShareFileHandler();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-read on every start, so the edit-info screen is opened with the account as it is
        // after returning from an edit.
        userInfo = AccountManager.getInstance().getCurrentUser();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.umeng_page_mine_settings));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_mine_settings));
        MobclickAgent.onPause(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_info:
                ActivityNavigator.openEditInfo(this, userInfo);
                break;
            case R.id.third_party:
                startActivity(new Intent(this, AccountBindActivity.class));
                break;
            case R.id.black_list:
                startActivity(new Intent(this, BlackListActivity.class));
                break;
            case R.id.share_feedback:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.share_log:
                shareLog();
                break;
            case R.id.share_log_yunxin:
                shareLogYunxin();
                break;
            case R.id.exit:
                PushAgent pushAgent = PushAgent.getInstance(this);
                // Removes the alias made of the user id as a string under alias type
                // "ALICE_USERID". The callback logs out, navigates and finishes whatever isSuccess
                // is, so logout does not depend on the push service's answer.
                pushAgent.deleteAlias("" + AccountManager.getInstance().getCurrentUser().getUserId(), "ALICE_USERID", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {
                        AccountManager.getInstance().logout();
                        ActivityNavigator.logoutToMain(MineSettingsActivity.this);
                        finish();
                    }
                });
                break;
        }
        // Every click, handled above or not, is also passed to BaseTitleActivity.onClick.
        super.onClick(v);
    }

    private void shareLog() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
        // The log file is gathered off the main thread, and the progress dialog stays up until the
        // handler runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MineSettingsActivity.this.shareFile = ShareFileUtils.getLogFile(MineSettingsActivity.this);
                // The message code is only a signal; ShareFileHandler does not check msg.what.
                shareHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Same flow as shareLog, but the file comes from ShareFileUtils.getYunxinLogFile.
     */
    private void shareLogYunxin() {
        loadingDialog = new ProgressAlertHelper();
        loadingDialog.showProgress(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MineSettingsActivity.this.shareFile = ShareFileUtils.getYunxinLogFile(MineSettingsActivity.this);
                shareHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    class ShareFileHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is closed first, so it also goes away when no file was produced.
            if (loadingDialog != null) {
                loadingDialog.dismissProgress();
            }
            // When the worker produced no file, nothing is shared and no message is shown.
            if (MineSettingsActivity.this.shareFile != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/*");
                Uri u = Uri.fromFile(MineSettingsActivity.this.shareFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, u);
                MineSettingsActivity.this.startActivity(Intent.createChooser(shareIntent, "share file with"));
            }
        }
    }
}
