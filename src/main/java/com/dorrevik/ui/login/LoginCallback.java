package com.dorrevik.ui.login;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;

/**
 * Hears the login request: a reply goes to LoginResultRunnable, a failure to LoginFailureCallback.
 */
final class LoginCallback
  implements DataCallback
{
  final LoginTask task;

  LoginCallback(LoginTask task)
  {
    this.task = task;
  }

  @Override
  public final void onSuccess(Object result)
  {
    // The cast holds because Request.parse returns a UserTO. The runnable goes through the
    // layout's handler, as the failure does, so both are handled in arrival order.
    this.task.layout.handler.post(new LoginResultRunnable(this, (ResTO)result, this.task.username, this.task.autoLogin));
  }

  @Override
  public final void onFailure(Throwable e)
  {
    new LoginFailureCallback(this.task).onFailure(e);
  }
}
