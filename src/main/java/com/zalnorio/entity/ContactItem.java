/*
 * Adapts a UserInfo into a contact item, passing each getter through to it; the display name is
 * the user's nick.
 */
package com.zalnorio.entity;

import com.zalnorio.service.response.UserInfo;

public class ContactItem implements IContactItem
{
    private final UserInfo userInfo;

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    /**
     * The userInfo must be non-null, since every getter dereferences it and would throw
     * NullPointerException otherwise.
     */
    public ContactItem(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }


    public String getAvatar()
    {
        return userInfo.getAvatar();
    }

    public String getName()
    {
        return userInfo.getNick();
    }

    public long getUserId()
    {
        return userInfo.getUserId();
    }

    public int getSex()
    {
        return userInfo.getSex();
    }

}
