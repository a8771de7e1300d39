/*
 * Holds a mobile number, verification code, password and country code, each null until set, and
 * flattens them into a Parcel so an instance can move between Android components.
 */
package com.zalnorio.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterInfo implements Parcelable
{
    public final static String KEY = "RegisterInfo";
    
    /**
     * 手机号
     */
    private String mobile;
    
    /**
     * 验证码
     */
    private String code;
    
    /**
     * 密码
     */
    private String password;

    /**
     * 国家代码
     */
    private String countryCode;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMobile()
    {
        return mobile;
    }

    public void setMobile(String mobile)
    {
        this.mobile = mobile;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public RegisterInfo() {
        super();
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them: mobile, code, password,
     * country code. Changing either order would put values into the wrong fields.
     */
    protected RegisterInfo(Parcel in) {
        mobile = in.readString();
        code = in.readString();
        password = in.readString();
        countryCode = in.readString();
    }

    /**
     * Parcel entry point that the platform looks up by the name CREATOR; newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {
        @Override
        public RegisterInfo createFromParcel(Parcel in) {
            return new RegisterInfo(in);
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            return new RegisterInfo[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null strings and read back as null, so a partly filled instance
     * round-trips unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(code);
        dest.writeString(password);
        dest.writeString(countryCode);
    }
}
