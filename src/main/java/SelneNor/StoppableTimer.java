/*
 * Adds stop(), which cancels the timer and discards its scheduled tasks.
 */
package SelneNor;

import java.util.Timer;

class StoppableTimer extends Timer
{
  public void stop()
  {
    this.cancel();
  }

}
