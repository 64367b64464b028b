/*
 * Background thread that polls every 500 ms until three seconds pass after the owner's startTime.
 * It then posts a TimeoutNotifier to the UI thread and calls endCountdown; cancel ends it early
 * and calls endCountdown itself.
 */
package com.dorrevik.ui.login;

final class CountdownThread extends Thread
{
  final FindPasswordLayout owner;
  /**
   * Volatile, so a cancel from another thread is seen by the polling loop.
   */
  private volatile boolean running;

  CountdownThread(FindPasswordLayout owner)
  {
    this.owner = owner;
    this.running = true;
  }

  public final void cancel()
  {
    this.owner.endCountdown();
    this.running = false;
  }

  @Override
  public final void run()
  {
    // Wait until three seconds have passed since the start time, unless cancelled.
    while (this.running && System.currentTimeMillis() - this.owner.startTime < 3000L)
    {
      try
      {
        Thread.sleep(500L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    if (this.running)
    {
      this.owner.activity.runOnUiThread(new TimeoutNotifier(this));
      this.owner.endCountdown();
    }
  }
}
