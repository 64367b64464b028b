/*
 * Walks the player through password recovery on panels added to one content group, of which
 * showView keeps one visible at a time. Each step posts a form through Dorrevik.send, so
 * Dorrevik.getInstance() must already have been made. The replies go to callback classes that
 * reach back through the package-private fields and the end* methods. Those methods clear the busy
 * flags that keep a step from sending twice. On a good reset a CountdownThread is started on this
 * layout, and endCountdown drops the reference when it ends.
 */
package com.dorrevik.ui.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.util.Util;
import com.mitatec.ntktd.dnle.R;

/**
 * The find-password panel, shown in the login dialog in place of the login layout: the account,
 * then the security question or a code sent to the bound phone, then the new password. Three
 * seconds after the reset, or at once with the back button, it hands the account back to the
 * login view.
 */
public class FindPasswordLayout extends LinearLayout
  implements View.OnClickListener
{
  final Activity activity;
  final CallbackListener listener;
  /**
   * The phone, answer and reset steps read username, mobile and question from it, and nothing in
   * this class assigns it, so those steps rely on the account check's callback having filled it.
   */
  UserTO user;
  final View bothOptionsView;
  final View questionView;
  final View mobileView;
  final View errorView;
  final View resetView;
  final TextView mobileText;
  final TextView errorText;
  final TextView codeButton;
  boolean hasBothOptions;
  /**
   * When the password was reset; CountdownThread counts from it.
   */
  long startTime;
  private final LoginLayout loginLayout;
  private final ViewGroup content;
  private final View completeView;
  private final TextView accountEdit;
  private final TextView questionText;
  private final TextView answerEdit;
  private final TextView codeEdit;
  private final TextView newPasswordEdit;
  private final TextView repeatPasswordEdit;
  private CountdownThread countdown;
  private boolean isCheckingUser;
  private boolean isCheckingAnswer;
  private boolean isSendingCode;

  /**
   * The context is cast to Activity, so the LoginLayout passed in must have been built on an
   * Activity or the cast throws.
   */
  FindPasswordLayout(LoginLayout loginLayout)
  {
    super(loginLayout.context);
    setOrientation(VERTICAL);
    LayoutInflater.from(loginLayout.context).inflate(R.layout.dcn_retrieve_password_main, this);
    this.activity = (Activity)loginLayout.context;
    this.listener = loginLayout.listener;
    this.loginLayout = loginLayout;
    this.content = findViewById(R.id.content);
    // The account panel is the only child when showView runs, and every later panel is added GONE,
    // so the account step is what shows first.
    showView(addPanel(R.layout.dcn_retrieve_password_input_account));
    this.bothOptionsView = addPanel(R.layout.dcn_retrieve_password_select_method);
    this.questionView = addPanel(R.layout.dcn_retrieve_password_method_question);
    this.mobileView = addPanel(R.layout.dcn_retrieve_password_method_phone);
    this.errorView = addPanel(R.layout.dcn_retrieve_password_no_verify);
    this.resetView = addPanel(R.layout.dcn_retrieve_password_new_password);
    this.completeView = addPanel(R.layout.dcn_retrieve_password_complete);
    // These lookups come after addPanel so that views inside the inflated panels can be found.
    this.accountEdit = findViewById(R.id.dcn_input_account);
    this.questionText = findViewById(R.id.dcn_ask);
    this.answerEdit = findViewById(R.id.dcn_answer);
    this.mobileText = findViewById(R.id.dcn_phone_number);
    this.codeButton = findViewById(R.id.dcn_get_code);
    this.codeEdit = findViewById(R.id.dcn_code);
    this.errorText = findViewById(R.id.dcn_error_message);
    this.newPasswordEdit = findViewById(R.id.dcn_new_password);
    this.repeatPasswordEdit = findViewById(R.id.dcn_password_again);
    for (int id : new int[] { R.id.dcn_next_step, R.id.dcn_by_question, R.id.dcn_by_phone, R.id.dcn_question_next_step,
        R.id.dcn_get_code, R.id.dcn_phone_next_step, R.id.dcn_confirm_button, R.id.dcn_back_to_login })
    {
      findViewById(id).setOnClickListener(this);
    }
  }

  private View addPanel(int layoutId)
  {
    // Inflating with the content as root but unattached gives the panel the content's layout
    // params; it is then added by hand.
    View view = LayoutInflater.from(this.activity).inflate(layoutId, this.content, false);
    view.setVisibility(GONE);
    this.content.addView(view);
    return view;
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.dcn_next_step:
      // The account is read before the checks but sent only when the field is filled and no check
      // is out; the callback gets the same string.
      String account = LoginLayout.text(this.accountEdit);
      if (isFilled(this.accountEdit, R.string.dcn_no_name_warning) && !this.isCheckingUser)
      {
        this.isCheckingUser = true;
        showProgress(R.string.dcn_check_account_progress);
        // isCheckingUser stays set until endCheckingUser is called, so taps during the check do
        // nothing.
        Dorrevik.getInstance().send("password/check", new CheckUserCallback(this, account), "account", account);
      }
      break;
    case R.id.dcn_by_question:
      showView(this.questionView);
      break;
    case R.id.dcn_by_phone:
      // Shows the bound number on the phone panel before a code is asked for.
      this.mobileText.setText(this.user.mobile);
      showView(this.mobileView);
      break;
    case R.id.dcn_question_next_step:
      if (isFilled(this.answerEdit, R.string.dcn_no_answer_warning) && !this.isCheckingAnswer)
      {
        this.isCheckingAnswer = true;
        showProgress(R.string.dcn_checking_answer_progress);
        // The answer is checked against the found username, not against what is now in the account
        // field.
        Dorrevik.getInstance().send("password/answer", new SecurityAnswerCallback(this),
            "account", this.user.username, "answer", LoginLayout.text(this.answerEdit));
      }
      break;
    case R.id.dcn_get_code:
      if (!this.isSendingCode)
      {
        this.isSendingCode = true;
        showProgress(R.string.dcn_sending_code_progress);
        Dorrevik.getInstance().send("password/code", new SmsCodeCallback(this), "account", this.user.username);
      }
      break;
    case R.id.dcn_phone_next_step:
      // The code goes to the server with the new password.
      if (isFilled(this.codeEdit, R.string.dcn_no_code_warning))
        showView(this.resetView);
      break;
    case R.id.dcn_confirm_button:
      resetPassword();
      break;
    case R.id.dcn_back_to_login:
      // endCountdown clears this field when the countdown ends, so only a live countdown is
      // cancelled here.
      if (this.countdown != null)
        this.countdown.cancel();
      backToLogin();
      break;
    }
  }

  private void resetPassword()
  {
    // The same value serves the empty check, the comparison with the repeat field, the request and
    // the saved user.password.
    final String password = LoginLayout.text(this.newPasswordEdit);
    if (!isFilled(this.newPasswordEdit, R.string.dcn_no_new_password_warning))
      return;
    if (!password.equals(LoginLayout.text(this.repeatPasswordEdit)))
    {
      showMessage(this.activity.getString(R.string.dcn_two_password_not_same_warning));
      return;
    }
    showProgress(R.string.dcn_resetting_progress);
    // Both answer and code are sent, and the one from the route not taken goes as an empty string.
    // The account is the found username.
    Dorrevik.getInstance().send("password/reset", new DataCallback()
    {
      @Override
      public void onSuccess(Object result)
      {
        ResTO to = (ResTO)result;
        hideProgress();
        // For example, errorCode 0 with no errorMsg shows the complete panel, while errorCode 3
        // shows the server's message, or the generic failure text when that message is null or
        // empty.
        if ((to.errorMsg == null) && (to.errorCode <= 0))
        {
          // Storing the new password on the found user means backToLogin hands the login view an
          // account that already carries it.
          user.password = password;
          showView(completeView);
          // startTime is set before the thread starts, since the countdown is timed from it.
          startTime = System.currentTimeMillis();
          countdown = new CountdownThread(FindPasswordLayout.this);
          countdown.start();
        }
        else
        {
          showMessage(TextUtils.isEmpty(to.errorMsg) ? activity.getString(R.string.dcn_resetting_failed) : to.errorMsg);
        }
      }

      @Override
      public void onFailure(Throwable e)
      {
        hideProgress();
        showMessage(activity.getString(R.string.dcn_resetting_failed));
      }
    }, "account", this.user.username, "password", password,
        "answer", LoginLayout.text(this.answerEdit), "code", LoginLayout.text(this.codeEdit));
  }

  /**
   * Shows the login layout again, with the account that this panel found.
   */
  void backToLogin()
  {
    // The existing login layout goes back as the dialog's content, with its fields as they were
    // left.
    this.loginLayout.dialog.setContentView(this.loginLayout);
    // When back is pressed before an account was found, user is null and the login view gets
    // nothing.
    if (this.user != null)
      this.loginLayout.handler.obtainMessage(100014, this.user).sendToTarget();
  }

  void showView(View view)
  {
    // Matching is by reference, so a view that is not a child of content leaves every panel
    // hidden.
    for (int i = 0; i < this.content.getChildCount(); i++)
    {
      View child = this.content.getChildAt(i);
      child.setVisibility(child == view ? VISIBLE : GONE);
    }
  }

  /**
   * Warnings here are toasts, not the login layout's error text.
   */
  private boolean isFilled(TextView field, int warning)
  {
    if (TextUtils.isEmpty(field.getText()))
    {
      showMessage(this.activity.getString(warning));
      return false;
    }
    return true;
  }

  private void showProgress(int message)
  {
    // The progress window belongs to the login layout, so one ProgressDialog serves both panels.
    this.loginLayout.showProgress(this.activity.getString(message));
  }

  void hideProgress()
  {
    this.loginLayout.hideProgress();
  }

  void showMessage(String message)
  {
    Util.showToast(this.activity, message);
  }

  /**
   * The countdown has ended, by its timeout or its cancel.
   */
  void endCountdown()
  {
    this.countdown = null;
  }

  /**
   * The account was found: its question goes on the question view.
   */
  void showQuestion()
  {
    this.questionText.setText(this.user.question);
  }

  /**
   * Each end* method is the only way to clear its busy flag, so the step stays locked until its
   * callback calls it.
   */
  void endCheckingUser()
  {
    this.isCheckingUser = false;
  }

  void endCheckingAnswer()
  {
    this.isCheckingAnswer = false;
  }

  void endSendingCode()
  {
    this.isSendingCode = false;
  }
}
