/*
 * Contract the binding presenter drives: a loading pair, the map of bound providers, and a
 * per-provider success that carries the bound name.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.AccountBindInfo;

import java.util.Map;

/**
 * Third-party account binding screen.
 */
public interface AccountBindView extends BaseView {
    void showLoading();

    void hideLoading();

    void onBindSuccess(String provider, String name);

    /**
     * Keys are provider names; a provider without an entry is not bound.
     */
    void showBindInfo(Map<String, AccountBindInfo> bindInfo);
}
