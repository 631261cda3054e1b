/*
 * Lazily built process-wide instance that reads the signed-in email from a private preferences
 * file; the first context passed in decides which application it reads from.
 */
package com.ixnebex.runningmusicapp.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {
    // Sign-in, which is not part of this code, stores the signed-in email here.
    public static final String SHARED_PREF_NAME = "runningmusicapp_user";
    public static final String KEY_EMAIL = "email";

    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    public EmailShared getEmailShared() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Each call rereads the file, so a newly stored email shows at once; a missing key gives
        // an EmailShared whose email is null.
        return new EmailShared(sharedPreferences.getString(KEY_EMAIL, null));
    }
}
