/*
 * Session list page of the main activity. It builds a RecyclerView with a MultiTypeAdapter that
 * renders session, stranger and session-entity rows, and it acts as the view of a
 * SessionListPresenter. The presenter pushes lists through setItems and reports loading, deletion
 * and errors through the other ChattingView methods. The page is also the delete callback of its
 * SessionAdapter, so confirmed deletions reach the presenter through accept.
 */
package com.zalnorio.ui.page;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.IChattingItem;
import com.zalnorio.entity.SessionEntityItem;
import com.zalnorio.entity.SessionItem;
import com.zalnorio.entity.impl.StrangerItem;
import com.zalnorio.presenter.SessionListPresenter;
import com.zalnorio.mvp.view.ChattingView;
import com.zalnorio.ui.Callback;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.activity.MainActivity;
import com.zalnorio.ui.adapter2.SessionAdapter;
import com.zalnorio.ui.adapter2.SessionEntityBinder;
import com.zalnorio.ui.adapter2.StrangerBinder;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.ui.widget.SmoothScrollerFactory;
import com.zalnorio.ui.widget.SnapSmoothScroller;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class SessionListPage extends BasePage implements View.OnClickListener, ChattingView, Callback<Long[]> {
    private static final String TAG = "SessionListPage";

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private SessionListPresenter presenter;

    private com.zalnorio.ui.widget.ProgressAlertHelper loadingDialog;
    private MultiTypeAdapter adapter;

    private List<IChattingItem> items = new ArrayList<>();
    private SnapSmoothScroller smoothScroller;

    public SessionListPage(MainActivity activity) {
        super(activity);
    }


    @Override
    public void onCreate() {
        // findView needs the root view, so getRootView must have been called before onCreate.
        recyclerView = findView(R.id.rl_chat_list);

        // The presenter is attached here. It is started and stopped by onActive and onInactive,
        // which skip it while it is still null.
        presenter = new SessionListPresenter(1);
        presenter.attachView(this);
        findView(R.id.iv_right).setOnClickListener(this);

        ((TextView) findView(R.id.title_text)).setText(R.string.chat);
        ((ImageView) findView(R.id.iv_right)).setImageResource(R.drawable.icon_contact);
        findView(R.id.iv_back).setVisibility(View.GONE);

        setupList();
    }

    private void setupList() {
        smoothScroller = new SmoothScrollerFactory(getActivity()).create(200.0F);
        layoutManager = new LinearLayoutManager(getActivity());
        // vertical orientation
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        Resources resources = getActivity().getResources();
        recyclerView.addItemDecoration(new ListDividerDecoration(resources, R.color.divider, R.dimen.divider, LinearLayout.VERTICAL));


        // The adapter reads this same list, so setItems changes the list in place and notifies,
        // rather than replacing it.
        adapter = new MultiTypeAdapter(items);
        // Rows are dispatched by item class. SessionAdapter gets this page as its delete callback
        // and no selection listener.
        adapter.register(SessionItem.class, new SessionAdapter<SessionItem>(this, null));
        adapter.register(StrangerItem.class, new StrangerBinder());
        adapter.register(SessionEntityItem.class, new SessionEntityBinder());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View createView() {
        // Inflated with no parent, so container layout params are not applied at this point.
        return getActivity().getLayoutInflater().inflate(R.layout.page_chatting_list, null);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Paired with onInactive: presenter start and stop, and the analytics page start and end, use
     * the same page name so they match.
     */
    @Override
    public void onActive() {
        if (presenter != null) {
            presenter.onStart();
        }
        MobclickAgent.onPageStart(getActivity().getString(R.string.umeng_page_sessionpage));
    }

    @Override
    public void onInactive() {
        if (presenter != null) {
            presenter.onStop();
        }
        MobclickAgent.onPageEnd(getActivity().getString(R.string.umeng_page_sessionpage));
    }


    @Override
    public void setItems(List<? extends IChattingItem> items) {
        // Ignored until setupList has created the adapter. The list is replaced and a
        // SessionEntityItem is appended, so there is always one trailing entity row, even for
        // empty input; 3 sessions give 4 rows.
        if (adapter != null) {
            this.items.clear();
            this.items.addAll(items);
            this.items.add(new SessionEntityItem());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void showLoading() {
        // A new helper is created on each call. showDeleteResult and hideLoading dismiss the
        // latest one, so they expect showLoading to have run first.
        loadingDialog = new com.zalnorio.ui.widget.ProgressAlertHelper();
        loadingDialog.showProgress(getActivity());
    }

    @Override
    public void showDeleteResult(Boolean success) {
        // Shows the result toast, then closes the progress that was opened for the deletion.
        AMapErrorHandler.showToastResource(getActivity(), success ? R.string.delete_success : R.string.delete_failed);
        loadingDialog.dismissProgress();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismissProgress();
    }

    @Override
    public void showKickedOut() {

    }

    @Override
    public void onClick(View view) {
        if (R.id.iv_right == view.getId()) {
            Logger.log("点击事件：" + view.getId());
            ActivityNavigator.openContacts(getActivity());
        }
    }

    @Override
    public void accept(Long[] ids) {
        // Receives ids from SessionAdapter's long-press confirmation and passes them to the
        // presenter, which is set in onCreate.
        presenter.deleteSessions(ids);
    }

    @Override
    public void showError(int errorId) {
        UiConfig.showError(getActivity(), errorId);
    }

    @Override
    public void showToast(String error) {
        AMapErrorHandler.showToast(getActivity(), error);
    }
}
