/*
 * Fills the login dialog from one inflated layout whose content group holds the login,
 * register-method, name-register and phone-register panels. showPanel shows one of them by id.
 * Clicks post forms through Dorrevik.send. Login goes through the validator and LoginTask. The
 * replies come back to this layout through its handler and its package-private fields. The static
 * isLoggingIn and the isRegistering and isSendingCode flags each stop a second request of their
 * kind while one is out.
 */
package com.dorrevik.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The login dialog's content: the login view, the register views, and the link to the
 * find-password panel. A good login or registration keeps the account for the next opening,
 * closes the dialog and hands "dj_mid" and "dj_token" to the listener.
 */
public class LoginLayout extends LinearLayout
  implements View.OnClickListener, DialogInterface.OnDismissListener
{
  /**
   * Used as the receiver's filter in the constructor and checked again in onReceive.
   */
  static final String ACTION_SMS_SENT = "com.dorrevik.ui.login.SMS_SENT";
  /**
   * A private preferences file holding username, password and autoLogin from the last good login.
   */
  private static final String PREFS = "dorrevik_account";
  /**
   * Set while a login request is out, so that a second one does not start.
   */
  static boolean isLoggingIn;

  final Context context;
  final CallbackListener listener;
  final Dialog dialog;
  final Handler handler;
  final View loginView;
  final EditText usernameEdit;
  final EditText passwordEdit;
  final EditText registerPasswordEdit;
  final TextView codeButton;
  /**
   * SmsSendReceiver reads this account when the SMS is sent; nothing in this class assigns it.
   */
  UserTO user;
  String registeredName;
  private final ViewGroup content;
  private final View backButton;
  private final TextView errorText;
  private final CheckBox autoLoginBox;
  private final EditText registerNameEdit;
  private final EditText phoneEdit;
  private final EditText codeEdit;
  private final EditText phonePasswordEdit;
  private final LoginLayoutValidator validator;
  private final SmsSendReceiver smsReceiver;
  private ProgressDialog progress;
  private boolean isRegistering;
  private boolean isSendingCode;

  public LoginLayout(Activity activity, Dialog dialog, CallbackListener listener)
  {
    super(activity);
    setOrientation(VERTICAL);
    LayoutInflater.from(activity).inflate(R.layout.dcn_login_main, this);
    this.context = activity;
    this.dialog = dialog;
    this.listener = listener;
    // The handler passes its messages to a MessageHandler on this layout, on the looper of the
    // thread that builds the layout; messages such as 100007, 100013 and 100014 are handled there.
    this.handler = new Handler(new MessageHandler(this));
    this.validator = new LoginLayoutValidator(this);
    this.content = findViewById(R.id.dcn_content);
    this.loginView = findViewById(R.id.dcn_content_login);
    this.backButton = findViewById(R.id.dcn_back);
    this.errorText = findViewById(R.id.dcn_error_message);
    this.usernameEdit = findViewById(R.id.dcn_name);
    this.passwordEdit = findViewById(R.id.dcn_password);
    this.autoLoginBox = findViewById(R.id.dcn_auto_login);
    this.registerNameEdit = findViewById(R.id.name);
    this.registerPasswordEdit = findViewById(R.id.password);
    this.phoneEdit = findViewById(R.id.dcn_phone_number_et);
    this.codeEdit = findViewById(R.id.dcn_code_et);
    this.phonePasswordEdit = findViewById(R.id.dcn_password_et);
    this.codeButton = findViewById(R.id.dcn_get_code);
    this.passwordEdit.setOnEditorActionListener(new ImeDoneListener(this));
    for (int id : new int[] { R.id.dcn_login, R.id.dcn_register, R.id.dcn_forget_password, R.id.dcn_back,
        R.id.register, R.id.dcn_quick_register, R.id.dcn_name_register, R.id.dcn_phone_register,
        R.id.dcn_register_by_name, R.id.dcn_get_code, R.id.dcn_binding_ok })
    {
      findViewById(id).setOnClickListener(this);
    }
    this.smsReceiver = new SmsSendReceiver(this);
    // Registered on the activity here and unregistered in onDismiss, so the receiver lives as long
    // as the dialog.
    activity.registerReceiver(this.smsReceiver, new IntentFilter(ACTION_SMS_SENT));
    dialog.setOnDismissListener(this);

    // The account kept by the last login fills the fields, and logs in again when it was kept
    // with autoLogin.
    SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs.contains("username"))
    {
      // Built from an empty JSON object, so every server field is null or zero and only the kept
      // fields are set below.
      UserTO kept = new UserTO(new JSONObject());
      kept.username = prefs.getString("username", null);
      kept.password = prefs.getString("password", null);
      kept.autoLogin = prefs.getBoolean("autoLogin", false);
      this.autoLoginBox.setChecked(kept.autoLogin);
      // The message is queued, not handled now, so it runs after the constructor returns. An
      // autoLogin account sends 100013 and any other account sends 100007.
      this.handler.obtainMessage(kept.autoLogin ? 100013 : 100007, kept).sendToTarget();
    }
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.dcn_login:
      login();
      break;
    case R.id.dcn_register:
      showPanel(R.id.dcn_content_select_register_method);
      break;
    case R.id.dcn_forget_password:
      // A fresh FindPasswordLayout replaces this layout each time; this layout stays alive and
      // comes back through backToLogin.
      this.dialog.setContentView(new FindPasswordLayout(this));
      break;
    case R.id.dcn_back:
      showPanel(R.id.dcn_content_login);
      break;
    case R.id.dcn_name_register:
      showPanel(R.id.dcn_content_register_by_name);
      break;
    case R.id.dcn_phone_register:
      showPanel(R.id.dcn_content_register_by_phone);
      break;
    case R.id.register:
      // One-tap registration: the server makes up the name and password.
      if (startRegister())
        Dorrevik.getInstance().send("register/quick", new RegisterCallback(this, null));
      break;
    case R.id.dcn_quick_register:
      // The server makes up the account; the SMS that SmsSendCallback sends carries the content.
      if (startRegister())
      {
        // A random UUID gives each SMS its own content, and the same string goes to the server and
        // to SmsSendCallback.
        String smsContent = UUID.randomUUID().toString();
        Dorrevik.getInstance().send("register/sms", new SmsSendCallback(this, smsContent), "content", smsContent);
      }
      break;
    case R.id.dcn_register_by_name:
      // The checks stop at the first empty field, so only one warning shows. startRegister comes
      // last so that the busy flag and progress are set only for a full form.
      if (isFilled(this.registerNameEdit, R.string.dcn_no_name_warning)
          && isFilled(this.registerPasswordEdit, R.string.dcn_no_password_warning) && startRegister())
        Dorrevik.getInstance().send("register/name", new RegisterNameCallback(this, text(this.registerNameEdit)),
            "username", text(this.registerNameEdit), "password", text(this.registerPasswordEdit));
      break;
    case R.id.dcn_get_code:
      // Only isSendingCode guards the code button, not isRegistering; endSendingCode frees it.
      if (isFilled(this.phoneEdit, R.string.dcn_no_phone_num_warning) && !this.isSendingCode)
      {
        this.isSendingCode = true;
        showProgress(this.context.getString(R.string.dcn_sending_code_progress));
        Dorrevik.getInstance().send("sms/code", new SendCodeCallback(this), "mobile", text(this.phoneEdit));
      }
      break;
    case R.id.dcn_binding_ok:
      // Same order as name registration: three filled fields first, then startRegister.
      if (isFilled(this.phoneEdit, R.string.dcn_no_phone_num_warning)
          && isFilled(this.codeEdit, R.string.dcn_no_code_warning)
          && isFilled(this.phonePasswordEdit, R.string.dcn_no_password_warning) && startRegister())
        Dorrevik.getInstance().send("register/phone", new RegisterPhoneCallback(this, text(this.phoneEdit)),
            "mobile", text(this.phoneEdit), "code", text(this.codeEdit), "password", text(this.phonePasswordEdit));
      break;
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    // The progress is a separate window on the same context, so it is hidden here.
    hideProgress();
    this.context.unregisterReceiver(this.smsReceiver);
  }

  static String text(TextView view)
  {
    // An empty field gives an empty string, which the form encoder sends as an empty value.
    return view.getText().toString();
  }

  private void showPanel(int id)
  {
    for (int i = 0; i < this.content.getChildCount(); i++)
    {
      View panel = this.content.getChildAt(i);
      // Panels are matched by id, so a child with none of the ids used here stays hidden; the
      // error text is cleared on every switch.
      panel.setVisibility(panel.getId() == id ? VISIBLE : GONE);
    }
    this.backButton.setVisibility(id == R.id.dcn_content_login ? GONE : VISIBLE);
    this.errorText.setVisibility(GONE);
  }

  /**
   * Shows the warning when the field is empty.
   */
  private boolean isFilled(TextView field, int warning)
  {
    if (TextUtils.isEmpty(field.getText()))
    {
      showError(this.context.getString(warning));
      return false;
    }
    return true;
  }

  /**
   * @return false while another registration is out.
   */
  private boolean startRegister()
  {
    // The flag is set here and cleared only by endRegister, which the callbacks and the SMS
    // failure branch call.
    if (this.isRegistering)
      return false;
    this.isRegistering = true;
    showProgress(this.context.getString(R.string.dcn_registering_progress));
    return true;
  }

  void showProgress(String message)
  {
    // One ProgressDialog is made on first use and reused, so a new message replaces the old one in
    // the same window.
    if (this.progress == null)
      this.progress = new ProgressDialog(this.context);
    this.progress.setMessage(message);
    this.progress.show();
  }

  void hideProgress()
  {
    if (this.progress != null)
      this.progress.dismiss();
  }

  void showError(String message)
  {
    this.errorText.setText(message);
    this.errorText.setVisibility(VISIBLE);
  }

  void login()
  {
    // The flag is set only after the validator passes, so an incomplete form leaves login free to
    // retry.
    if (isLoggingIn || !this.validator.isValid())
      return;
    isLoggingIn = true;
    // LoginResultRunnable and LoginErrorRunnable show the login view again after a failure.
    this.loginView.setVisibility(GONE);
    showProgress(this.context.getString(R.string.dcn_loading_progress));
    // run() is called directly on this thread; the results come back through the handler by way of
    // LoginCallback and LoginFailureCallback.
    new LoginTask(this, text(this.usernameEdit), text(this.passwordEdit), this.autoLoginBox.isChecked()).run();
  }

  void completeLogin(UserTO user)
  {
    // The flag is static, so it is cleared here for later openings of the dialog as well as this
    // one.
    isLoggingIn = false;
    // Saves the text of the login fields, not the server's user, so a registration must copy its
    // name and password into those fields first; autoLogin comes from the user.
    this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
      .putString("username", text(this.usernameEdit))
      .putString("password", text(this.passwordEdit))
      .putBoolean("autoLogin", user.autoLogin)
      .apply();
    // Payment later sends this user's token.
    Dorrevik.getInstance().setLoginUser(user);
    // Dismissing runs onDismiss, which hides the progress and unregisters the SMS receiver, before
    // the listener hears the login.
    this.dialog.dismiss();
    // With no listener the login is still saved and the dialog still closed.
    if (this.listener != null)
    {
      Bundle bundle = new Bundle();
      bundle.putString("dj_mid", user.userId);
      bundle.putString("dj_token", user.token);
      this.listener.onLoginSuccess(bundle);
    }
  }

  /**
   * Shows a message, in place of any progress.
   */
  void showMessage(String message)
  {
    hideProgress();
    Util.showToast(this.context, message);
  }

  boolean isLoginFilled()
  {
    return isFilled(this.usernameEdit, R.string.dcn_no_name_warning)
      && isFilled(this.passwordEdit, R.string.dcn_no_password_warning);
  }

  void endRegister()
  {
    this.isRegistering = false;
  }

  void endSendingCode()
  {
    this.isSendingCode = false;
  }

  public static class SmsSendReceiver extends BroadcastReceiver
  {
    final LoginLayout layout;

    public SmsSendReceiver(LoginLayout layout)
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
        // Any result code other than RESULT_OK counts as a failed send: it shows the warning and
        // frees registration for another try.
        switch (getResultCode())
        {
        // The registration SMS went out.
        case Activity.RESULT_OK:
          this.layout.hideProgress();
          Util.showToast(this.layout.context, this.layout.context.getString(R.string.dcn_register_success));
          // The server-made name and password go into the login fields before completeLogin, since
          // completeLogin saves the fields' text.
          this.layout.usernameEdit.setText(this.layout.user.username);
          this.layout.passwordEdit.setText(this.layout.user.password);
          this.layout.completeLogin(this.layout.user);
          break;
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
}
