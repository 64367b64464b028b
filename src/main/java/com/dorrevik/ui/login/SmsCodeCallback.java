/*
 * Handles the reply to a request for an SMS code on the password-recovery panel. Progress is
 * hidden first and endSendingCode runs last on each path. A good reply, with a null message and a
 * code of zero or below, shows send-code-success and starts a CodeCountdown on the panel's code
 * button. Otherwise the server text or send-code-failed is shown. onFailure shows send-code-failed
 * and forwards the throwable's message to the listener.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.CodeCountdown;
import com.mitatec.ntktd.dnle.R;

final class SmsCodeCallback
  implements DataCallback
{
  final FindPasswordLayout panel;

  SmsCodeCallback(FindPasswordLayout panel)
  {
    this.panel = panel;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    this.panel.hideProgress();
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_send_code_success));
      new CodeCountdown(this.panel.activity, this.panel.codeButton).start();
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      this.panel.showMessage(to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_send_code_failed));
    }
    this.panel.endSendingCode();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.panel.hideProgress();
    this.panel.showMessage(this.panel.activity.getString(R.string.dcn_send_code_failed));
    if (this.panel.listener != null)
    {
      // A null throwable gives an empty message.
      String message = e != null ? e.getMessage() : "";
      this.panel.listener.onError(new Error(message));
    }
    this.panel.endSendingCode();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    this.panel.hideProgress();
    // Unlike SendCodeCallback, any non-null message counts as failure here. Code 0 with the text
    // "x" shows "x" and starts no countdown.
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_send_code_success));
      new CodeCountdown(this.panel.activity, this.panel.codeButton).start();
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      this.panel.showMessage(to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_send_code_failed));
    }
    this.panel.endSendingCode();
  }
}
