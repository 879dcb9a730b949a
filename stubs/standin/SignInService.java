// Stand-in for the third-party providers' sign-in services (Google, Facebook, Naver, X, LINE, Apple, TapTap,
// Qoo, TikTok, Kakao, Epic), which can't be had here. A sign-in answers at once with the app's own
// account at that provider: an id and name derived from the provider and the app's package, a fresh
// token and an app token for the app. A test's own call makes the next sign-in a cancel or a failure.
package standin;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class SignInService {

    /** What a sign-in answered: an account, or cancelled, or an error message. */
    public static final class Result {
        public final String accountId, name, token, appToken, error;
        public final boolean cancelled;

        Result(String accountId, String name, String token, String appToken, boolean cancelled, String error) {
            this.accountId = accountId;
            this.name = name;
            this.token = token;
            this.appToken = appToken;
            this.cancelled = cancelled;
            this.error = error;
        }
    }

    private static final Map<String, String> signedIn = new HashMap<>(); // provider -> token
    private static boolean nextCancel;
    private static String nextError;

    private SignInService() {
    }

    public static synchronized Result signIn(Context context, String provider) {
        if (nextCancel || nextError != null) {
            Result r = new Result(null, null, null, null, nextCancel, nextError);
            nextCancel = false;
            nextError = null;
            return r;
        }
        String pkg = context.getApplicationContext() != null
                ? context.getApplicationContext().getPackageName() : context.getPackageName();
        String id = String.format(Locale.ROOT, "%s-%08x", provider, (provider + "/" + pkg).hashCode());
        String token = provider + "-" + UUID.randomUUID();
        signedIn.put(provider, token);
        String appToken = String.format(Locale.ROOT, "app-%08x", (pkg + "/" + provider + "/" + token).hashCode());
        return new Result(id, provider + " player", token, appToken, false, null);
    }

    /** Ends the provider's session: its token no longer counts as signed in. */
    public static synchronized void signOut(String provider) {
        signedIn.remove(provider);
    }

    public static synchronized boolean isSignedIn(String provider) {
        return signedIn.containsKey(provider);
    }

    /** Makes the next sign-in end as cancelled by the user (for tests). */
    public static synchronized void cancelNext() {
        nextCancel = true;
    }

    /** Makes the next sign-in fail with the message (for tests). */
    public static synchronized void failNext(String message) {
        nextError = message;
    }
}
