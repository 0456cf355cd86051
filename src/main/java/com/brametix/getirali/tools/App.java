/*
 * Application subclass that, at process start, loads four typefaces from assets into static
 * fields, keeps static references to itself and creates a Handler on the main looper. Custom text
 * views read those typefaces in their constructors, so they depend on onCreate having run first.
 */
package com.brametix.getirali.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {

    public static String SESSION_GUID = "sessionGUID";
    public static String SESSION_VALUE = "tokenValue";

    private static App appContext;
    public static Typeface ataturkText;
    public static Typeface regularText;
    public static Typeface lighText;
    public static Typeface medium;
    private static App instance;

    /**
     * volatile so that threads other than the one running onCreate see the assigned Handler.
     */
    public static volatile Handler applicationHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;

        initTypefaces();
        // Must be set before the next line, which reads it through getInstance(). Reversing the
        // order would dereference null.
        instance = this;

        applicationHandler = new Handler(getInstance().getMainLooper());
    }

    public static Context context() {
        return appContext;
    }

    private void initTypefaces() {
        ataturkText = Typeface.createFromAsset(getAssets(), "ataturk.ttf");
        regularText = Typeface.createFromAsset(getAssets(), "DIN-Regular.otf");
        lighText = Typeface.createFromAsset(getAssets(), "DIN-Light.otf");
        medium = Typeface.createFromAsset(getAssets(), "DIN-Medium.otf");
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded once onCreate starts.
        MultiDex.install(this);
    }

    public static App getInstance() {
        return instance;
    }

}
