package SelneNor;

/**
 * The interface of the status listener, for listening to 'status' events.
 */
public interface StatusListener {
    /**
     * Notification of a status.
     * @param type Status type.
     * @param message The status text.
     */
    public void onStatus(int type, String message);

    /**
     * Notification of an event raised.
     * @param code Event code.
     * @param tag Tag of the event.
     * @param level A number indicating how significant the event is.
     * @param desc Text description of the event.
     */
    public void onEvent(int code, String tag, int level, String desc, boolean addWarning);
}
