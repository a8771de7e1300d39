/*
 * Extends MvpView directly, so this screen gets no showError or showToast; it takes the indexed
 * contact list, the search hits and a kick notice.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.entity.IContactPageItem;
import com.zalnorio.utils.ContactItemList;

import java.util.List;

/**
 * Contact list with its letter index and local search.
 */
public interface ContactView extends MvpView {
    void updateContacts(ContactItemList<? extends IContactPageItem> items);

    void onSearchResults(List<IContactPageItem> results);

    void onKicked();
}
