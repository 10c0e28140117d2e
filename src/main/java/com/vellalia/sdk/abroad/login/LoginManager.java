package com.vellalia.sdk.abroad.login;

/**
 * Keeps the signed-in player. Sign-in itself happens outside this SDK; its result is handed in
 * through setUser.
 */
public class LoginManager {

    private static LoginManager instance;
    private String uid;
    private String userId;

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    public void setUser(String uid, String userId) {
        this.uid = uid;
        this.userId = userId;
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }
}
