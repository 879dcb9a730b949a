// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): a sign-in service that
// keeps the signed-in state in memory. A sign-in succeeds for the app's own player unless a test asked
// for the next one to fail.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_FAILED = 12500;

    static Player signedInPlayer;
    private static String nextFailure;

    private final Context context;

    GamesSignInClient(Context context) {
        this.context = context;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedInPlayer != null));
    }

    public Task<AuthenticationResult> signIn() {
        if (nextFailure != null) {
            String message = nextFailure;
            nextFailure = null;
            return Tasks.forException(new ApiException(new Status(SIGN_IN_FAILED, message)));
        }
        Context app = PlayGamesSdk.appContext != null ? PlayGamesSdk.appContext : context;
        String pkg = app.getPackageName();
        String id = "g" + Math.abs((long) pkg.hashCode());
        // Signs in at once with a player made from the package name and shows no sign-in UI,
        // unlike Play Games, which signs in the device's Google account.
        signedInPlayer = new Player(id, "Player " + pkg.substring(pkg.lastIndexOf('.') + 1));
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /** Makes the next sign-in fail with the message (for tests). */
    public static void failNextSignIn(String message) {
        nextFailure = message;
    }

    /** Signs the player out and forgets pending test requests (for tests). */
    public static void signOut() {
        signedInPlayer = null;
        nextFailure = null;
    }

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "Sign in required")));
    }
}
