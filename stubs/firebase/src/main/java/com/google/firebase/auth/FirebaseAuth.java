/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication, not available
 * here), phone sign-in only, in memory: signInWithCredential succeeds when the credential's code
 * is the one PhoneAuthProvider last "sent" for its verification id, and fails with
 * FirebaseAuthInvalidCredentialsException otherwise.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The verification id of the signed-in phone; null when signed out. */
    private String signedInVerificationId;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String sent = PhoneAuthProvider.sentCodes.get(credential.verificationId);
        if (sent == null || !sent.equals(credential.smsCode)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_VERIFICATION_CODE",
                    "The SMS verification code used to create the phone auth credential is invalid."));
        }
        signedInVerificationId = credential.verificationId;
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        signedInVerificationId = null;
    }
}
