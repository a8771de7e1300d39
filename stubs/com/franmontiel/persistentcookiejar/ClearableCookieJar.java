// Stand-in for PersistentCookieJar's ClearableCookieJar: an OkHttp cookie jar that can be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Removes every cookie, kept in memory or persisted. */
    void clear();
}
