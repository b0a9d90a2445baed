// Stand-in for the Facebook SDK's FacebookAuthorizationException: the sign-in screen refused.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
