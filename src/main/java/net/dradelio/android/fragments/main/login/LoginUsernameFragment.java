/*
 * Runs a login with a username and password. The two fields are validated and sent through the
 * ApiClient taken from the host AppActivity, and this fragment is that client's LoginCallback
 * while the attempt runs. The name is prefilled from the "username" argument that newInstance
 * sets. With no arguments it comes from the host's account, and focus then starts on the password.
 * The success path is the same as in the code login: fetch the servers, store them with the first
 * selected, reset the client, then tell the host LoginProgressListener that the login is complete.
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

public class LoginUsernameFragment extends Fragment implements TextView.OnEditorActionListener, LoginCallback {

    private LoginProgressListener loginListener;
    private ApiClient loginService;
    /**
     * Set in onCreate. Null or empty leaves the name field blank and gives it focus.
     */
    private String username;
    private FirebaseAnalytics analytics;
    @BindView(R.id.co)
    EditText editName;
    @BindView(R.id.cp)
    EditText editPassword;
    @BindView(R.id.fd)
    Button buttonLoginUser;

    /**
     * The checks run in order and stop at the first failure, so only one field shows an error at a
     * time. Both lengths must be from 5 to 128 inclusive. For example, the name "abc" fails the
     * first check even when the password is also too short.
     */
    private boolean validateInput() {
        boolean valid = false;
        String uname = editName.getText().toString();
        String upass = editPassword.getText().toString();

        if (uname.length() < 5) {
            editName.setError(getString(R.string.gr));
            editName.requestFocus();
        }

        else if (uname.length() > 128) {
            editName.setError(getString(R.string.gq));
            editName.requestFocus();
        }

        else if (upass.length() < 5) {
            editPassword.setError(getString(R.string.gt));
            editPassword.requestFocus();
        }

        else if (upass.length() > 128) {
            editPassword.setError(getString(R.string.gu));
            editPassword.requestFocus();
        }

        else {
            valid = true;
        }

        return valid;
    }

    public LoginUsernameFragment() {
    }

    /**
     * Puts the name in the arguments Bundle, which the framework keeps when the fragment is
     * recreated; onCreate reads it back.
     */
    public static LoginUsernameFragment newInstance(String username) {
        LoginUsernameFragment fragment = new LoginUsernameFragment();
        Bundle args = new Bundle();
        args.putString("username", username);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b8, container, false);
        ButterKnife.bind(this, view);

        // The view is created after onCreate, so username already holds its prefill value here.
        if (username != null && !username.isEmpty()) {
            editName.setText(username);
            editPassword.requestFocus();
        }
        // Only the password field submits on Done; the name field has no editor listener.
        editPassword.setOnEditorActionListener(this);
        return view;
    }

    /**
     * Errors are split between fields: code 2 marks the password, all others mark the name.
     * Unlisted codes show the message passed in. loginListener is null after onDetach(), so the failure
     * report is guarded.
     */
    @Override
    public void onLoginError(int error, String message) {
        // Re-enables the button that onClickLogin disabled, so the user can retry.
        buttonLoginUser.setEnabled(true);
        buttonLoginUser.setText(R.string.di);
        switch (error) {
            case 0:
                editName.setError(getString(R.string.by));
                editName.requestFocus();
                break;
            case 2:
                editPassword.setError(getString(R.string.bi));
                editPassword.requestFocus();
                break;
            case 3:
                editName.setError(getString(R.string.cd));
                editName.requestFocus();
                break;
            case 4:
                editName.setError(getString(R.string.bo));
                editName.requestFocus();
                break;
            case 5:
                editName.setError(getString(R.string.c8));
                editName.requestFocus();
                break;
            case 7:
                editName.setError(getString(R.string.cc));
                editName.requestFocus();
                break;
            default:
                editName.setError(message);
                editName.requestFocus();
                break;
        }

        if (loginListener != null) {
            loginListener.onLoginFailed();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginProgressListener) {
            loginListener = (LoginProgressListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLoginMethodSelected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments, a missing key reads as "", which skips the prefill. Without arguments,
        // the name comes from the host's account.
        Bundle args = getArguments();
        if (args != null) {
            username = args.getString("username", "");
        } else {
            // Needs the host to be an AppActivity whose getAccount() returns an object, or this
            // line throws.
            username = ((AppActivity) getActivity()).getAccount().getUsername();
        }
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
        buttonLoginUser.setText(R.string.d_);
        buttonLoginUser.setTextColor(Color.YELLOW);

        // Runs once the client reports success, before the server list is requested.
        BindFirebaseWithUserService.start(getActivity());
        FirebaseAnalytics.getInstance(getActivity()).setUserProperty("sign_up_method", "username");



        // The server list may arrive after the user left this screen, when getActivity() is null.
        final Context context = getActivity().getApplicationContext();
        // Asynchronous, so the reset and the completion report happen in whichever callback runs
        // later.
        loginService.loadServers(new Callback<List<Server>>() {
            @Override
            public void onResponse(Call<List<Server>> call, Response<List<Server>> response) {
                // A response that is not successful and a failed call both show the same toast,
                // and every outcome leads to resetLoginButton.
                if (response.isSuccessful()) {
                    List<Server> servers = response.body();

                    // Replace the stored server list; the first one becomes the selected server
                    ActiveAndroid.beginTransaction();
                    try {
                        // Deleting inside the same transaction means that a failure while saving
                        // rolls back to the old list.
                        new Delete().from(Server.class).execute();

                        // With an empty list no server is marked. Otherwise only the first is set
                        // selected before saving.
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

        // Detaches from the client's login events once the server request is out; the server
        // callbacks do not depend on it.
        loginService.setLoginCallback(null);

        analytics.logEvent("login", new Bundle());
    }

    /**
     * Resets the client. When it completes, it restores the button label and notifies the host if
     * it is still attached.
     */
    private void resetLoginButton() {
        loginService.reset(new ResetCallback() {
            @Override
            public void onComplete() {
                buttonLoginUser.setText(R.string.d7);
                // The reset can finish after onDetach has cleared the listener.
                if (loginListener != null) {
                    loginListener.onLoginComplete();
                }
            }
        });
    }

    @OnClick(R.id.fd)
    public void onClickLogin() {
        // Nothing is sent unless both fields pass validateInput, which has already shown the
        // error.
        if (validateInput()) {
            String uname = editName.getText().toString();
            String upass = editPassword.getText().toString();

            // loginListener is null once the fragment is detached, so the start report is skipped
            // then.
            if (loginListener != null) {
                loginListener.onLoginStarted();
            }
            buttonLoginUser.setText(R.string.d6);
            buttonLoginUser.setTextColor(Color.YELLOW);
            // Registered before the request is sent, so a result that comes back quickly still
            // reaches this fragment.
            loginService.setLoginCallback(this);
            loginService.loginWithUsername(uname, upass);
            // Disabled so a second submit cannot start while this one is pending; onLoginError
            // enables it again.
            buttonLoginUser.setEnabled(false);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClickLogin();
        }
        // Returning false leaves the editor's own handling of the action in place.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Matches onCreateView: a prefilled name sends focus to the password field.
        if (username != null && !username.isEmpty()) {
            editPassword.requestFocus();
        } else {
            editName.requestFocus();
        }
    }

}
