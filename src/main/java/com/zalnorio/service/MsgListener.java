/*
 * Callback receiving a MsgItem that is to be sent again.
 */
package com.zalnorio.service;

import com.zalnorio.entity.MsgItem;

public interface MsgListener {
    void onResend(MsgItem msg);
}
