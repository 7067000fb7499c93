/*
 * One shared instance holds the token and UserInfo. The two-argument getManager overwrites both,
 * and the no-argument form only reads them, returning nulls until the two-argument form has been
 * called.
 */
package com.selrenix.car.Manager;

import com.selrenix.car.model.UserInfo;

/**
 * 当前会话：令牌和用户信息。
 */
public class TokenManager {

    private static final TokenManager manager = new TokenManager();

    private String token;
    private UserInfo userInfo;

    public static TokenManager getManager(String token, UserInfo userInfo) {
        manager.token = token;
        manager.userInfo = userInfo;
        return manager;
    }

    public static TokenManager getManager() {
        return manager;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
