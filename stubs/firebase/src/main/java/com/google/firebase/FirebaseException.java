/*
 * Stand-in for com.google.firebase.FirebaseException (Firebase, not available here): the base of
 * the errors the phone sign-in stand-in reports.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
