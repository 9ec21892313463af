/*
 * Wires LoginSelectorFragment's four buttons. Clicks go to their handlers, and focus changes from
 * all four go to the single onFocusChange method. It also fills defaultButton and debug. The
 * button for onLoginCode is the same view as defaultButton, so the focus fallback in onResume
 * lands on it. unbind clears both fields and removes both listeners from each of the four buttons.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class LoginSelectorFragment_ViewBinding implements Unbinder {
  private LoginSelectorFragment target;

  private View loginCodeView;

  private View settingsView;

  private View loginUsernameView;

  private View registerView;

  public LoginSelectorFragment_ViewBinding(final LoginSelectorFragment target, View source) {
    this.target = target;

    View view;
    // This one view is both the defaultButton field and the onLoginCode trigger.
    view = Utils.findRequiredView(source, R.id.b0, "field 'defaultButton', method 'onLoginCode', and method 'onFocusChange'");
    target.defaultButton = view;
    // The wired buttons are kept so unbind can detach their listeners.
    loginCodeView = view;
    // Debounced, so rapid repeated taps are filtered before they reach the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginCode();
      }
    });
    // Each wired button passes focus changes to the same target method, which keeps only the id of
    // a button that gained focus.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    // debug gets no listeners, so unbind only has to clear the field.
    target.debug = Utils.findRequiredViewAsType(source, R.id.c_, "field 'debug'", TextView.class);
    // The settings button has no fragment field; only this binding holds it.
    view = Utils.findRequiredView(source, R.id.i_, "method 'onSettingsClick' and method 'onFocusChange'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClick();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    // The username button, like the settings and register buttons, is kept only here so its two
    // listeners can be removed in unbind.
    view = Utils.findRequiredView(source, R.id.b1, "method 'onLoginUsername' and method 'onFocusChange'");
    loginUsernameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginUsername();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.b4, "method 'onClickRegister' and method 'onFocusChange'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegister();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.onFocusChange(v, hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    LoginSelectorFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.defaultButton = null;
    target.debug = null;

    // Removing both listeners stops these views from calling into a fragment whose bindings are
    // gone.
    loginCodeView.setOnClickListener(null);
    loginCodeView.setOnFocusChangeListener(null);
    loginCodeView = null;
    settingsView.setOnClickListener(null);
    settingsView.setOnFocusChangeListener(null);
    settingsView = null;
    loginUsernameView.setOnClickListener(null);
    loginUsernameView.setOnFocusChangeListener(null);
    loginUsernameView = null;
    registerView.setOnClickListener(null);
    registerView.setOnFocusChangeListener(null);
    registerView = null;
  }
}
