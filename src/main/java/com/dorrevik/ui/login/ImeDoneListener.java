/*
 * Editor action listener for the login form. On the keyboard's Done action it hides the soft
 * keyboard, calls login and returns true to consume the event. Any other action returns false, so
 * default handling goes on.
 */
package com.dorrevik.ui.login;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

final class ImeDoneListener
  implements TextView.OnEditorActionListener
{
  final LoginLayout layout;

  ImeDoneListener(LoginLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final boolean onEditorAction(TextView view, int actionId, KeyEvent event)
  {
    if (actionId == EditorInfo.IME_ACTION_DONE)
    {
      ((InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
      this.layout.login();
      return true;
    }
    else
    {
      return false;
    }
  }
}
