/*
 * Keeps one Volley request queue for the whole process, built on the first getInstance call; every
 * addToRequestQueue call feeds that shared queue.
 */
package com.ixnebex.runningmusicapp.sharedpreference;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Adding only queues the request; Volley runs it on its own worker threads.
        mRequestQueue.add(request);
    }
}
