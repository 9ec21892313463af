/*
 * Connects the fragment to its inflated layout. The constructor finds the code field and verify
 * button, stores them in the fragment's fields, and sends button clicks to onVerifyClick through a
 * debouncing listener. unbind clears those references again and may be called only once.
 */
package net.dradelio.android.fragments.main.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.dradelio.pro.R;

public class PhoneVerificationFragment_ViewBinding implements Unbinder {
  private PhoneVerificationFragment target;

  private View submitView;

  public PhoneVerificationFragment_ViewBinding(final PhoneVerificationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks the view or it has another type.
    target.editCode = Utils.findRequiredViewAsType(source, R.id.edit_code, "field 'editCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.verify_phone, "field 'submit' and method 'onVerifyClick'");
    target.submit = Utils.castView(view, R.id.verify_phone, "field 'submit'", Button.class);
    submitView = view;
    // Debouncing ignores clicks that follow too closely, so one tap gives one onVerifyClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVerifyClick();
      }
    });
  }

  @Override
  public void unbind() {
    PhoneVerificationFragment target = this.target;
    // target is cleared first, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCode = null;
    target.submit = null;
    submitView = null;
  }
}
