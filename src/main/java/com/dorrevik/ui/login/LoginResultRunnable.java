/*
 * Applies a login reply to the layout. A good reply, with a null message and a code of zero or
 * below, becomes the layout's user. It takes the typed account name and the auto-login choice,
 * then goes to completeLogin. Otherwise the server text or the generic login-failed text is shown
 * and the login view is restored. The listener gets an error built from the reply's code and
 * message, and the static isLoggingIn flag is cleared.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;
import android.view.View;

import com.dorrevik.DorrevikError;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

final class LoginResultRunnable
  implements Runnable
{
  final LoginCallback holder;
  private final ResTO result;
  private final String username;
  private final boolean autoLogin;

  LoginResultRunnable(LoginCallback holder, ResTO result, String username, boolean autoLogin)
  {
    this.holder = holder;
    this.result = result;
    this.username = username;
    this.autoLogin = autoLogin;
  }

  @Override
  public final void run()
  {
    if ((this.result.errorMsg == null) && (this.result.errorCode <= 0))
    {
      this.holder.task.layout.user = ((UserTO)this.result);
      this.holder.task.layout.user.loginAccount = this.username;
      this.holder.task.layout.user.autoLogin = this.autoLogin;
      this.holder.task.layout.completeLogin(this.holder.task.layout.user);
    }
    else
    {
      if (!TextUtils.isEmpty(this.result.errorMsg))
      {
        this.holder.task.layout.showMessage(this.result.errorMsg);
      }
      else
      {
        this.holder.task.layout.showMessage(this.holder.task.layout.context.getString(R.string.dcn_login_failed));
        // The network check runs only when the server sent no text.
        Util.checkNet(this.holder.task.layout.context);
      }
      this.holder.task.layout.loginView.setVisibility(View.VISIBLE);
      if (this.holder.task.layout.listener != null)
      {
        this.holder.task.layout.listener.onLoginError(new DorrevikError(this.result.errorCode, this.result.errorMsg));
      }
      LoginLayout.isLoggingIn = false;
    }
  }
}
