// Stand-in for the Firebase Instance ID API: InstanceIdResult, carrying the device's push token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
