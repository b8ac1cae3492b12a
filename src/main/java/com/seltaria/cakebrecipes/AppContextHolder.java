package com.seltaria.cakebrecipes;

import android.content.Context;

/**
 * The application context, set by HomeActivity when it starts.
 */
public class AppContextHolder {
    public static Context context;
}
