/*
 * Hosts every screen in one container. The login selector comes first, and each login or
 * registration screen opens over it with a back-stack entry. The fragments report back through the
 * listener interfaces implemented here. A completed login clears the whole back stack, puts the
 * movie grid in place and shows the search field, which the grid reads through getSearchEditText.
 * Picking a movie starts the player with its resolved stream address.
 */
package net.dradelio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import com.jtv.android.component.HostComponent;
import com.jtv.android.models.Movie;

import net.dradelio.android.fragments.main.login.LoginCodeFragment;
import net.dradelio.android.fragments.main.login.LoginProgressListener;
import net.dradelio.android.fragments.main.login.LoginSelectorFragment;
import net.dradelio.android.fragments.main.login.LoginUsernameFragment;
import net.dradelio.android.fragments.main.login.RegisterFragment;
import net.dradelio.android.fragments.movies.MovieCategoryFragment;
import net.dradelio.pro.R;

/**
 * The launcher: the login screens, then the movie grid with its search field.
 */
public class MainActivity extends AppActivity implements LoginSelectorFragment.LoginMethodListener,
        LoginProgressListener, MovieCategoryFragment.OnMovieSelectedListener,
        MovieCategoryFragment.SearchViewProvider, ComponentHost {
    private final HostComponent hostComponent = new HostComponent();
    private EditText search;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        search = findViewById(R.id.search);
        progress = findViewById(R.id.login_progress);
        // On recreation the fragment manager restores the current screen itself; adding the
        // selector again would put a second screen in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new LoginSelectorFragment()).commit();
        }
    }

    /** Opens a screen over the current one; back returns to it. */
    private void open(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onLoginMethodSelected(int type) {
        // 0 code login, 1 username login, 2 registration, 3 settings as a separate activity; any
        // other value does nothing.
        switch (type) {
            case 0:
                open(new LoginCodeFragment());
                break;
            case 1:
                open(new LoginUsernameFragment());
                break;
            case 2:
                open(new RegisterFragment());
                break;
            case 3:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /** The registration screen gives way to the username screen, filled with the new email. */
    @Override
    public void onRegistered(String email) {
        // Popping first removes the registration entry, so back from the username screen returns
        // to the selector and not to registration.
        getSupportFragmentManager().popBackStack();
        open(LoginUsernameFragment.newInstance(email));
    }

    @Override
    public void onLoginStarted() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoginFailed() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoginComplete() {
        progress.setVisibility(View.GONE);
        // An inclusive pop with a null name removes every entry, so back from the movie grid
        // leaves the activity rather than returning to a login screen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, MovieCategoryFragment.newInstance(0)).commit();
        // The search field appears only once a login has completed.
        search.setVisibility(View.VISIBLE);
    }

    @Override
    public EditText getSearchEditText() {
        return search;
    }

    @Override
    public void onMovieSelected(Movie movie, String tag) {
        // The movie's stream path is made absolute against the selected server before it reaches
        // the player.
        startActivity(QHDPlayerActivity.createMovieIntent(this, getApi().resolveStreamUrl(movie.getStreamUrl()),
                movie.getTitle(), movie.getImdbId(), false));
    }

    @Override
    public HostComponent getHostComponent() {
        return hostComponent;
    }
}
