// Stand-in for Firebase phone sign-in, which cannot be had here: only the members the app calls.
// A credential signs in when its code is the one sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Already complete, unlike Firebase's server-backed task.
     */
    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        if (credential.smsCode.equals(PhoneAuthProvider.sentCodes.get(credential.verificationId)))
            return Tasks.forResult(null);
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS code is invalid."));
    }
}
