/*
 * Handles the reply to a registration by name. A good reply becomes the layout's user. Its
 * password is then replaced by the text of the registration password field before both login
 * fields are filled. A non-empty name is recorded, and completeLogin follows. Errors show the
 * server text or register-failed through showMessage and then hide progress. Each path, failure
 * included, ends with endRegister.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

final class RegisterNameCallback
  implements DataCallback
{
  final LoginLayout layout;
  /**
   * Copied to registeredName on success only when non-empty.
   */
  private final String name;

  RegisterNameCallback(LoginLayout layout, String name)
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
      this.layout.user.password = this.layout.registerPasswordEdit.getText().toString();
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
        this.layout.showMessage(to.errorMsg);
      }
      else
      {
        this.layout.showMessage(this.layout.context.getString(R.string.dcn_register_failed));
      }
      this.layout.hideProgress();
    }
    this.layout.endRegister();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    // Failure shows the generic register-failed text and still runs endRegister.
    this.layout.hideProgress();
    this.layout.showMessage(this.layout.context.getString(R.string.dcn_register_failed));
    if (this.layout.listener != null)
    {
      // A null throwable gives an empty message; a throwable with no message passes null to Error.
      String message = e != null ? e.getMessage() : "";
      this.layout.listener.onError(new Error(message));
    }
    this.layout.endRegister();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      // On success progress is hidden before the toast and completeLogin; on error it is hidden
      // after the message.
      this.layout.hideProgress();
      Util.showToast(this.layout.context, this.layout.context.getString(R.string.dcn_register_success));
      this.layout.user = ((UserTO)to);
      // The login password comes from what was typed, not from the reply. Any password the reply
      // carried is overwritten before the fields are filled.
      this.layout.user.password = this.layout.registerPasswordEdit.getText().toString();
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
        // Errors go through showMessage here, while RegisterPhoneCallback uses showError.
        this.layout.showMessage(to.errorMsg);
      }
      else
      {
        this.layout.showMessage(this.layout.context.getString(R.string.dcn_register_failed));
      }
      this.layout.hideProgress();
    }
    this.layout.endRegister();
  }
}
