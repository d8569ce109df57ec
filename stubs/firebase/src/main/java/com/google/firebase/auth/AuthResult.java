/*
 * Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication, not available
 * here): the result of a successful FirebaseAuth.signInWithCredential. The app reads nothing
 * from it.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
