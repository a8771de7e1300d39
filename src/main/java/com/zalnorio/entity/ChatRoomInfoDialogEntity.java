/*
 * Three strings with getters only; there are no setters, so the values come from same-package code
 * or reflection.
 */
package com.zalnorio.entity;

/**
 * One visitor in a chat room's visitor list. sex is sent as text, "MALE" or "FEMALE".
 */
public class ChatRoomInfoDialogEntity {
    String nick;
    String aliceId;
    String sex;

    public String getNick() {
        return nick;
    }

    public String getAliceId() {
        return aliceId;
    }

    public String getSex() {
        return sex;
    }
}
