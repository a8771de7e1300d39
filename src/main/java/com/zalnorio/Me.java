/*
 * Holds the single in-memory profile of the signed-in user as a UserInfo subclass whose overridden
 * setters throw NotSupportedException, so outside code cannot change it field by field. The same
 * package's AccountManager replaces its contents wholesale through copyFrom, or clears them
 * through reset, writing the inherited fields directly.
 */
package com.zalnorio;

import com.zalnorio.service.response.NotSupportedException;
import com.zalnorio.service.response.UserInfo;

import java.util.List;

class Me extends UserInfo {
    /**
     * Created eagerly; AccountManager keeps this same object for the life of the process.
     */
    private static final Me instance = new Me();

    public static Me getInstance() {
        return instance;
    }

    private Me() {

    }

    /**
     * Each overridden setter throws, so a caller holding the object from getCurrentUser cannot
     * change it through these setters.
     */
    @Override
    public void setAliceId(String aliceId) {
        throw new NotSupportedException();
    }

    @Override
    public void setAppVersion(String appVersion) {
        throw new NotSupportedException();
    }

    @Override
    public void setAvatar(String avatar) {
        throw new NotSupportedException();
    }

    @Override
    public void setBirthday(long birthday) {
        throw new NotSupportedException();
    }

    @Override
    public void setCreateTime(long createTime) {
        throw new NotSupportedException();
    }

    @Override
    public void setDesc(String desc) {
        throw new NotSupportedException();
    }

    @Override
    public void setLoginType(String loginType) {
        throw new NotSupportedException();
    }

    @Override
    public void setMobile(String mobile) {
        throw new NotSupportedException();
    }

    @Override
    public void setNick(String nick) {
        throw new NotSupportedException();
    }

    @Override
    public void setRoles(List<?> roles) {
        throw new NotSupportedException();
    }

    @Override
    public void setSex(int sex) {
        throw new NotSupportedException();
    }

    @Override
    public void setUpdateTime(long updateTime) {
        throw new NotSupportedException();
    }

    @Override
    public void setUserId(long userId) {
        throw new NotSupportedException();
    }

    @Override
    public void setSerialnumber(String sn) {
        throw new NotSupportedException();
    }

    /**
     * This copies field by field from the source's getters, overwriting everything listed. Roles
     * and app version are not read from the source.
     */
    void copyFrom(UserInfo self) {
        this.userId = self.getUserId();
        this.aliceId = self.getAliceId();
        this.mobile = self.getMobile();
        this.loginType = self.getLoginType();
        this.nick = self.getNick();
        this.avatar = self.getAvatar();
        this.sex = self.getSex();
        this.desc = self.getDesc();
        this.birthday = self.getBirthday();
        this.createTime = self.getCreateTime();
        this.updateTime = self.getUpdateTime();
        this.serialnumber = self.getSerialnumber();
        this.age = self.getAge();
        this.constellation = self.getConstellation();
    }

    /**
     * A userId of 0 is the value isCurrentUser treats as no user, so after reset no id matches.
     */
    void reset() {
        this.userId = 0L;
        this.aliceId = null;
        this.mobile = null;
        this.loginType = null;
        this.nick = null;
        this.avatar = null;
        this.sex = 0;
        this.desc = null;
        this.birthday = 0L;
        this.createTime = 0L;
        this.updateTime = 0L;
        this.serialnumber = null;
        this.age = 0;
        this.constellation = null;
    }
}
