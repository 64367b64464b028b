package com.dorrevik.ui.login;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.mitatec.ntktd.dnle.R;

/**
 * First step of SMS registration. A good reply stores the user and sends the registration SMS,
 * whose outcome arrives in LoginLayout.SmsSendReceiver.
 */
final class SmsSendCallback
  implements DataCallback
{
  final LoginLayout layout;
  private final String smsContent;

  SmsSendCallback(LoginLayout layout, String smsContent)
  {
    this.layout = layout;
    this.smsContent = smsContent;
  }

  // Same handling as onSuccess for an already cast result.
  private void handleResult(ResTO to)
  {
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.layout.user = ((UserTO)to);
      this.layout.showProgress(this.layout.context.getString(R.string.dcn_sending_message_progress));
      try
      {
        SmsManager manager = SmsManager.getDefault();
        Intent intent = new Intent(LoginLayout.ACTION_SMS_SENT);
        PendingIntent broadcast = PendingIntent.getBroadcast(this.layout.context, 0, intent, 0);
        manager.sendTextMessage("13000000000", null, "SDKBDAU#" + this.smsContent, broadcast, null);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.layout.hideProgress();
        this.layout.showError(this.layout.context.getString(R.string.dcn_quick_register_sms_error_warning));
        this.layout.endRegister();
      }
    }
    else
    {
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showError(to.errorMsg);
      }
      else
      {
        this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
      }
      this.layout.hideProgress();
    }
  }

  @Override
  public final void onFailure(Throwable e)
  {
    this.layout.hideProgress();
    this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
    this.layout.endRegister();
  }

  @Override
  public final void onSuccess(Object result)
  {
    ResTO to = (ResTO)result;
    // Success requires a null message and a code of zero or below.
    if ((to.errorMsg == null) && (to.errorCode <= 0))
    {
      this.layout.user = ((UserTO)to);
      // Progress stays up with the sending message until the sent broadcast is handled, unless
      // the SMS cannot be sent at all.
      this.layout.showProgress(this.layout.context.getString(R.string.dcn_sending_message_progress));
      try
      {
        SmsManager manager = SmsManager.getDefault();
        // This action is the one the receiver filters on.
        Intent intent = new Intent(LoginLayout.ACTION_SMS_SENT);
        PendingIntent broadcast = PendingIntent.getBroadcast(this.layout.context, 0, intent, 0);
        // The text is the fixed prefix followed by smsContent, and no delivery intent is
        // requested.
        manager.sendTextMessage("13000000000", null, "SDKBDAU#" + this.smsContent, broadcast, null);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.layout.hideProgress();
        this.layout.showError(this.layout.context.getString(R.string.dcn_quick_register_sms_error_warning));
        this.layout.endRegister();
      }
    }
    else
    {
      if (!TextUtils.isEmpty(to.errorMsg))
      {
        this.layout.showError(to.errorMsg);
      }
      else
      {
        this.layout.showError(this.layout.context.getString(R.string.dcn_register_failed));
      }
      // Progress is hidden here on a server error. On success it waits for the SMS result.
      this.layout.hideProgress();
    }
  }
}
