package com.zalnorio.service;

import b.a.k_2;

import com.zalnorio.service.response.AliceResponse;
import com.zalnorio.service.response.Session;

import java.util.List;

public interface SessionService {
    /**
     * The only synchronous method here; it returns the response itself.
     */
    AliceResponse<List<Session>> getSessions(boolean force);
    k_2<Boolean> deleteSessions(Long[] sessions);
}
