package com.dorrevik.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

/**
 * Receives the sent-status broadcast for the registration SMS that SmsSendCallback sends. Any
 * other action is ignored.
 */
public class LoginLayout$SmsSendReceiver extends BroadcastReceiver
{
	final LoginLayout layout;

	public LoginLayout$SmsSendReceiver(LoginLayout layout)
	{
		this.layout = layout;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!(intent.getAction().equals(LoginLayout.ACTION_SMS_SENT)))
			return;
		try
		{
			switch (getResultCode())
			{
			// -1 is Activity.RESULT_OK: the registration SMS went out
			case -1:
			  this.layout.hideProgress();
			  Util.showToast(this.layout.context, this.layout.context.getString(R.string.dcn_register_success));
			  String tag = LoginLayout.TAG;
			  new StringBuilder("mUser = ").append(this.layout.user.toString());
			  // Relies on layout.user having been set by SmsSendCallback before the SMS went out.
			  this.layout.usernameEdit.setText(this.layout.user.username);
			  this.layout.passwordEdit.setText(this.layout.user.password);
			  this.layout.completeLogin(this.layout.user);
			  break;
			// Any result code other than OK shows the SMS error warning.
			default:
			  this.layout.showError(context.getString(R.string.dcn_quick_register_sms_error_warning));
			  this.layout.hideProgress();
			  this.layout.endRegister();
			  break;
			}
		}
		catch (Exception e)
		{
			e.getStackTrace();
		}
	}
}
