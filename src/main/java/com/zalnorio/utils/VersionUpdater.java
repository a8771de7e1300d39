/*
 * Holds an update-prompt method whose empty body makes calls do nothing.
 */
package com.zalnorio.utils;

import android.app.Activity;

import com.zalnorio.entity.UploadVersionEntity;

public class VersionUpdater {

    public static void promptUpdate(Activity activity, UploadVersionEntity provider) {
    }
}
