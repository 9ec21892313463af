/** Stand-in for Firebase Auth (not the real library): verifies nothing, so every sign-in is refused. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<Object> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseException("The verification code is invalid"));
    }
}
