package com.dorrevik.ui.login;

import com.dorrevik.Dorrevik;

/**
 * One login with the account typed on the login view; LoginCallback hears its reply.
 */
final class LoginTask
  implements Runnable
{
  final LoginLayout layout;
  final String username;
  private final String password;
  final boolean autoLogin;

  LoginTask(LoginLayout layout, String username, String password, boolean autoLogin)
  {
    this.layout = layout;
    this.username = username;
    this.password = password;
    this.autoLogin = autoLogin;
  }

  @Override
  public final void run()
  {
    // The callback gets this task, so the reply can reach the layout, the username and the
    // autoLogin flag.
    Dorrevik.getInstance().send("login", new LoginCallback(this), "account", this.username, "password", this.password);
  }
}
