/*
 * Plain data holder: three package-private string fields and no methods, so only same-package code
 * or reflection can set or read them.
 */
package com.zalnorio;

/**
 * A third-party account bound to the user, keyed by provider name in the server's map. The
 * fields are those the bind request sends (see AccountPresenter.register). Nothing in the app
 * reads them yet.
 */
public class AccountBindInfo {
    String userId;
    String name;
    String icon;
}
