/*
 * Maps service interface classes to single instances created once in the static initializer;
 * getService looks up a class and casts the stored object to the requested type.
 */
package com.zalnorio.service;

import com.zalnorio.listener.UserDataListener;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(UserDataListener.class, new UserSessionCache());
        SERVICES.put(LoginService.class, new LoginServiceImpl());
        SERVICES.put(ChatRoomGateway.class, new ChatRoomServiceImpl());
        SERVICES.put(MessageService.class, new MessageServiceImpl());
        SERVICES.put(FriendService.class, new FriendServiceImpl());
        SERVICES.put(SessionService.class, new SessionServiceImpl());
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        // Returns null for any class not registered above, and the same shared instance on every
        // call for a class that is registered.
        return (T) SERVICES.get(clazz);
    }
}
