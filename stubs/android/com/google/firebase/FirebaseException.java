/** Stand-in for the Firebase SDK (not the real library): the base Firebase error. */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
