/*
 * Stand-in for the Facebook login manager: there is no Facebook session to end.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing, unlike the SDK's logout.
     */
    public void logOut() {
    }
}
