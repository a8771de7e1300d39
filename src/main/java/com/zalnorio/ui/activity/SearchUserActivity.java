/*
 * User search screen where a keyword is searched only on send or enter, through
 * ContactPresenter.searchContacts. Results return through showUserResults and refill the users
 * list that the adapter is built over. Typing only toggles the clear button, and emptying the box
 * clears the list. The presenter's openLogin, showError and showToast callbacks go to the relogin
 * navigator, UiConfig and the toast helper, and the presenter follows the activity's lifecycle.
 */
package com.zalnorio.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.presenter.ContactPresenter;
import com.zalnorio.mvp.view.SearchUserView;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.adapter2.UserSearchBinder;
import com.zalnorio.ui.anim.ScrollLoader;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.AMapErrorHandler;
import com.zalnorio.utils.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class SearchUserActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener,
	TextView.OnEditorActionListener, SearchUserView,
    ScrollLoader.LoadMoreListener {
  private ContactPresenter presenter;
  private UserSearchBinder userBinder;
  private RecyclerView resultList;
  private LinearLayoutManager resultLayoutManager;
  private MultiTypeAdapter resultAdapter;
  // 搜索框
  private AutoCompleteTextView searchView;
  private ImageView clearButton;
  /**
   * The adapter is built over this list, so showUsers clears and refills it in place and then asks
   * the adapter to refresh.
   */
  private List<UserInfo> users = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushInitializer.startPush(SearchUserActivity.this);
    setContentView(R.layout.activity_search_location_user);
    findViewById(R.id.search_cancel).setOnClickListener(this);
    clearButton = (ImageView) findViewById(R.id.clear_btn);
    clearButton.setOnClickListener(this);

    // 第一部分 设置搜索框
    setupSearchView();
    // 第二部分 设置搜索结果列表
    setupResultList();
    // 第三部分(1) 设置presenter
    presenter = new ContactPresenter();
    presenter.attachView(this);
  }

  /**
   * 设置搜索结果列表
   */
  private void setupResultList() {
    resultList = (RecyclerView) findViewById(R.id.rl_search_result);
    resultLayoutManager = new LinearLayoutManager(this);
    resultLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    resultList.setLayoutManager(resultLayoutManager);
    resultList.addItemDecoration(
        new ListDividerDecoration(getResources(), R.color.divider, R.dimen.divider, LinearLayoutManager.VERTICAL));
    resultAdapter = new MultiTypeAdapter(users);
    userBinder = new UserSearchBinder();
    resultAdapter.register(UserInfo.class, userBinder);
    resultList.setAdapter(resultAdapter);
    // Hides the keyboard on touch-down and returns the default result, so taps on result rows are
    // not intercepted.
    resultList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
          if (KeyboardUtils.isSoftInputActive(searchView)) {
            KeyboardUtils.hideSoftInput(searchView);
          }
        }
        return super.onInterceptTouchEvent(rv, e);
      }
    });
    // 滚动加载
    resultList.addOnScrollListener(new ScrollLoader(resultLayoutManager, this));
  }

  /**
   * 设置搜索框的样式
   */
  private void setupSearchView() {
    searchView = (AutoCompleteTextView) findViewById(R.id.search_view);
    searchView.setHint(R.string.search_user_hint);
    searchView.setOnEditorActionListener(this);
    searchView.addTextChangedListener(this);
  }

  @Override protected void onStart() {
    super.onStart();
    presenter.onStart();
    MobclickAgent.onPageStart(getString(R.string.umeng_page_search_user));
    MobclickAgent.onResume(this);
  }

  @Override protected void onStop() {
    super.onStop();
    presenter.onStop();
    MobclickAgent.onPageEnd(getString(R.string.umeng_page_search_user));
    MobclickAgent.onPause(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();
  }

  public void showUsers(List<UserInfo> users) {
    this.users.clear();
    // A null result is shown as an empty list.
    if (users != null) {
      this.users.addAll(users);
    }
    // The keyword is read from the box when the results are shown, not taken from the query.
    String keyword = searchView.getText()
        .toString();
    userBinder.setKeyword(keyword);
    resultAdapter.notifyDataSetChanged();
  }

  @Override
  public void showUserResults(List<UserInfo> users) {
    showUsers(users);
  }

  @Override
  public void openLogin() {
    // Called by the presenter to send the user to log in again.
    ActivityNavigator.relogin(SearchUserActivity.this);
  }

  @Override public void showError(int resId) {
    UiConfig.showError(SearchUserActivity.this, resId);
  }

  @Override public void showToast(String msg) {
    AMapErrorHandler.showToast(SearchUserActivity.this, msg);
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    String keyword = s.toString()
        .trim();
    // Typing only affects the clear button here; no search starts until send or enter.
    if (!TextUtils.isEmpty(keyword)) {
      if (!searchView.isEnabled()) {
        clearButton.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // The check uses untrimmed text, so "  " keeps the list and shows the clear button.
    if (!TextUtils.isEmpty(editable.toString())) {
      clearButton.setVisibility(View.VISIBLE);
    } else {
      clearUsers();
    }
  }

  private void clearUsers() {
    clearButton.setVisibility(View.GONE);
    showUsers(Collections.emptyList());
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.clear_btn) {
      // setText("") already runs afterTextChanged, which clears the list, before clearUsers runs
      // again.
      searchView.setText("");
      clearUsers();
    } else if (R.id.search_cancel == id) {
      finish();
      // Only the cancel button plays this fade and slide-down; other exits such as the back key
      // use the default animation.
      overridePendingTransition(R.anim.fade_in_center, R.anim.anim_from_down_out);
    }
  }

  @Override public boolean isProgressShown() {
    return false;
  }

  @Override public void onSearchDone() {
  }

  @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // && binds before ||, so this accepts the send action, or any key event whose code is ENTER.
    if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode()
        == KeyEvent.KEYCODE_ENTER) {
      // 软键盘动作可能不带按键事件
      switch (event == null ? KeyEvent.ACTION_DOWN : event.getAction()) {
        case KeyEvent.ACTION_DOWN:
          //开始搜索
          String keyword = searchView.getText()
              .toString()
              .trim();
          if (!TextUtils.isEmpty(keyword)) {
            KeyboardUtils.hideSoftInput(searchView);
            clearButton.setVisibility(View.VISIBLE);
            presenter.searchContacts(keyword);
          } else {
            clearUsers();
          }
          // Both branches consume the action on ACTION_DOWN or a null event, while a hardware
          // enter's up event falls through and returns false.
          return true;
        default:
          break;
      }
    }
    return false;
  }
}
