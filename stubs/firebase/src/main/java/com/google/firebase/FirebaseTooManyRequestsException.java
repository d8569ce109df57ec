/*
 * Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase, not available
 * here). The phone sign-in stand-in has no quota, so it never raises it; the app only tests for it.
 */
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
