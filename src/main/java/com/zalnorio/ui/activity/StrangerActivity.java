/*
 * Shows conversations with strangers through a SessionListPresenter built for session type 0. The
 * presenter is attached in onCreate, follows onStart, onStop and onDestroy, and pushes lists into
 * setItems. Row deletes come back through accept as user ids, and their outcome through
 * showDeleteResult. When the session is kicked out, the user is sent to sign in again.
 */
package com.zalnorio.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.entity.IChattingItem;
import com.zalnorio.entity.SessionItem;
import com.zalnorio.mvp.view.ChattingView;
import com.zalnorio.presenter.SessionListPresenter;
import com.zalnorio.ui.Callback;
import com.zalnorio.ui.adapter2.SessionAdapter;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Conversations with people who are not my contacts (session type 0), opened from the strangers
 * row of the session list. Rows open the chat and can be deleted like those of the session list.
 */
public class StrangerActivity extends BaseTitleActivity implements ChattingView, Callback<Long[]> {
    /**
     * Session type of stranger conversations; the session list page shows type 1.
     */
    private static final int STRANGER_SESSION_TYPE = 0;

    private SessionListPresenter presenter;
    private MultiTypeAdapter adapter;
    /**
     * The adapter holds this same list, so it is refilled in place.
     */
    private final List<IChattingItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; setTitleRes below needs the titleView that setContentView
        // binds.
        setContentView(R.layout.activity_stranger);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        setTitleRes(R.string.stranger_name);
        rightButton.setVisibility(View.GONE);

        RecyclerView list = (RecyclerView) findViewById(R.id.rl_chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerDecoration(getResources(), R.color.divider,
                R.dimen.divider, LinearLayoutManager.VERTICAL));
        adapter = new MultiTypeAdapter(items);
        // The screen itself is the Callback the adapter reports chosen deletes to, through accept.
        adapter.register(SessionItem.class, new SessionAdapter<SessionItem>(this, null));
        list.setAdapter(adapter);

        presenter = new SessionListPresenter(STRANGER_SESSION_TYPE);
        presenter.attachView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike BlackListActivity, no load is requested here; the list comes from the presenter
        // through setItems.
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Leaves the way the screen came in (ActivityNavigator.openStranger).
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public void setItems(List<? extends IChattingItem> sessions) {
        // sessions must not be null, since addAll would throw; an empty list clears the screen.
        items.clear();
        items.addAll(sessions);
        adapter.notifyDataSetChanged();
    }

    /**
     * Delete chosen on rows: the selected users' sessions.
     */
    @Override
    public void accept(Long[] ids) {
        // The outcome comes back in showDeleteResult.
        presenter.deleteSessions(ids);
    }

    @Override
    public void showDeleteResult(Boolean success) {
        // e.g. false shows the delete_failed string.
        AMapErrorHandler.showToastResource(this, success ? R.string.delete_success : R.string.delete_failed);
    }

    @Override
    public void showKickedOut() {
        // Hands off to the sign-in flow, with this screen as the starting point.
        ActivityNavigator.relogin(this);
    }
}
