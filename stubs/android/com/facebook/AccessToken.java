// Stand-in for the Facebook SDK: AccessToken. Nobody can sign in to Facebook here, so there is
// never a current token.
package com.facebook;

public class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
