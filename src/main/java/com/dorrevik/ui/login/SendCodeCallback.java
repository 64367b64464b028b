/*
 * Handles the reply to a request for a verification code from the login layout. Progress is hidden
 * first and endSendingCode runs last on each path. A positive error code shows the server text or
 * send-code-failed and reports the code and message to the listener's onMemberCenterError.
 * Otherwise send-code-success is shown and a CodeCountdown starts on the code button. onFailure
 * shows send-code-failed and reports the throwable's message through onError.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.DorrevikError;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.CodeCountdown;
import com.mitatec.ntktd.dnle.R;

final class SendCodeCallback
  implements DataCallback
{
  final LoginLayout layout;

  SendCodeCallback(LoginLayout layout)
  {
    this.layout = layout;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    this.layout.hideProgress();
    // Example: code 0 with the message "busy" counts as sent here, but SmsCodeCallback would show
    // "busy" as an error.
    if (to.errorCode > 0)
    {
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showMessage(to.errorMsg);
      }
      else
      {
        this.layout.showMessage(this.layout.context.getString(R.string.dcn_send_code_failed));
      }
      if (this.layout.listener != null)
      {
        this.layout.listener.onMemberCenterError(new DorrevikError(to.errorCode, to.errorMsg));
      }
    }
    else
    {
      this.layout.showMessage(this.layout.context.getString(R.string.dcn_send_code_success));
      new CodeCountdown(this.layout.context, this.layout.codeButton).start();
    }
    this.layout.endSendingCode();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.layout.hideProgress();
    this.layout.showMessage(this.layout.context.getString(R.string.dcn_send_code_failed));
    if (this.layout.listener != null)
    {
      // A null throwable gives an empty message.
      String message = e != null ? e.getMessage() : "";
      this.layout.listener.onError(new Error(message));
    }
    this.layout.endSendingCode();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    this.layout.hideProgress();
    // Unlike the other callbacks, failure is a positive code alone. A message with code zero or
    // below counts as success.
    if (to.errorCode > 0)
    {
      // The message may be null or empty, hence the generic fallback.
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showMessage(to.errorMsg);
      }
      else
      {
        this.layout.showMessage(this.layout.context.getString(R.string.dcn_send_code_failed));
      }
      if (this.layout.listener != null)
      {
        this.layout.listener.onMemberCenterError(new DorrevikError(to.errorCode, to.errorMsg));
      }
    }
    else
    {
      this.layout.showMessage(this.layout.context.getString(R.string.dcn_send_code_success));
      // Each successful send starts a fresh CodeCountdown bound to codeButton.
      new CodeCountdown(this.layout.context, this.layout.codeButton).start();
    }
    this.layout.endSendingCode();
  }
}
