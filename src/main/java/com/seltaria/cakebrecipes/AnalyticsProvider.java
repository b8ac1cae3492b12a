/*
 * Hands out the FirebaseAnalytics instance for a context, used by search logging.
 */
package com.seltaria.cakebrecipes;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsProvider {

    public static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }
}
