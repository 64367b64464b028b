package com.dorrevik.to;

import org.json.JSONObject;

/**
 * A server reply about an account. loginAccount and autoLogin are what the player typed and chose,
 * not what the server said.
 */
public class UserTO extends ResTO {
    public String userId;
    public String username;
    public String password;
    public String question;
    public String mobile;
    public String token;
    public String loginAccount;
    public boolean autoLogin;

    /**
     * Missing fields stay null. loginAccount stays null and autoLogin false until a caller sets
     * them.
     */
    public UserTO(JSONObject json) {
        super(json);
        userId = json.optString("userId", null);
        username = json.optString("username", null);
        password = json.optString("password", null);
        question = json.optString("question", null);
        mobile = json.optString("mobile", null);
        token = json.optString("token", null);
    }
}
