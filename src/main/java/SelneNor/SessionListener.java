package SelneNor;

/** Receives the events of an address component (QbSessionConnection). */
public interface SessionListener
{
  void onEvent(int id, String message);
}
