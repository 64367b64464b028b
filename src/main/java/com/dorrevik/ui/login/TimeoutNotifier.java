package com.dorrevik.ui.login;

/**
 * Runs on the UI thread when CountdownThread's three seconds are up: back to the login view.
 */
final class TimeoutNotifier
  implements Runnable
{
  final CountdownThread countdown;

  TimeoutNotifier(CountdownThread countdown)
  {
    this.countdown = countdown;
  }

  @Override
  public final void run()
  {
    // The notifier holds only the countdown, so the login view is reached through the countdown's
    // owner.
    this.countdown.owner.backToLogin();
  }
}
