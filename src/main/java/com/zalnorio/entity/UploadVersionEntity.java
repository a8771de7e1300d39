/*
 * Holds the version check answer with getters only. forceUpdate is an int flag rather than a
 * boolean, so callers test it against 1; versionNo is a plain int.
 */
package com.zalnorio.entity;

/**
 * Latest app version from the version check. forceUpdate is 1 when the update cannot be skipped,
 * 0 otherwise.
 */
public class UploadVersionEntity {
    int versionNo;
    int forceUpdate;
    String versionDescribe;
    String downloadUrl;

    public int getVersionNo() {
        return versionNo;
    }

    public int getForceUpdate() {
        return forceUpdate;
    }

    public String getVersionDescribe() {
        return versionDescribe;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
