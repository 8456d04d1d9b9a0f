package SelneNor;

/**
 * The side of a wait that lets AwtEventPump keep the AWT events flowing: it says whether work
 * is pending, is told when pumping could not be set up, and is released after an event is
 * dispatched on its thread.
 */
interface EventPumpHost {
  /** The dispatch mode, from the system property cdata.eventpump.mode: 1 dispatches on the caller's thread, otherwise a pushed queue is used. */
  static int pumpMode() {
    return Integer.getInteger("cdata.eventpump.mode", 0).intValue();
  }

  boolean hasPendingWork();

  void complete(boolean pumped);

  void release();
}
