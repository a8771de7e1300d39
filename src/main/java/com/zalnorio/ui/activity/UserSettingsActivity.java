/*
 * Uses two presenters: FollowPresenter for the blacklist switch and ReportPresenter for reports.
 * onCreate disables the switch and asks for the current state; showFollowState sets it without
 * sending anything and enables it. Toggles by the user go to setFollowState, and a failure flips
 * the switch back through setSwitch. A report click fetches the reasons, showReasons lists them in
 * a dialog, and picking one sends the report.
 */
package com.zalnorio.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalnorio.R;
import com.zalnorio.entity.ReportUserReason;
import com.zalnorio.mvp.view.FollowView;
import com.zalnorio.mvp.view.ReportView;
import com.zalnorio.presenter.FollowPresenter;
import com.zalnorio.presenter.ReportPresenter;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;

import java.util.List;

/**
 * Settings for another user (extras "userId", and "myId" the signed-in user): block or unblock
 * them, and report them for one of the reasons the server lists. The block switch shows the
 * server's blacklist state once it has arrived and reverts when a change fails.
 */
public class UserSettingsActivity extends BaseTitleActivity implements FollowView, ReportView {
    private long userId;
    private long myId;
    private Switch blockSwitch;
    private FollowPresenter followPresenter;
    private ReportPresenter reportPresenter;
    /**
     * Set while the switch is moved by code, so only the user's own changes are sent.
     */
    private boolean updatingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_settings);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        titleView.setText("设置");
        rightButton.setVisibility(View.GONE);
        // Both ids fall back to 0 when the extra is missing and are passed to the presenters as
        // they are.
        userId = getIntent().getLongExtra("userId", 0);
        myId = getIntent().getLongExtra("myId", 0);

        blockSwitch = (Switch) findViewById(R.id.switch_block);
        // Not usable before the current state is known.
        blockSwitch.setEnabled(false);
        // This is registered before followPresenter exists, but the user cannot move the switch
        // until showFollowState enables it, and that happens after the presenter is created.
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updatingSwitch) {
                    // "follow" true removes the user from the blacklist, false adds them.
                    followPresenter.setFollowState(userId, !isChecked);
                }
            }
        });
        findViewById(R.id.tv_report).setOnClickListener(this);

        followPresenter = new FollowPresenter();
        followPresenter.attachView(this);
        reportPresenter = new ReportPresenter();
        reportPresenter.attachView(this);
        // The answer arrives in showFollowState.
        followPresenter.checkFollowState(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        followPresenter.onStop();
        reportPresenter.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_report) {
            reportPresenter.loadReportReasons();
        }
        // Passed on so the back icon keeps working.
        super.onClick(v);
    }

    /**
     * blocked: whether the user is on my blacklist.
     */
    @Override
    public void showFollowState(boolean blocked) {
        // Goes through setSwitch so the listener does not send back the state it just received.
        setSwitch(blocked);
        blockSwitch.setEnabled(true);
    }

    @Override
    public void onFollowFailed() {
        // The switch still holds the user's choice, so flipping it restores the state before:
        // turned on, the call fails, it goes back off, and setSwitch keeps this from sending a new
        // request.
        setSwitch(!blockSwitch.isChecked());
        AMapErrorHandler.showToast(this, "设置失败，请稍后再试");
    }

    private void setSwitch(boolean checked) {
        // setChecked calls the listener before it returns, so the flag must be set before it and
        // cleared after.
        updatingSwitch = true;
        blockSwitch.setChecked(checked);
        updatingSwitch = false;
    }

    /**
     * Lets the user pick a reason; the pick sends the report.
     */
    @Override
    public void showReasons(final List<ReportUserReason> reasons) {
        // Labels keep the list order, so the dialog's index maps straight back into reasons.
        String[] labels = new String[reasons.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = reasons.get(i).getReason();
        }
        new AlertDialog.Builder(this)
                .setTitle("举报原因")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // e.g. picking the second label reports with the id of reasons.get(1),
                        // with myId as the reporter.
                        reportPresenter.reportUser(myId, userId, reasons.get(which).getId());
                    }
                })
                .show();
    }

    @Override
    public void showReportSuccess() {
        AMapErrorHandler.showToast(this, "举报成功，我们会尽快处理");
    }
}
