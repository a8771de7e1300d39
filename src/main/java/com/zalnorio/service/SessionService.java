/*
 * Declares fetching the session list synchronously, with a force flag, and deleting sessions by id
 * asynchronously.
 */
package com.zalnorio.service;

import io.reactivex.Flowable;

import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.Session;

import java.util.List;

public interface SessionService {
    AliceResponse<List<Session>> getSessions(boolean force);
    Flowable<Boolean> deleteSessions(Long[] sessions);
}
