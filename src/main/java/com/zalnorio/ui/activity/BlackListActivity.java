package com.zalnorio.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalnorio.R;
import com.zalnorio.entity.ContactItem;
import com.zalnorio.mvp.view.BlackListView;
import com.zalnorio.presenter.UserListPresenter;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.ui.adapter2.ContactAdapter;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.umpush.PushInitializer;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The users I have blocked. A row opens the user's profile, whose settings can unblock; the list
 * is reloaded every time the screen comes back.
 */
public class BlackListActivity extends BaseTitleActivity implements BlackListView {
    private UserListPresenter presenter;
    private MultiTypeAdapter adapter;
    /**
     * The adapter holds this same list, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<ContactItem> items = new ArrayList<>();
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so titleView and rightButton are bound when used below.
        setContentView(R.layout.activity_black_list);
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        titleView.setText("黑名单");
        rightButton.setVisibility(View.GONE);
        emptyView = findViewById(R.id.tv_empty);

        RecyclerView list = (RecyclerView) findViewById(R.id.rl_black_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new ListDividerDecoration(getResources(), R.color.divider,
                R.dimen.divider, LinearLayoutManager.VERTICAL));
        adapter = new MultiTypeAdapter(items);
        // Every ContactItem row is drawn by ContactAdapter.
        adapter.register(ContactItem.class, new ContactAdapter());
        list.setAdapter(adapter);

        presenter = new UserListPresenter();
        presenter.attachView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
        // Loading in onStart rather than onCreate refreshes the list after the user comes back
        // from a profile where they unblocked someone.
        presenter.loadUsers();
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
     * A null list counts as empty.
     */
    @Override
    public void showUsers(List<UserInfo> users) {
        items.clear();
        if (users != null) {
            for (UserInfo user : users) {
                items.add(new ContactItem(user));
            }
        }
        // A whole-list refresh, since items was rebuilt; e.g. 3 users give 3 rows and hide the
        // empty view, while none shows it.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
