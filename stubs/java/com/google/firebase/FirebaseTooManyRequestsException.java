// Stand-in for Firebase phone sign-in, which cannot be had here: only the members the app calls.
package com.google.firebase;

public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
