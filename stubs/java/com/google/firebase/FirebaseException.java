// Stand-in for Firebase phone sign-in, which cannot be had here: only the members the app calls.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
