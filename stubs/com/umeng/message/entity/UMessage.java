// Stand-in for the Umeng push SDK's push message; only the custom payload is used.
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
