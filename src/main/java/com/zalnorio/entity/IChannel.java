/*
 * Read-only view of a channel: its id, people count, lifeline progress, creation and total times,
 * online and total user counts, creation type, map position as a LatLng, title, address, and owner
 * as both a UserInfo and an id, plus a sameness check against another channel.
 */
package com.zalnorio.entity;

import com.zalnorio.service.response.UserInfo;
import com.amap.api.maps.model.LatLng;

public interface IChannel {


    /**
     * channel id
     */
    long getChannelId();

    int getNumOfPeople();

    int getLifelineProgress();


    /**
     * 创建时间
     */
    long getCreateTime();

    long getTotalTime();

    /**
     * 在线用户
     */
    long getOnlineUserCount();

    /**
     * 参与用户总数
     */
    long getTotalUserCount();

    /**
     * 创建方式
     */
    String getCreateType();

    /**
     * 经纬度
     */
    LatLng getLatLng();

    /**
     * channel title
     */
    String getTitle();


    /**
     * address
     */
    String getAddress();

    /**
     * 频道所有者信息
     */
    UserInfo getUserInfo();

    /**
     * 频道所有者userId
     */
    long getOwnerId();

    /**
     * 频道是否相同
     */
    boolean isSame(IChannel channel);
}
