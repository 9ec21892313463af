/*
 * Wires RegisterFragment to its inflated layout: the constructor looks up each required view by
 * id, casts it into the fragment's fields and routes clicks on the register button to
 * onClickRegister. unbind() reverses this by nulling the fragment's fields and removing the click
 * listener, and can run only once per binding.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * Kept here so unbind can detach the click listener after the fragment's own button field is
   * cleared.
   */
  private View buttonRegisterView;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.editMail = Utils.findRequiredViewAsType(source, R.id.ct, "field 'editMail'", EditText.class);
    target.editFullName = Utils.findRequiredViewAsType(source, R.id.cs, "field 'editFullName'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.cp, "field 'editPassword'", EditText.class);
    target.editPassword1 = Utils.findRequiredViewAsType(source, R.id.cq, "field 'editPassword1'", EditText.class);
    target.textInfo = Utils.findRequiredViewAsType(source, R.id.ji, "field 'textInfo'", TextView.class);
    target.country = Utils.findRequiredViewAsType(source, R.id.c3, "field 'country'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.b4, "field 'buttonRegister' and method 'onClickRegister'");
    target.buttonRegister = Utils.castView(view, R.id.b4, "field 'buttonRegister'", Button.class);
    buttonRegisterView = view;
    // The debouncing listener drops clicks that come too close together, on top of the button
    // disabling that onClickRegister does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegister();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editMail = null;
    target.editFullName = null;
    target.editPassword = null;
    target.editPassword1 = null;
    target.textInfo = null;
    target.country = null;
    target.buttonRegister = null;

    buttonRegisterView.setOnClickListener(null);
    buttonRegisterView = null;
  }
}
