package SelneNor;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * An event queue pushed on the system queue by AwtEventPump, whose events the pump may
 * dispatch itself.
 */
class PumpEventQueue extends EventQueue {
  @Override
  public void dispatchEvent(AWTEvent event) {
    super.dispatchEvent(event);
  }
}
