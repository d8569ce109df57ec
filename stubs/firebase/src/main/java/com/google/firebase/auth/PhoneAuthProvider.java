/*
 * Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Authentication, not available
 * here). No SMS leaves the device: verifyPhoneNumber "sends" a fresh random 6-digit code by
 * writing it to the Android log, tag "PhoneAuthProvider", message "SMS code for <phone>: <code>"
 * (e.g. "SMS code for +996555123456: 042917"), and keeps it in memory for FirebaseAuth to check.
 * The callbacks run on the main looper.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
    /** Log tag of the "sent" SMS codes. */
    public static final String LOG_TAG = "PhoneAuthProvider";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Pattern PHONE = Pattern.compile("\\+\\d+");
    private static final Random RANDOM = new Random();

    /** Verification id to the code last sent for it. */
    static final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * With a token from an earlier onCodeSent, sends a new code for that verification id (the
     * old code stops working); without one, starts a new verification. The timeout is not used:
     * a code stays valid until a new one is sent for its id.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !PHONE.matcher(phoneNumber).matches()) {
            FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect.");
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        ForceResendingToken token = forceResendingToken != null
                ? forceResendingToken : new ForceResendingToken(UUID.randomUUID().toString());
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        sentCodes.put(token.verificationId, code);
        Log.i(LOG_TAG, "SMS code for " + phoneNumber + ": " + code);
        main.post(() -> callbacks.onCodeSent(token.verificationId, token));
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    /** Given with onCodeSent; passing it back to verifyPhoneNumber resends a code. */
    public static class ForceResendingToken {
        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }
    }
}
