/*
 * Android Handler subclass whose handleMessage only defers to the base class.
 */
package com.zalnorio.service;

import android.os.Handler;
import android.os.Message;

public class ServiceHandler extends Handler {
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
    }
}
