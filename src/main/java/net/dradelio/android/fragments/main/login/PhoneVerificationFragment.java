/*
 * Runs phone-number sign-in through Firebase. On start it asks PhoneAuthProvider to verify the
 * number taken from the "phone_number" argument. It then either signs in straight away with a
 * credential Firebase completes itself, or keeps the verification id from onCodeSent so the verify
 * button can build a credential from the typed code. Both paths end in signInWithCredential, which
 * keeps the button disabled while sign-in runs. Verification failures go to the host activity if
 * it implements VerificationErrorListener, while sign-in failures show a toast.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.jtv.android.component.HostComponent;

import java.util.concurrent.TimeUnit;

import net.dradelio.android.activities.ComponentHost;
import net.dradelio.pro.R;

@Deprecated
public class PhoneVerificationFragment extends Fragment {

    @BindView(R.id.edit_code)
    EditText editCode;

    @BindView(R.id.verify_phone)
    Button submit;

    /**
     * Stored from onCodeSent together with verificationId and replaced on each new code.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;

    private VerificationErrorListener errorListener;

    /**
     * Implemented by the host activity to hear about failed verification requests; onAttach picks
     * it up only when the context implements it.
     */
    public interface VerificationErrorListener {
        void onError(Exception e);
    }

    private HostComponent hostComponent;
    private String phoneNumber;
    private String verificationId;

    /**
     * Disabling the button stops a second sign-in from starting while one is pending. Every
     * failure, whatever its cause, shows the same "Incorrect code" toast.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        submit.setEnabled(false);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        // Re-enabled on both outcomes so the user can retry after a failure.
                        submit.setEnabled(true);
                        if (task.isSuccessful()) {
                            Log.d("Verification", "onComplete: success");
                        } else {
                            Log.d("Verification", "onComplete: fail");
                            Toast.makeText(getActivity(), "Incorrect code", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_verification, container, false);
        // Binds the code field and verify button, and routes the button's clicks to onVerifyClick.
        ButterKnife.bind(this, view);
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listener stays null if the host does not implement the interface, so failures then go
        // unreported.
        if (context instanceof VerificationErrorListener) {
            errorListener = (VerificationErrorListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phone_number");
        }
        // Host activity must implement ComponentHost or this cast throws ClassCastException.
        hostComponent = ((ComponentHost)getActivity()).getHostComponent();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so late verification callbacks do not reach a detached activity.
        errorListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no phone number argument no request is sent, and verificationId stays null, so the
        // verify button does nothing.
        if (phoneNumber != null) {
            // Runs on every onStart, so coming back to the fragment sends a new request with a
            // 60-second timeout.
            PhoneAuthProvider.getInstance()
                    .verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, getActivity(), new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        @Override
                        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                            // Firebase produced the credential itself, so no typed code is needed.
                            signInWithCredential(phoneAuthCredential);
                        }
                        @Override
                        public void onVerificationFailed(FirebaseException e) {
                            if (errorListener != null) {
                                errorListener.onError(e);
                            }
                        }

                        // Keeps the verification id for the code the user types in later
                        @Override
                        public void onCodeSent(String id,
                                      PhoneAuthProvider.ForceResendingToken token) {
                            verificationId = id;
                            resendToken = token;
                        }
                    });
        }
    }

    @OnClick(R.id.verify_phone)
    void onVerifyClick() {
        // Relies on verificationId from onCodeSent: until it arrives there is nothing to verify.
        // The code is passed exactly as typed, untrimmed.
        if (verificationId == null) return;
        signInWithCredential(PhoneAuthProvider.getCredential(verificationId, editCode.getText().toString()));
    }
}
