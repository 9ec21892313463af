/*
 * Runs a login with a single code. The typed code is checked for length and sent through the
 * ApiClient taken from the host AppActivity. While the attempt is pending, this fragment is that
 * client's LoginCallback. The host must implement LoginProgressListener, which hears
 * onLoginStarted, onLoginFailed and onLoginComplete. On success the server list is fetched, stored
 * with the first entry selected, and the client is reset before the host hears that the login is
 * complete. The button's text, colour and enabled state follow each stage.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jtv.android.api.ApiClient;
import com.jtv.android.api.callbacks.LoginCallback;
import com.jtv.android.callbacks.ResetCallback;
import com.jtv.android.models.Server;

import java.util.List;

import net.dradelio.android.activities.AppActivity;
import net.dradelio.android.services.BindFirebaseWithUserService;
import net.dradelio.android.services.SelectServerService;
import net.dradelio.pro.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the editor listener so the keyboard's Done action submits the code, and LoginCallback
 * so the ApiClient can report the result back here.
 */
public class LoginCodeFragment extends Fragment implements TextView.OnEditorActionListener, LoginCallback {

    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private LoginProgressListener loginListener;
    /**
     * Taken from the host in onCreate; this fragment is registered as its login callback only
     * between a submit and the login result.
     */
    private ApiClient loginService;
    private FirebaseAnalytics analytics;
    /**
     * Filled by LoginCodeFragment_ViewBinding when ButterKnife.bind runs in onCreateView, so it is
     * null before then.
     */
    @BindView(R.id.cn)
    EditText editCode;
    @BindView(R.id.fe)
    Button buttonLoginCode;


    public LoginCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b6, container, false);
        // The bound views are null until this call, so the listener wiring on the next line must
        // come after it.
        ButterKnife.bind(this, view);
        // Sends keyboard actions from the code field to onEditorAction, which submits only on
        // Done.
        editCode.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public void onLoginError(int error, String message) {
        // Re-enables the button that onClickLoginCode disabled, so the user can submit again.
        buttonLoginCode.setEnabled(true);
        buttonLoginCode.setText(R.string.di);
        buttonLoginCode.setTextColor(Color.WHITE);
        loginListener.onLoginFailed();
        // Each case marks and focuses editCode. Case 3 and any unlisted code show the message
        // passed in, and the other listed codes show a fixed string. For example, error 6 has no
        // case, so it falls to default and shows message.
        switch (error) {
            case 0:
                editCode.setError(getString(R.string.by));
                editCode.requestFocus();
                break;
            case 2:
                editCode.setError(getString(R.string.bi));
                editCode.requestFocus();
                break;
            case 3:
                editCode.setError(message);
                editCode.requestFocus();
                break;
            case 4:
                editCode.setError(getString(R.string.bg));
                editCode.requestFocus();
                break;
            case 5:
                editCode.setError(getString(R.string.c8));
                editCode.requestFocus();
                break;
            case 7:
                editCode.setError(getString(R.string.cc));
                editCode.requestFocus();
                break;
            case 8:
                editCode.setError(getString(R.string.bm));
                editCode.requestFocus();
                break;
            default:
                editCode.setError(message);
                editCode.requestFocus();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement LoginProgressListener fails here, when the fragment is
        // attached, rather than at the first login event.
        if (context instanceof LoginProgressListener) {
            loginListener = (LoginProgressListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLoginMethodSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result of getActivity() is cast to AppActivity, so any other type throws ClassCastException
        // here.
        loginService = ((AppActivity) getActivity()).getApi();
        analytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginListener = null;
        // A login result that arrives after the user left this screen has nowhere to go.
        loginService.setLoginCallback(null);
    }

    @Override
    public void onLoginSuccess() {

        // Runs once the client reports success. It starts the binding service, records the sign-up
        // method, then requests the server list.
        BindFirebaseWithUserService.start(getActivity());
        FirebaseAnalytics.getInstance(getActivity()).setUserProperty("sign_up_method", "code");
        buttonLoginCode.setText(R.string.d_);
        buttonLoginCode.setTextColor(Color.YELLOW);
        // The server list may arrive after the user left this screen, when getActivity() is null.
        final Context context = getActivity().getApplicationContext();
        // The request is asynchronous, so this method goes on to the lines below before either
        // callback runs.
        loginService.loadServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                // When response.isSuccessful() is false, and when the call fails, the same toast is shown and
                // the reset still runs, so every outcome ends in onLoginComplete.
                if (response.isSuccessful()) {
                    List<Server> servers = response.body();

                    // Replace the stored server list; the first one becomes the selected server
                    ActiveAndroid.beginTransaction();
                    try {
                        // Deleting inside the same transaction means that a failure while saving
                        // rolls back to the old list rather than leaving it half replaced.
                        new Delete().from(Server.class).execute();

                        // With an empty list no server is marked. Otherwise only the first is set
                        // selected before the list is saved.
                        if (servers.size() > 0) {
                            servers.get(0).setSelected(true);
                        }

                        for (Server s: servers) {
                            s.save();
                        }
                        ActiveAndroid.setTransactionSuccessful();
                    }
                    finally {
                        ActiveAndroid.endTransaction();
                    }

                    // Started only after the new list has been committed.
                    SelectServerService.start(context);
                    resetLoginButton();
                }
                else {
                    Toast.makeText(context, R.string.bk, Toast.LENGTH_SHORT).show();
                    resetLoginButton();
                }
            }

            @Override
            public void onFailure(Call<List<Server>> call, Throwable t) {
                Toast.makeText(context, R.string.bk, Toast.LENGTH_SHORT).show();
                resetLoginButton();
            }
        });

        // Detaches from the client's login events once the server request is out. The server
        // callbacks above do not depend on this registration.
        loginService.setLoginCallback(null);

        analytics.logEvent("login", new Bundle());
    }

    /**
     * Asks the client to reset. Once the client reports completion, it restores the button label
     * and notifies the host if the host is still attached.
     */
    private void resetLoginButton() {
        loginService.reset(new ResetCallback() {
            @Override
            public void onComplete() {
                buttonLoginCode.setText(R.string.d7);
                // The reset can finish after onDetach has cleared the listener.
                if (loginListener != null) {
                    loginListener.onLoginComplete();
                }
            }
        });
    }

    @OnClick(R.id.fe)
    public void onClickLoginCode() {
        String code = editCode.getText().toString();

        // Six characters is the minimum. For example, "12345" stops here with an error, and no
        // request is sent.
        if (code.length() >= 6) {
            buttonLoginCode.setText(R.string.da);
            buttonLoginCode.setTextColor(Color.YELLOW);
            // Registered before the request is sent, so a result that comes back quickly still
            // reaches this fragment.
            loginService.setLoginCallback(this);
            loginService.loginWithCode(code);
            loginListener.onLoginStarted();
            // Disabled so a second submit cannot start while this one is pending; onLoginError
            // enables it again.
            buttonLoginCode.setEnabled(false);
        } else {
            editCode.setError(getString(R.string.d4));
            editCode.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClickLoginCode();
        }
        // Returning false leaves the editor's own handling of the action in place.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on the code field each time the screen comes back.
        editCode.requestFocus();
    }

}
