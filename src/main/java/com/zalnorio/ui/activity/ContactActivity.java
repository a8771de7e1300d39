/*
 * Shows the contact list and a search overlay. ContactListPresenter pushes the full list through
 * updateContacts and matches through onSearchResults. The contact list has section rows, a search
 * row that opens the overlay, and a letter index linked to its layout manager. Typing non-blank
 * text starts a presenter search. Clearing the text empties the results and dims the list. Back
 * closes the overlay before it leaves the screen.
 */
package com.zalnorio.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.entity.ContactItem;
import com.zalnorio.entity.IContactPageItem;
import com.zalnorio.entity.impl.SearchItem;
import com.zalnorio.entity.impl.SectionItem;
import com.zalnorio.presenter.ContactListPresenter;
import com.zalnorio.mvp.view.ContactView;
import com.zalnorio.ui.UiConfig;
import com.zalnorio.ui.adapter2.ContactAdapter;
import com.zalnorio.ui.adapter2.SearchAdapter;
import com.zalnorio.ui.adapter2.SectionBinder;
import com.zalnorio.ui.widget.ListDividerDecoration;
import com.zalnorio.ui.widget.SearchBarAnimator;
import com.zalnorio.ui.widget.letterindex.LetterIndexLinker;
import com.zalnorio.ui.widget.letterindex.LetterIndexView;
import com.zalnorio.umpush.PushInitializer;
import com.zalnorio.utils.ActivityNavigator;
import com.zalnorio.utils.ContactItemList;
import com.zalnorio.utils.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 联系人列表页
 */

public class ContactActivity extends AppCompatActivity implements TextWatcher,
        View.OnClickListener, TextView.OnEditorActionListener, ContactView, SearchAdapter.OnSearchListener {
    /**
     * Main list of contacts, section headers and the search row.
     */
    private RecyclerView contactList;
    private LinearLayoutManager contactLayoutManager;
    /**
     * Search-list binder; showSearchResults passes it the current keyword.
     */
    private ContactAdapter searchBinder;
    AutoCompleteTextView searchView;
    private ImageView clearButton;
    private LinearLayoutManager searchLayoutManager;
    private ContactListPresenter presenter;
    /**
     * Backs searchAdapter. showSearchResults refills it and then notifies.
     */
    private ArrayList<IContactPageItem> searchResults = new ArrayList<>();
    private LetterIndexView letterIndex;
    private TextView letterHint;
    private MultiTypeAdapter adapter;
    private MultiTypeAdapter searchAdapter;
    private RecyclerView searchList;
    /**
     * Backs the main adapter and supplies the letter index the LetterIndexLinker jumps by.
     */
    private ContactItemList<IContactPageItem> contacts
            = new ContactItemList<>();
    private SearchBarAnimator searchBar;
    private View rootView;
    private View searchLayout;
    private TextView searchCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushInitializer.startPush(this);
        setContentView(R.layout.activity_contact);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add_contact).setOnClickListener(this);
        rootView = findViewById(R.id.ll_contact_root);
        searchLayout = findViewById(R.id.ll_search_contact_layout);
        searchCancel = (TextView) findViewById(R.id.search_cancel);
        searchCancel.setOnClickListener(this);
        letterHint = (TextView) findViewById(R.id.tv_letter_hint);
        searchView = (AutoCompleteTextView) findViewById(R.id.search_view);
        searchView.setHint(R.string.search);
        letterIndex = (LetterIndexView) findViewById(R.id.letter_view);
        contactList = (RecyclerView) findViewById(R.id.rl_contact_list);
        presenter = new ContactListPresenter();
        presenter.attachView(this);
        initSearch();
        initContacts();
    }

    /**
     * Only ContactItem rows are registered in the search list, so results of any other item type
     * have no binder.
     */
    private void initSearch() {
        searchList = (RecyclerView) findViewById(R.id.rl_search_contact_list);
        searchLayoutManager = new LinearLayoutManager(this);
        searchLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchList.setLayoutManager(searchLayoutManager);
        searchList.addItemDecoration(new ListDividerDecoration(getResources(),
                R.color.divider, R.dimen.divider,
                LinearLayoutManager.VERTICAL));
        searchAdapter = new MultiTypeAdapter(searchResults);
        searchBinder = new ContactAdapter();
        searchAdapter.register(ContactItem.class, searchBinder);
        searchList.setAdapter(searchAdapter);
        // Both the editor action and every text change are handled by this activity.
        searchView.setOnEditorActionListener(this);
        searchView.addTextChangedListener(this);
        clearButton = (ImageView) findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);
    }

    private void initContacts() {
        contactLayoutManager = new LinearLayoutManager(this);
        contactLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(contactLayoutManager);
        contactList.addItemDecoration(new ListDividerDecoration(getResources(), R.color.divider,
                R.dimen.divider, LinearLayoutManager.VERTICAL));
        adapter = new MultiTypeAdapter(contacts);
        adapter.register(ContactItem.class, new ContactAdapter());
        adapter.register(SectionItem.class, new SectionBinder());
        // This search row opens the search bar through onSearch.
        SearchAdapter searchRowBinder = new SearchAdapter();
        searchRowBinder.setListener(this);
        adapter.register(SearchItem.class, searchRowBinder);
        contactList.setAdapter(adapter);
        // Links the letter index view and its hint to the contact layout manager so a chosen
        // letter moves the list.
        new LetterIndexLinker(contactLayoutManager, letterIndex, letterHint,
                contacts.getLetterIndex());
        // Controls showing and hiding of the search layout over the root view. onSearch and
        // onBackPressed consult its state.
        searchBar = new SearchBarAnimator(rootView, searchLayout, searchCancel, searchView);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_add_contact) {
            ActivityNavigator.openSearchUser(this);
        } else if (id == R.id.search_cancel) {
            // The results are cleared first; onBackPressed then hides the search bar if it is
            // shown.
            clearSearch();
            onBackPressed();
        } else if (id == R.id.clear_btn) {
            // Setting empty text also runs the text watcher, whose afterTextChanged clears the
            // search; the direct call clears it again.
            searchView.setText("");
            clearSearch();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.umeng_page_contactlist));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.umeng_page_contactlist));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void updateContacts(ContactItemList<? extends IContactPageItem> items) {
        contacts.clear();
        // The whole list is replaced and redrawn at once, with no diffing.
        contacts.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchResults(List<IContactPageItem> results) {
        showSearchResults(results);
    }

    @Override
    public void onKicked() {
        ActivityNavigator.relogin(this);
    }

    @Override
    public void onSearch() {
        // Opens the search bar only if it is not already shown, so repeat taps do nothing.
        if (!searchBar.isShown()) {
            searchBar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back only closes the search bar; a second back leaves the screen.
        if (searchBar.isShown()) {
            searchBar.hide();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // No search starts here, since onTextChanged already searches as the user types. A
        // non-empty submit only hides the keyboard and keeps the clear button shown.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // 软键盘的发送动作不带 KeyEvent，按一次按下处理
            switch (event != null ? event.getAction() : KeyEvent.ACTION_DOWN) {
                case KeyEvent.ACTION_DOWN:
                    final String text = searchView.getText().toString().trim();
                    if (!TextUtils.isEmpty(text)) {
                        KeyboardUtils.hideKeyboard(searchView);
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearSearch();
                    }
                    // The down event is consumed. The up event of Enter falls through and returns
                    // false.
                    return true;
            }
        }
        return false;
    }

    private void clearSearch() {
        KeyboardUtils.hideKeyboard(searchView);
        clearButton.setVisibility(View.GONE);
        // An empty result list plus the emptyTextColor background is the idle state.
        // afterTextChanged sets the background back to white once text appears.
        showSearchResults(Collections.<IContactPageItem>emptyList());
        searchList.setBackgroundColor(UiConfig.emptyTextColor);
    }

    private void showSearchResults(List<IContactPageItem> result) {
        searchResults.clear();
        searchResults.addAll(result);
        // The keyword passed to the binder is the untrimmed text, while searchContacts got the
        // trimmed one. For "  ann", the search uses "ann" and the binder gets "  ann".
        final String keyword = searchView.getText().toString();
        searchBinder.setKeyword(keyword);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Checks the untrimmed text. Three spaces therefore show the clear button and a white
        // list, while onTextChanged, which trims, starts no search for them.
        if (!TextUtils.isEmpty(s.toString())) {
            clearButton.setVisibility(View.VISIBLE);
            searchList.setBackgroundColor(Color.WHITE);
        } else {
            clearSearch();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String text = s.toString().trim();
        if (!TextUtils.isEmpty(text)) {
            // A disabled search box starts no search and hides the clear button instead. Blank
            // trimmed text does nothing here.
            if (!searchView.isEnabled()) {
                clearButton.setVisibility(View.GONE);
            } else {
                presenter.searchContacts(text);
            }

        }
    }
}
