package SelneNor;

/**
 * Implemented by objects that wish to listen for errors.
 */

public interface ErrorListener {

    /**
     * Notifies of an error in an object.
     */
    public void onError(int code, String message);


    /**
     * Notifies of an error in an object.
     */
    public void onError(int code, String message, byte[] data);


    /**
     * Notifies with a code only.
     */
    void onError(int code);
}
