package SelneNor;

/**
 * Called by a {@link CallbackCursor}: with the cursor for each row read, and with whether every
 * row was read when the cursor ends.
 */
interface CursorCallback {

  void invoke(Object param) throws Exception;
}
