// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): start-up; it remembers
// the app the stand-in sign-in service answers for.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
