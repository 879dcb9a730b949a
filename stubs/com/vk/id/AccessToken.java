// Stand-in for the VK ID SDK (not served on Maven Central): the token a sign-in answers with.
package com.vk.id;

public class AccessToken {
    private final long userID;
    private final String token;

    AccessToken(long userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public long getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
