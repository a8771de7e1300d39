/*
 * Describes a chat room as an IChannel: id, title, address, type, creator, user counts,
 * remaining-life percentage and a pixel position, mostly filled by Gson through the SerializedName
 * keys. The getters hand these to IChannel callers and convert where needed: duration from seconds
 * to milliseconds, and the x, y position to a map LatLng.
 */
package com.zalnorio.service.response;

import com.zalnorio.entity.IChannel;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.VirtualEarthProjection;
import com.google.gson.annotations.SerializedName;

public class ChatRoomInfo implements IChannel {


    @SerializedName(value = "totalTimeInSec")
    private long mTotalTime;

    @SerializedName(value = "chatroomId")
    private long mChatroomId;

    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "address")
    private String mAddress;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "lifeLeftPercent")
    private int lifeLeftPrecent;
    /**
     * Without SerializedName, Gson reads this under its own field name createTime.
     */
    private long createTime;
    @SerializedName(value = "x")
    private int mX;
    @SerializedName(value = "y")
    private int mY;

    @SerializedName(value = "creator")
    private UserInfo creator;
    @SerializedName(value = "onlineUserCount")
    private long onlineUserCount;
    @SerializedName(value = "totalUserCount")
    private long totalUserCount;

    @Override
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getCreateType() {
        return type;
    }

    @Override
    public UserInfo getUserInfo() {
        return creator;
    }

    /**
     * Autoboxes the primitive id; setChatroomId unboxes, so passing null throws
     * NullPointerException.
     */
    public Long getChatroomId() {
        return mChatroomId;
    }

    public void setChatroomId(Long chatroomId) {
        this.mChatroomId = chatroomId;
    }

    @Override
    public int getLifelineProgress() {
        // Returns the lifeLeftPercent value unchanged.
        return lifeLeftPrecent;
    }

    @Override
    public int getNumOfPeople() {
        return 0;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public LatLng getLatLng() {
        // Projects mX, mY as pixel coordinates at level 20, using the point's y as latitude and x
        // as longitude; the DPoint is recycled after its values are copied into the LatLng.
        DPoint dPoint = VirtualEarthProjection.PixelsToLatLong(mX, mY, 20);
        LatLng latLng = new LatLng(dPoint.y, dPoint.x);
        dPoint.recycle();
        return latLng;
    }

    @Override
    public boolean isSame(IChannel chatRoomInfo) {
        return false;
    }

    @Override
    public long getChannelId() {
        return mChatroomId;
    }

    @Override
    public long getOwnerId() {
        // Reads the id from the embedded creator, so creator must be present.
        return creator.getUserId();
    }

    @Override
    public long getOnlineUserCount() {
        return onlineUserCount;
    }

    @Override
    public long getTotalUserCount() {
        return totalUserCount;
    }

    @Override
    public long getTotalTime() {
        // Converts seconds to milliseconds, e.g. totalTimeInSec 90 gives 90000.
        return mTotalTime * 1000;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
