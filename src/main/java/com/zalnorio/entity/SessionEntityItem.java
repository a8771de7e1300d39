/*
 * Implements IChattingItem with no state: every method returns a fixed null, false or zero
 * whatever the input, and getSendTime ignores its Context.
 */
package com.zalnorio.entity;

import android.content.Context;

public class SessionEntityItem implements IChattingItem {
    @Override
    public String getLastMsg() {
        return null;
    }

    @Override
    public String getSendTime(Context context) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isUnread() {
        return false;
    }

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public int getSex() {
        return 0;
    }

    @Override
    public int getLastMsgType() {
        return 0;
    }

}
