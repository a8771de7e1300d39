/*
 * Builds the contact list the view shows. onStart maps the DAO's users for relation 1 into one
 * flat list. That list has a search entry, headed sections A to Z and then a "#" section, and it
 * records where each section starts. The same onStart watches the Yunxin online status and reports
 * being kicked out. searchContacts runs one nickname search at a time. All subscriptions go into
 * one CompositeDisposable, which is cleared on stop and on destroy.
 */
package com.zalnorio.presenter;

import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subscribers.DisposableSubscriber;

import com.zalnorio.entity.ContactItem;
import com.zalnorio.entity.IContactPageItem;
import com.zalnorio.entity.impl.SearchItem;
import com.zalnorio.entity.impl.SectionItem;
import com.zalnorio.mvp.view.ContactView;
import com.zalnorio.repo.Repos;
import com.zalnorio.service.YunxinManager;
import com.zalnorio.service.response.UserInfo;
import com.zalnorio.utils.ContactItemList;
import com.zalnorio.utils.Logger;
import com.zalnorio.utils.RxSchedulers;
import com.zalnorio.utils.PinyinUtils;
import com.netease.nimlib.sdk.StatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactListPresenter extends BasePresenter<ContactView> {
    /**
     * Section for users whose nick yields no initial. It is always appended after Z.
     */
    private static final String OTHER_SECTION = "#";

    private Disposable searchDisposable;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override public void onStart() {
        super.onStart();
        // Every emission of the DAO stream rebuilds the whole index off the main thread before the
        // view is updated.
        final DisposableSubscriber<ContactItemList<IContactPageItem>> subscriber =
                Repos.getInstance().userDao()
                        .getUsersByRelation(1)
                        .map(new Function<List<UserInfo>, ContactItemList<IContactPageItem>>() {
                            @Override
                            public ContactItemList<IContactPageItem> apply(List<UserInfo> cachedUserList) throws Exception {
                                return buildIndex(cachedUserList);
                            }
                        })
                        .compose(RxSchedulers.<ContactItemList<IContactPageItem>>ioToMainFlowable())
                        .subscribeWith(new DisposableSubscriber<ContactItemList<IContactPageItem>>() {
                            @Override
                            public void onNext(ContactItemList<IContactPageItem> indexedFriends) {
                                handleIndex(indexedFriends);
                            }

                            @Override
                            public void onError(Throwable t) {
                                Logger.error(t);
                            }

                            @Override public void onComplete() {
                            }

                            private void handleIndex(ContactItemList<IContactPageItem> indexedFriends) {
                                getView().updateContacts(indexedFriends);
                            }
                        });
        disposables.add(subscriber);

        // Listens on the Yunxin status subject for as long as the presenter is started. Errors and
        // completion are ignored.
        DisposableObserver<StatusCode> subscriberSate = YunxinManager.getInstance().getStatusSubject()
                .compose(RxSchedulers.<StatusCode>ioToMainObservable())
                .subscribeWith(new DisposableObserver<StatusCode>() {
                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    @Override public void onError(Throwable t) {

                    }

                    @Override public void onComplete() {

                    }
                    private void handleStatus(StatusCode statusCode){
                        Logger.info("Yunxin Online Status changed: status = " + statusCode);
                        // Only the two kick statuses reach the view. Every other status change is
                        // only logged.
                        if (statusCode.equals(StatusCode.KICK_BY_OTHER_CLIENT) || statusCode.equals(StatusCode.KICKOUT)) {
                            getView().onKicked();
                        }
                    }
                });
        disposables.add(subscriberSate);
    }

    private ContactItemList<IContactPageItem> buildIndex(List<UserInfo> cachedUserList) {
        ContactItemList<IContactPageItem> indexedFriends = new ContactItemList<>();
        // A null or empty user list gives an empty index, without even the search entry.
        if (null == cachedUserList || cachedUserList.isEmpty()) {
            return indexedFriends;
        }
        // The search entry always takes position 0, so section positions start at 1.
        indexedFriends.add(SearchItem.get()); // 添加搜索索引
        HashMap<String, List<UserInfo>> map = groupByInitial(cachedUserList);
        // 依次添加以 A-Z 分组的用户列表
        for (char c = 'A'; c <= 'Z'; c++) {
            String section = String.valueOf(c);
            // Only the keys A to Z and "#" are read from the map, so users grouped under any other
            // initial string are left out of the index.
            appendSection(section, indexedFriends, map.get(section));
        }
        appendSection(OTHER_SECTION, indexedFriends, map.get(OTHER_SECTION));

        return indexedFriends;
    }

    private void appendSection(String section, ContactItemList<IContactPageItem> indexedFriends, List<UserInfo> friendsList) {
        if (null == friendsList) {
            return;
        }
        // The position is taken before the header is added, so it points at the SectionItem. For
        // example, with one user under A and one under B: the A header sits at 1 and its user at
        // 2, and the B header sits at 3.
        indexedFriends.addSectionIndex(section, indexedFriends.size());
        indexedFriends.add(new SectionItem(section));
        for (UserInfo user : friendsList) {
            indexedFriends.add(new ContactItem(user));
        }
    }

    /**
     * Users keep their input order within each initial.
     */
    private HashMap<String, List<UserInfo>> groupByInitial(List<UserInfo> cachedUserList) {
        HashMap<String, List<UserInfo>> sectionFriendsMap = new HashMap<>();
        for (UserInfo user : cachedUserList) {
            String initial = initialOf(user);
            List<UserInfo> list = sectionFriendsMap.get(initial);
            if (list == null) {
                list = new ArrayList<>();
                sectionFriendsMap.put(initial, list);
            }
            list.add(user);
        }
        return sectionFriendsMap;
    }

    private String initialOf(UserInfo user) {
        String initial = PinyinUtils.getInitial(user.getNick());
        // TextUtils.isEmpty is true for both null and "", so a nick that yields no initial lands
        // in "#".
        if (TextUtils.isEmpty(initial)) {
            initial = OTHER_SECTION;
        }
        return initial;
    }

    @Override
    public void onStop() {
        super.onStop();
        disposables.clear();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    public void searchContacts(final String keyword) {
        // The previous search is cancelled first, so results from an older keyword cannot arrive
        // after newer ones.
        RxSchedulers.disposeSafely(searchDisposable);
        final DisposableSubscriber<List<IContactPageItem>> subscriber =
                Flowable.fromCallable(new Callable<List<UserInfo>>() {
                    @Override public List<UserInfo> call() throws Exception {
                        // The DAO is queried inside fromCallable, so the lookup runs only when the
                        // Flowable is subscribed.
                        return Repos.getInstance().userDao()
                                .searchByNick(keyword);
                    }
                })
                        .map(new Function<List<UserInfo>, List<IContactPageItem>>() {
                            @Override
                            public List<IContactPageItem> apply(List<UserInfo> userInfos) throws Exception {
                                ArrayList<IContactPageItem> resultItems = new ArrayList<>();
                                for (UserInfo user : userInfos) {
                                    resultItems.add(new ContactItem(user));
                                }
                                return resultItems;
                            }
                        })
                        .compose(RxSchedulers.<List<IContactPageItem>>ioToMainFlowable())
                        .subscribeWith(new DisposableSubscriber<List<IContactPageItem>>() {
                            @Override public void onNext(List<IContactPageItem> searchResults) {
                                handleResults(searchResults);
                            }

                            @Override public void onError(Throwable t) {
                                Logger.error(t);
                            }

                            @Override public void onComplete() {
                            }

                            private void handleResults(List<IContactPageItem> searchResults) {
                                getView().onSearchResults(searchResults);
                            }
                        });
        // Kept in searchDisposable so the next search can cancel it, and in disposables so onStop
        // and onDestroy cancel it too.
        searchDisposable = subscriber;
        disposables.add(subscriber);
    }
}
