// Stand-in for the Qiniu upload SDK's per-upload options; callers pass none, so it has no members.
package com.qiniu.android.storage;

public final class UploadOptions {
}
