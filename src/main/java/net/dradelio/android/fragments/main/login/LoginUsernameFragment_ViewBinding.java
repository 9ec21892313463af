/*
 * Finds LoginUsernameFragment's name field, password field and login button by id, and sends
 * debounced clicks on the button to onClickLogin. A required view missing from the inflated layout
 * makes the constructor throw. unbind clears the three fields and the click listener.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class LoginUsernameFragment_ViewBinding implements Unbinder {
  private LoginUsernameFragment target;

  private View buttonView;

  public LoginUsernameFragment_ViewBinding(final LoginUsernameFragment target, View source) {
    this.target = target;

    target.editName = Utils.findRequiredViewAsType(source, R.id.co, "field 'editName'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.cp, "field 'editPassword'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fd, "field 'buttonLoginUser' and method 'onClickLogin'");
    // The view found once is cast to Button for the field and kept in buttonView, so unbind can
    // detach its listener.
    target.buttonLoginUser = Utils.castView(view, R.id.fd, "field 'buttonLoginUser'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogin();
      }
    });
  }

  @Override
  public void unbind() {
    LoginUsernameFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editName = null;
    target.editPassword = null;
    target.buttonLoginUser = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
