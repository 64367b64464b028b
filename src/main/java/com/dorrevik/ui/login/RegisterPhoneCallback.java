/*
 * Handles the reply to a phone registration. A good reply, with a null message and a code of zero
 * or below, hides progress and toasts success. It adopts the returned UserTO and puts that user's
 * own username and password into the login fields. It records a non-empty name and calls
 * completeLogin. A bad reply shows the server text or register-failed, then hides progress. Both
 * reply paths end with endRegister. onFailure only hides progress and shows register-failed.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

/**
 * Phone registration handler that reports errors through showError instead of showMessage.
 */
final class RegisterPhoneCallback
  implements DataCallback
{
  final LoginLayout layout;
  /**
   * Stored as registeredName on success, but only when non-empty.
   */
  private final String name;

  RegisterPhoneCallback(LoginLayout layout, String name)
  {
    this.layout = layout;
    this.name = name;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.layout.hideProgress();
      Util.showToast(this.layout.context, this.layout.context.getString(R.string.dcn_register_success));
      this.layout.user = ((UserTO)to);
      this.layout.usernameEdit.setText(this.layout.user.username);
      this.layout.passwordEdit.setText(this.layout.user.password);
      if (!TextUtils.isEmpty(this.name))
      {
        this.layout.registeredName = this.name;
      }
      this.layout.completeLogin(this.layout.user);
    }
    else
    {
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showError(to.errorMsg);
      }
      else
      {
        this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
      }
      this.layout.hideProgress();
    }
    this.layout.endRegister();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.layout.hideProgress();
    this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.layout.hideProgress();
      Util.showToast(this.layout.context, this.layout.context.getString(R.string.dcn_register_success));
      // The cast assumes a good reply is a UserTO; any other ResTO subtype throws
      // ClassCastException.
      this.layout.user = ((UserTO)to);
      this.layout.usernameEdit.setText(this.layout.user.username);
      this.layout.passwordEdit.setText(this.layout.user.password);
      if (!TextUtils.isEmpty(this.name))
      {
        this.layout.registeredName = this.name;
      }
      // On this path completeLogin is called before endRegister.
      this.layout.completeLogin(this.layout.user);
    }
    else
    {
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showError(to.errorMsg);
      }
      else
      {
        // Null or empty server text falls back to the register-failed string, still shown through
        // showError.
        this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
      }
      this.layout.hideProgress();
    }
    this.layout.endRegister();
  }
}
