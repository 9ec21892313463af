/*
 * Shows the login choices and reports the one picked to the host, which must implement
 * LoginMethodListener, as an int. onLoginCode sends 0, onLoginUsername 1, onClickRegister 2 and
 * onSettingsClick 3. It also records which of the four buttons last gained focus, so onResume can
 * return focus there. Before any button has gained focus, onResume falls back to defaultButton.
 */
package net.dradelio.android.fragments.main.login;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import net.dradelio.pro.R;

public class LoginSelectorFragment extends Fragment {

    private LoginMethodListener listener;
    /**
     * View.NO_ID means no button has gained focus yet.
     */
    int focusedViewId = View.NO_ID;
    @BindView(R.id.c_)
    TextView debug;
    @BindView(R.id.b0)
    View defaultButton;

    /**
     * Hosts get the chosen method as a plain int; the values come from the click handlers below.
     */
    public interface LoginMethodListener {
        void onLoginMethodSelected(int type);

        void onRegistered(String email);
    }

    public LoginSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b7, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginMethodListener) {
            listener = (LoginMethodListener) context;
        } else {
            // A host that does not implement LoginMethodListener fails when the fragment is
            // attached.
            throw new RuntimeException(context.toString() + " must implement OnLoginMethodSelected");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @OnClick(R.id.b4)
    public void onClickRegister() {
        listener.onLoginMethodSelected(2);
    }

    @OnClick(R.id.b0)
    public void onLoginCode() {
        listener.onLoginMethodSelected(0);
    }

    @OnClick(R.id.b1)
    public void onLoginUsername() {
        listener.onLoginMethodSelected(1);
    }

    /**
     * Only gaining focus is recorded. Losing focus leaves focusedViewId as it was, so the field
     * holds the last of these four buttons to gain focus.
     */
    @OnFocusChange({R.id.b0, R.id.i_, R.id.b1, R.id.b4})
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
            focusedViewId = view.getId();
        }
    }

    @OnClick(R.id.i_)
    public void onSettingsClick() {

        listener.onLoginMethodSelected(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore focus to the last focused button, if any
        if (focusedViewId != View.NO_ID) {
            // If getView() returns null, focus falls back to defaultButton even when an id was recorded.
            View view = getView();
            if (view != null) {
                // focusedViewId comes from one of the four buttons in this layout, so the lookup
                // searches the fragment's own view.
                view.findViewById(focusedViewId).requestFocus();
            } else {
                defaultButton.requestFocus();
            }
        } else {
            defaultButton.requestFocus();
        }
    }
}
