// Stand-in for the VK ID SDK (not served on Maven Central): why a sign-in ended without a token.
package com.vk.id;

public abstract class VKIDAuthFail {
    private final String description;

    VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The user closed the sign-in. */
    public static class Canceled extends VKIDAuthFail {
        Canceled() {
            super("Auth canceled by user");
        }
    }
}
