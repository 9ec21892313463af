/*
 * Finds LoginCodeFragment's code field and login button by id, and sends clicks on the button to
 * onClickLoginCode. Each required lookup throws if its id is missing from the inflated layout.
 * unbind clears both fields and removes the click listener.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class LoginCodeFragment_ViewBinding implements Unbinder {
  private LoginCodeFragment target;

  private View buttonView;

  public LoginCodeFragment_ViewBinding(final LoginCodeFragment target, View source) {
    this.target = target;

    target.editCode = Utils.findRequiredViewAsType(source, R.id.cn, "field 'editCode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fe, "field 'buttonLoginCode' and method 'onClickLoginCode'");
    // The view found once is cast to Button for the field and kept in buttonView, so unbind can
    // detach its listener.
    target.buttonLoginCode = Utils.castView(view, R.id.fe, "field 'buttonLoginCode'", Button.class);
    buttonView = view;
    // The debouncing listener filters rapid repeated taps before it calls onClickLoginCode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLoginCode();
      }
    });
  }

  @Override
  public void unbind() {
    LoginCodeFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCode = null;
    target.buttonLoginCode = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
