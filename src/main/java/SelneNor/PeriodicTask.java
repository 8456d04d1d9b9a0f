/*
 * Timer task that calls purgeExpired on the session it was built with each time the timer runs it.
 */
package SelneNor;

import java.util.TimerTask;

class PeriodicTask
  extends TimerTask
{
  private AbstractQbSession target;
  
  public PeriodicTask(AbstractQbSession session)
  {
    this.target = session;
  }
  
  @Override
  public void run()
  {
    this.target.purgeExpired();
  }
}
