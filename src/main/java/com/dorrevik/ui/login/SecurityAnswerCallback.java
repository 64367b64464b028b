/*
 * Handles the reply to a security-answer check on the password-recovery panel. Each path first
 * hides progress and ends with endCheckingAnswer. A good reply, with a null message and a code of
 * zero or below, opens the reset view. A bad reply with text shows that text as a long toast. A
 * bad reply without text, or a transport failure, shows the wrong-answer warning. onFailure also
 * forwards the throwable's message to the listener as an Error.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

final class SecurityAnswerCallback
  implements DataCallback
{
  final FindPasswordLayout panel;

  SecurityAnswerCallback(FindPasswordLayout panel)
  {
    this.panel = panel;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    this.panel.hideProgress();
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.panel.showView(this.panel.resetView);
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      Util.showToastLong(this.panel.activity, to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_wrong_answer_warning));
    }
    this.panel.endCheckingAnswer();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.panel.hideProgress();
    this.panel.showMessage(this.panel.activity.getString(R.string.dcn_wrong_answer_warning));
    if (this.panel.listener != null)
    {
      String message = e != null ? e.getMessage() : "";
      this.panel.listener.onError(new Error(message));
    }
    this.panel.endCheckingAnswer();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    this.panel.hideProgress();
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.panel.showView(this.panel.resetView);
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      // Server text goes through a long toast, while the fallback below uses showMessage.
      Util.showToastLong(this.panel.activity, to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_wrong_answer_warning));
    }
    this.panel.endCheckingAnswer();
  }
}
