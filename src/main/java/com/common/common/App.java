package com.common.common;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has none, such as the push handler.
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
