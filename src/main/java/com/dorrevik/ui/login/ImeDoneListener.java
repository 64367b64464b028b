package com.dorrevik.ui.login;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Treats the keyboard Done action as a login submit, hiding the keyboard first.
 */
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
    boolean handled;
    // 6 is EditorInfo.IME_ACTION_DONE
    if (actionId == 6)
    {
      ((InputMethodManager)view.getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
      this.layout.login();
      handled = true;
    }
    else
    {
      // Other actions return false so the view applies its default handling.
      handled = false;
    }
    return handled;
  }
}
