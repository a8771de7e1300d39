/*
 * Retrofit declaration of one form-encoded POST carrying key, fops and bucket fields; it returns a
 * raw Flowable, so the response type is unchecked.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface QiniuApi {
    public static final String HOST = "api.qiniu.com";
    @FormUrlEncoded
    @POST("/api/chatroom/message/add/text")
    Flowable sendTextMessage(@Field("key")String key, @Field("fops") String text, @Field("bucket") String params);
}
