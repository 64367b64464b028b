/*
 * Validator whose isValid just reports whether the layout's login fields are filled, via
 * isLoginFilled.
 */
package com.dorrevik.ui.login;

import com.dorrevik.widget.input.Validator;

final class LoginLayoutValidator
  implements Validator
{
  final LoginLayout layout;

  LoginLayoutValidator(LoginLayout layout)
  {
    this.layout = layout;
  }

  @Override
  public final boolean isValid()
  {
    return this.layout.isLoginFilled();
  }
}
