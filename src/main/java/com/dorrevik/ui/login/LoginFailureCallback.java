package com.dorrevik.ui.login;

/**
 * Hears a login request that got no reply; LoginErrorRunnable applies it on the UI thread.
 */
final class LoginFailureCallback
{
  final LoginTask task;

  LoginFailureCallback(LoginTask task)
  {
    this.task = task;
  }

  final void onFailure(Throwable e)
  {
    // Posted, not run here, so the error is applied after the current message.
    this.task.layout.handler.post(new LoginErrorRunnable(this, e));
  }
}
