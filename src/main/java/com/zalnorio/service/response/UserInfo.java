/*
 * Serves as the shared user model in three ways: a Room entity, a Parcelable for passing between
 * components, and the target of server data. All fields are protected so Me can reach them.
 * Parcelling is written by hand and is positional: the Parcel constructor and writeToParcel must
 * list the same fields in the same order. The getters and setters are plain field access, apart
 * from isInContact.
 */
package com.zalnorio.service.response;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A user as the server sends it, stored in the "users" table (and embedded in every stored
 * message as its sender). The columns are the fields by name, so mPinyin and mPinyinIndex keep
 * their prefix while their accessors drop it. Me extends this class and overrides the setters.
 */
@Entity(tableName = "users", indices = {@Index(value = {"nick"})})
public class UserInfo implements Parcelable {
    /**
     * relation of a user in the contact list.
     */
    private static final int RELATION_CONTACT = 1;

    // userId is the key, so two users saved with the same id refer to one row.
    @PrimaryKey
    protected long userId;
    protected String aliceId;
    protected String mobile;
    protected String loginType;
    // Indexed by the entity annotation, which speeds queries that filter or sort by nick.
    protected String nick;
    protected String avatar;
    /**
     * 1 is male, 2 is female.
     */
    protected int sex;
    protected String desc;
    protected int age;
    protected String constellation;
    // Compared with RELATION_CONTACT by isInContact.
    protected int relation;
    protected long birthday;
    protected String serialnumber;
    protected String appVersion;
    protected long createTime;
    protected long updateTime;
    // Field names become column names, so renaming this field or mPinyinIndex changes the table
    // and needs a schema migration.
    protected String mPinyin;
    protected int mPinyinIndex;
    // Neither a column nor parcelled, so it is lost both after a database read and after a Parcel
    // round trip.
    @Ignore
    protected List<?> roles;

    // Every field starts at 0 or null until it is set.
    public UserInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. roles is not parcelled.
     */
    protected UserInfo(Parcel in) {
        // Each read must match the type and position of its write; reading out of order shifts
        // later fields silently. For example, swapping the sex and age reads would not fail but
        // would exchange their values.
        userId = in.readLong();
        aliceId = in.readString();
        mobile = in.readString();
        loginType = in.readString();
        nick = in.readString();
        avatar = in.readString();
        sex = in.readInt();
        desc = in.readString();
        age = in.readInt();
        constellation = in.readString();
        relation = in.readInt();
        birthday = in.readLong();
        serialnumber = in.readString();
        appVersion = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        mPinyin = in.readString();
        mPinyinIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position.
        dest.writeLong(userId);
        dest.writeString(aliceId);
        dest.writeString(mobile);
        dest.writeString(loginType);
        dest.writeString(nick);
        dest.writeString(avatar);
        dest.writeInt(sex);
        dest.writeString(desc);
        dest.writeInt(age);
        dest.writeString(constellation);
        dest.writeInt(relation);
        dest.writeLong(birthday);
        dest.writeString(serialnumber);
        dest.writeString(appVersion);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(mPinyin);
        dest.writeInt(mPinyinIndex);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    // Android finds this public static field by name to rebuild a UserInfo from a Parcel; a
    // subclass that does not declare its own CREATOR comes back as a plain UserInfo.
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            // Used when a Parcel holds an array of users.
            return new UserInfo[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAliceId() {
        return aliceId;
    }

    public void setAliceId(String aliceId) {
        this.aliceId = aliceId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    /**
     * True when the user is in the signed-in user's contact list.
     */
    public boolean isInContact() {
        // Only a relation of exactly 1 counts; 0 or any other value returns false.
        return relation == RELATION_CONTACT;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String pinyin) {
        this.mPinyin = pinyin;
    }

    public int getPinyinIndex() {
        return mPinyinIndex;
    }

    public void setPinyinIndex(int pinyinIndex) {
        this.mPinyinIndex = pinyinIndex;
    }

    public void setRoles(List<?> roles) {
        this.roles = roles;
    }
}
