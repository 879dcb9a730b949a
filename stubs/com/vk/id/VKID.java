// Stand-in for the VK ID SDK (not served on Maven Central): a sign-in service. It answers with the
// app's own VK user (an id derived from the package name) and a fresh token, or with a cancel when a
// test asked for one.
package com.vk.id;

import android.content.Context;

import com.vk.id.auth.VKIDAuthCallback;

import java.util.UUID;

public class VKID {
    public static final VKID instance = new VKID();

    private static Context appContext;
    private static VKIDAuthFail nextFail;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void authorize(Context context, VKIDAuthCallback callback) {
        VKIDAuthFail fail = nextFail;
        nextFail = null;
        if (fail != null) {
            callback.onFail(fail);
            return;
        }
        String pkg = (appContext != null ? appContext : context).getPackageName();
        long userId = Math.abs((long) pkg.hashCode());
        // Answers at once with an id from the package name and a random token, without the sign-in
        // screen the VK ID SDK shows.
        callback.onAuth(new AccessToken(userId, "vk-" + userId + "-" + UUID.randomUUID()));
    }

    /** The context init was given, or null (for tests). */
    public static Context getInitContext() {
        return appContext;
    }

    /** Makes the next sign-in end as cancelled by the user (for tests). */
    public static void cancelNextAuth() {
        nextFail = new VKIDAuthFail.Canceled();
    }
}
