package SelneNor;

/**
 * String callback.
 */
public interface StringCallback
{
    /**
     * Receives a string value.
     *
     * @param   fieldValue  The value
    */
    void accept(String fieldValue);
}
