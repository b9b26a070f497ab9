package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp (Firebase is not served by the registries here): holds the
 * application context that the Remote Config stand-in reads its local values from.
 */
public class FirebaseApp {

    private static Context context;

    /**
     * Firebase's initializeApp returns the FirebaseApp it sets up; this one returns nothing and
     * only keeps the application context.
     */
    public static void initializeApp(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
