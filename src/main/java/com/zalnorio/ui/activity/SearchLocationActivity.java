/*
 * Location search screen that shows saved history while the box is empty and a result list once it
 * has text. Typing calls presenter.searchTips, whose tips arrive in showPoiTips and are wrapped as
 * PoiLocation, while send or enter calls searchNearbyPoi for page 1 of 20. Both paths refill the
 * shared results list that backs a MultiTypeAdapter, which picks a binder by item class. History
 * is read and deleted on background threads through Repos' history DAO, and its list is updated on
 * the main thread. The presenter is attached in onCreate and follows onStart, onStop and
 * onDestroy.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.ILocation;
import com.zalnorio.entity.impl.GaodeLocation;
import com.zalnorio.entity.impl.PoiLocation;
import com.zalnorio.presenter.LocationPresenter;
import com.zalnorio.mvp.view.LocationView;
import com.zalnorio.repo.Repos;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.ui.adapter.SearchHistoryAdapter;
import com.zalnorio.ui.adapter2.LocationSearchBinder;
import com.zalnorio.ui.anim.ScrollLoader;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.utils.KeyboardUtils;
import com.zalnorio.utils.Logger;
import com.amap.api.services.help.Tip;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 搜索地点 界面
 * 场景1,初始同时加载历史记录
 * 场景2,输入内容时,开启联想
 */

public class SearchLocationActivity extends AppCompatActivity
    implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener,
    LocationView,
    ScrollLoader.LoadMoreListener {
  // Presenter
  private LocationPresenter presenter;
  // 地点搜索界面列表Adpater
  private LocationSearchBinder<GaodeLocation> gaodeBinder;
  /**
   * The adapter picks a binder by item class, so each of the two location types has its own binder
   * and receives the keyword separately.
   */
  private LocationSearchBinder<PoiLocation> poiBinder;
  // 历史记录
  private RecyclerView historyList;
  private SearchHistoryAdapter historyAdapter;

  // 结果列表
  private RecyclerView resultList;
  private LinearLayoutManager resultLayoutManager;
  private MultiTypeAdapter resultAdapter;
  // 搜索框
  private AutoCompleteTextView searchView;
  private ImageView clearButton;
  // 结果数据集
  private List<ILocation> results = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_location);
    PushInitializer.startPush(SearchLocationActivity.this);
    findViewById(R.id.search_cancel).setOnClickListener(this);
    clearButton = (ImageView) findViewById(R.id.clear_btn);
    clearButton.setOnClickListener(this);

    // 第一部分 设置搜索框
    setupSearchView();
    // 第二部分 设置搜索结果列表
    setupResultList();
    // 第三部分(1) 设置presenter
    presenter = new LocationPresenter();
    // Created after the search view is wired, so it must exist before the first text change,
    // because onTextChanged calls into it.
    presenter.attachView(this);

    // 第三部分(2) 初始化历史记录列表
    historyList = (RecyclerView) findViewById(R.id.rv_history);
    historyList.setLayoutManager(new LinearLayoutManager(SearchLocationActivity.this));
    historyList.addItemDecoration(
        new ListDividerDecoration(getResources(), R.color.divider, R.dimen.divider, LinearLayoutManager.VERTICAL));
    historyAdapter = new SearchHistoryAdapter(this, historyList);
    historyList.setAdapter(historyAdapter);
    // 底部footer 清除
    View clearFooter = LayoutInflater.from(this)
        .inflate(R.layout.item_search_location_history_clear_list, null);
    // The footer clears the database on a worker thread and empties the list and hides itself at
    // once, without waiting for the delete.
    clearFooter.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        new Thread(new Runnable() {
          @Override public void run() {
            Repos.getInstance()
                .historyDao()
                .deleteAll();
          }
        }).start();
        historyAdapter.setData(null);
        clearFooter.setVisibility(View.GONE);
      }
    });
    // 开启线程查询地点记录
    new Thread(new Runnable() {
      // Loads history off the main thread so that database access does not block onCreate; the
      // list and footer are then set on the main thread.
      @Override public void run() {
        final List list = Repos.getInstance()
            .historyDao()
            .getAll();
        Logger.debug("blm: " + list.size());
        runOnUiThread(new Runnable() {
          @Override public void run() {
            historyAdapter.setData(list);
            // The clear footer is added only for two or more records; with exactly one saved
            // location no footer appears.
            if (list.size() > 1) {
              historyAdapter.setFooterView(clearFooter);
            }
          }
        });
      }
    }).start();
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
    resultAdapter = new MultiTypeAdapter(results);
    gaodeBinder = new LocationSearchBinder<>();
    poiBinder = new LocationSearchBinder<>();
    resultAdapter.register(PoiLocation.class, poiBinder);
    resultAdapter.register(GaodeLocation.class, gaodeBinder);
    resultList.setAdapter(resultAdapter);
    // Hides the keyboard on each touch-down in the list and returns the default result, so the
    // touch is not intercepted and item clicks still work.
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
    searchView.setHint("搜索地理位置");
    searchView.setOnEditorActionListener(this);
    searchView.addTextChangedListener(this);
  }

  @Override protected void onStart() {
    super.onStart();
    presenter.onStart();
    MobclickAgent.onPageStart(getString(R.string.umeng_page_location_search));
    MobclickAgent.onResume(this);
  }

  @Override protected void onStop() {
    super.onStop();
    presenter.onStop();
    MobclickAgent.onPageEnd(getString(R.string.umeng_page_location_search));
    MobclickAgent.onPause(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    presenter.onDestroy();
  }

  @Override
  public void showLocations(List<ILocation> results) {
    // Replaces the contents in place; clearResults passes an empty list to blank the screen.
    this.results.clear();
    this.results.addAll(results);
    // The keyword is read from the box when results are shown, so it reflects the current text
    // rather than the query that produced them.
    String keyword = searchView.getText()
        .toString();
    gaodeBinder.setKeyword(keyword);
    resultAdapter.notifyDataSetChanged();
  }

  @Override
  public void showHistory(List<ILocation> locations) {
    showLocations(locations);
  }

  @Override
  public void showPoiTips(List<Tip> locations) {
    ArrayList<ILocation> converted = new ArrayList<>();
    // Builds the list from the tips, so a null tip list ends in an empty result list.
    results.clear();
    if (locations != null) {
      for (Tip location : locations) {
        converted.add(new PoiLocation(location));
      }
    }
    results.clear();
    results.addAll(converted);
    String keyword = searchView.getText()
        .toString();
    poiBinder.setKeyword(keyword);
    resultAdapter.notifyDataSetChanged();
  }

  @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    String keyword = s.toString()
        .trim();
    // Text that is blank after trimming, such as "  ", starts no search here.
    if (!TextUtils.isEmpty(keyword)) {
      // A disabled box hides the clear button and sends no tip search.
      if (!searchView.isEnabled()) {
        clearButton.setVisibility(View.GONE);
      } else {
        presenter.searchTips(keyword);
      }
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Checks the untrimmed text, so "  " still counts as input: the result list stays visible and
    // history stays hidden.
    if (!TextUtils.isEmpty(editable.toString())) {
      clearButton.setVisibility(View.VISIBLE);
      historyList.setVisibility(View.GONE);
      resultList.setVisibility(View.VISIBLE);
    } else {
      historyList.setVisibility(View.VISIBLE);
      resultList.setVisibility(View.GONE);
      clearResults();
    }
  }

  private void clearResults() {
    clearButton.setVisibility(View.GONE);
    showLocations(Collections.emptyList());
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.clear_btn) {
      // Emptying the box also triggers afterTextChanged, which switches back to history and clears
      // the results.
      searchView.setText("");
      clearResults();
    } else if (R.id.search_cancel == id) {
      finish();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Runs on every finish, including the cancel button, so all exits use the same pop_up_out
    // animation.
    overridePendingTransition(0, R.anim.pop_up_out);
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
            // Asks for the first page with 20 items per page.
            presenter.searchNearbyPoi(keyword, 1, 20);
            Logger.debug("blmsearchLocation");
            return true;
          } else {
            // A blank keyword empties the results and still consumes the action.
            clearResults();
            return true;
          }
        default:
          break;
      }
    }
    return false;
  }

}
