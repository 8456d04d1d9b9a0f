package SelneNor;

/**
 * Base of the value classes that can be copied with clone().
 */
public class Cloneable_Base implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
