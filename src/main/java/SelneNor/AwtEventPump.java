/*
 * Pumps AWT events for an EventPumpHost over repeated calls, keeping the queue and dispatch thread
 * in static fields shared by every caller. The first call sets things up, and later calls
 * dispatch. In mode 1 each later call takes at most one event from the system queue, dispatches it
 * to its Component or MenuComponent source on the caller's thread, then releases the host. In
 * other modes a pushed PumpEventQueue is drained, or sent a wakeup event when it is empty.
 */
package SelneNor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class AwtEventPump {

  public static EventQueue queue = null;
  /**
   * Set when setup runs on the AWT dispatch thread; once set, later calls may drain the pushed
   * queue from any thread.
   */
  public static Thread dispatchThread = null;
  public static int dispatchMode = EventPumpHost.pumpMode();
  private static final AWTEvent wakeupEvent = new DispatchEvent();

  public static void pumpEvents(EventPumpHost pumpManager) {

    if (queue == null) {

      EventQueue pqueue = null;

      try {
        pqueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
      }
      catch (Throwable ex) {
        // access exception
      }

      // If the system queue cannot be reached, the host is completed with false and no static
      // state is kept, so a later call retries.
      if (pqueue == null) {
        pumpManager.complete(false);
        return;
      }

      // mode 1: events are taken from the system queue and dispatched on the
      // caller thread

      if (dispatchMode == 1) {
        queue = pqueue;
      }
      else {

        if (EventQueue.isDispatchThread())
          dispatchThread = Thread.currentThread();

        if (pumpManager.hasPendingWork() || dispatchThread != null
            || EventQueue.isDispatchThread()) {
          // When none of these conditions holds, queue stays null and the next call attempts setup
          // again.
          queue = new PumpEventQueue();
          pqueue.push(queue);
        }
      }
    }
    else {

      // dispatched on the caller thread

      if (dispatchMode == 1) {
        if (queue.peekEvent() != null) {
          try {
            AWTEvent message = queue.getNextEvent();
            Object source = message.getSource();

            if (source instanceof Component) {
              Component com = (Component) source;
              com.dispatchEvent(message);
            }
            else if (source instanceof MenuComponent) {
              MenuComponent mg = (MenuComponent) source;
              mg.dispatchEvent(message);
            }
          }
          catch (Throwable ex) {
            // ignore

          }
          finally {
            pumpManager.release();
          }
        }
      }

      // dispatched through the pushed event queue

      else {

        if (dispatchThread != null || EventQueue.isDispatchThread()) {

          try {
            if (queue.peekEvent() != null) {
              while (queue.peekEvent() != null)
                ((PumpEventQueue) queue).dispatchEvent(queue.getNextEvent());
            }
            else

              // wake up the event dispatch thread

              queue.postEvent(wakeupEvent);
          }
          catch (Throwable ex) {
            // ignore
          }
        }
      }
    }
  }
}
