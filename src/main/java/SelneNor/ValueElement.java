package SelneNor;

/**
 * An INTEGER of any size, its octets kept whole.
 */
class ValueElement extends BaseMessage {

    public ValueElement() {
        tag = 2;
    }
}
