/*
 * Turns the reply to an account lookup into the next password-recovery view on the panel.
 * onSuccess accepts a reply only when errorMsg is null and errorCode is zero or below. It then
 * merges the returned userId, question and mobile into the panel's user, or adopts the reply as
 * that user, and stamps the typed account on it. It opens the view for whichever of question and
 * mobile are present. Error replies go to the error view or a message. In onSuccess and onFailure,
 * progress is hidden first and endCheckingUser runs last on each path.
 */
package com.dorrevik.ui.login;

import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.mitatec.ntktd.dnle.R;

final class CheckUserCallback
  implements DataCallback
{
  final FindPasswordLayout panel;
  /**
   * Account typed for the lookup. After a good reply it is written to the panel user's username,
   * replacing whatever value the reply or an earlier user carried.
   */
  private final String account;

  CheckUserCallback(FindPasswordLayout panel, String account)
  {
    this.panel = panel;
    this.account = account;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    this.panel.hideProgress();
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      UserTO user = (UserTO)to;
      if (this.panel.user != null)
      {
        this.panel.user.userId = user.userId;
        this.panel.user.question = user.question;
        this.panel.user.mobile = user.mobile;
        this.panel.mobileText.setText(this.panel.user.mobile);
      }
      else
      {
        this.panel.user = user;
      }
      this.panel.user.username = this.account;
      if (!TextUtils.isEmpty(user.question) && !TextUtils.isEmpty(user.mobile))
      {
        this.panel.showView(this.panel.bothOptionsView);
        this.panel.hasBothOptions = true;
      }
      else if (!TextUtils.isEmpty(user.question))
      {
        this.panel.showView(this.panel.questionView);
        this.panel.hasBothOptions = false;
      }
      else if (!TextUtils.isEmpty(user.mobile))
      {
        this.panel.showView(this.panel.mobileView);
        this.panel.hasBothOptions = false;
        this.panel.mobileText.setText(user.mobile);
      }
      else
      {
        this.panel.showMessage(this.panel.activity.getString(R.string.dcn_check_failed));
      }
      this.panel.showQuestion();
    }
    else if (to.errorCode == 102)
    {
      if ("该用户不存在".equals(to.errorMsg))
      {
        this.panel.showMessage(to.errorMsg);
      }
      else
      {
        this.panel.showView(this.panel.errorView);
        this.panel.errorText.setText(to.errorMsg);
      }
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      this.panel.showMessage(to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_check_failed));
    }
    this.panel.endCheckingUser();
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.panel.hideProgress();
    this.panel.showMessage(this.panel.activity.getString(R.string.dcn_check_failed));
    if (this.panel.listener != null)
    {
      String message = e != null ? e.getMessage() : "";
      this.panel.listener.onError(new Error(message));
    }
    this.panel.endCheckingUser();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    this.panel.hideProgress();
    // Example: errorMsg "" with errorCode 0 is not good, because the message is non-null. It is
    // not 102 either, and TextUtils.isEmpty treats "" as empty, so the generic check-failed text
    // is shown.
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      UserTO user = (UserTO)to;
      // With an existing user, only the three lookup fields are copied, so its other fields are
      // kept. The mobile text is refreshed at once from the merged value.
      if (this.panel.user != null)
      {
        this.panel.user.userId = user.userId;
        this.panel.user.question = user.question;
        this.panel.user.mobile = user.mobile;
        this.panel.mobileText.setText(this.panel.user.mobile);
      }
      else
      {
        this.panel.user = user;
      }
      this.panel.user.username = this.account;
      // Example: question "q" with mobile "" opens questionView and sets hasBothOptions to false.
      // If both are empty, check-failed is shown, yet showQuestion below still runs.
      if (!TextUtils.isEmpty(user.question) && !TextUtils.isEmpty(user.mobile))
      {
        this.panel.showView(this.panel.bothOptionsView);
        this.panel.hasBothOptions = true;
      }
      else if (!TextUtils.isEmpty(user.question))
      {
        this.panel.showView(this.panel.questionView);
        this.panel.hasBothOptions = false;
      }
      else if (!TextUtils.isEmpty(user.mobile))
      {
        this.panel.showView(this.panel.mobileView);
        this.panel.hasBothOptions = false;
        // This covers the case where the panel had no user before, so the merge branch above never
        // filled the mobile text.
        this.panel.mobileText.setText(user.mobile);
      }
      else
      {
        this.panel.showMessage(this.panel.activity.getString(R.string.dcn_check_failed));
      }
      this.panel.showQuestion();
    }
    else if (to.errorCode == 102)
    {
      // Code 102 with this exact message goes through showMessage like other errors. Any other 102
      // message opens the error view instead.
      if ("该用户不存在".equals(to.errorMsg))
      {
        this.panel.showMessage(to.errorMsg);
      }
      else
      {
        this.panel.showView(this.panel.errorView);
        this.panel.errorText.setText(to.errorMsg);
      }
    }
    else if (!TextUtils.isEmpty(to.errorMsg))
    {
      this.panel.showMessage(to.errorMsg);
    }
    else
    {
      this.panel.showMessage(this.panel.activity.getString(R.string.dcn_check_failed));
    }
    this.panel.endCheckingUser();
  }
}
