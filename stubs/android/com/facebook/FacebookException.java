// Stand-in for the Facebook SDK: FacebookException, an error from a login or a Graph request.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
