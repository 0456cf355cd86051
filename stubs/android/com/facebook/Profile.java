// Stand-in for the Facebook SDK: Profile. Nobody is signed in here, so there is no current profile.
package com.facebook;

public class Profile {

    public static Profile getCurrentProfile() {
        return null;
    }
}
