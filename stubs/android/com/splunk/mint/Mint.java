// Stand-in for the Splunk Mint crash and session reporting SDK: Mint. Nothing is sent anywhere;
// each call writes a line to the device log under the tag "Mint".
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "initAndStartSession " + context.getPackageName());
    }

    public static void startSession(Context context) {
        Log.i(TAG, "startSession");
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "closeSession");
    }

    public static void enableLogging(boolean enable) {
        Log.i(TAG, "enableLogging " + enable);
    }

    public static void setLogging(int lines, String filter) {
        Log.i(TAG, "setLogging " + lines + " " + filter);
    }

    public static void transactionStart(String name) {
        Log.i(TAG, "transactionStart " + name);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "breadcrumb " + breadcrumb);
    }

    public static void logException(Exception exception) {
        Log.e(TAG, "logException", exception);
    }
}
