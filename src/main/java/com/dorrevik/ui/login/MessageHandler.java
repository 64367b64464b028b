/*
 * Handler callback that fills the login form from a UserTO in message.obj, with the action chosen
 * by message.what. 100007 sets both fields and moves each cursor to the end of its text, then
 * returns true. 100013 sets the fields and starts login, and 100014 only sets them. Each code
 * other than 100007 returns false, so the Handler's own handleMessage still runs.
 */
package com.dorrevik.ui.login;

import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;

import com.dorrevik.to.UserTO;

final class MessageHandler
  implements Handler.Callback
{
  final LoginLayout layout;

  MessageHandler(LoginLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final boolean handleMessage(Message message)
  {
    if (message.what == 100007)
    {
      // obj must be a UserTO for these codes; any other type throws ClassCastException.
      UserTO user = (UserTO)message.obj;
      this.layout.usernameEdit.setText(user.username);
      this.layout.passwordEdit.setText(user.password);
      if (this.layout.passwordEdit.getText() != null)
      {
        CharSequence text = this.layout.passwordEdit.getText();
        if ((text instanceof Spannable))
          Selection.setSelection((Spannable)text, text.length());
      }
      if (this.layout.usernameEdit.getText() != null)
      {
        CharSequence text = this.layout.usernameEdit.getText();
        if ((text instanceof Spannable))
          Selection.setSelection((Spannable)text, text.length());
      }
      return true;
    }
    else
    {
      if (message.what == 100013)
      {
        UserTO user = (UserTO)message.obj;
        this.layout.usernameEdit.setText(user.username);
        // Needs a non-null username, whose length puts the cursor at the end of the text.
        this.layout.usernameEdit.setSelection(user.username.length());
        this.layout.passwordEdit.setText(user.password);
        // 100013 also calls login(), the same call the keyboard Done action makes.
        this.layout.login();
      }
      else if (message.what == 100014)
      {
        UserTO user = (UserTO)message.obj;
        this.layout.usernameEdit.setText(user.username);
        this.layout.usernameEdit.setSelection(user.username.length());
        this.layout.passwordEdit.setText(user.password);
      }
      return false;
    }
  }
}
