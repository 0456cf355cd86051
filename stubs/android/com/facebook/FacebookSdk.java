// Stand-in for the Facebook SDK: FacebookSdk. Nobody signs in here, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
