/*
 * Extends MvpView only, so it has no error callbacks; results, past searches and input tips arrive
 * as separate lists.
 */
package com.zalnorio.mvp.view;

import com.zalnorio.entity.ILocation;
import com.amap.api.services.help.Tip;

import java.util.List;

/**
 * Place search screen.
 */
public interface LocationView extends MvpView {
    void showLocations(List<ILocation> results);

    void showHistory(List<ILocation> locations);

    void showPoiTips(List<Tip> tips);
}
