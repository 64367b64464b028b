/*
 * Runs after a login attempt fails. It shows the login-failed text, runs a network check and makes
 * the login view visible again. It forwards the throwable's message, or "" for a null throwable,
 * to the listener as an Error, then clears the static isLoggingIn flag.
 */
package com.dorrevik.ui.login;

import android.view.View;

import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

final class LoginErrorRunnable
  implements Runnable
{
  final LoginFailureCallback holder;
  private final Throwable error;

  LoginErrorRunnable(LoginFailureCallback holder, Throwable error)
  {
    this.holder = holder;
    this.error = error;
  }

  @Override
  public final void run()
  {
    this.holder.task.layout.showMessage(this.holder.task.layout.context.getString(R.string.dcn_login_failed));
    Util.checkNet(this.holder.task.layout.context);
    this.holder.task.layout.loginView.setVisibility(View.VISIBLE);
    if (this.holder.task.layout.listener != null)
    {
      String message = this.error != null ? this.error.getMessage() : "";
      this.holder.task.layout.listener.onError(new Error(message));
    }
    LoginLayout.isLoggingIn = false;
  }
}
