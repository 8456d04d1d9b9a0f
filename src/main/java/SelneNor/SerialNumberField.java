package SelneNor;

/**
 * A certificate serial number: an INTEGER of any size, its octets kept whole.
 */
class SerialNumberField extends BaseMessage {

    public SerialNumberField() {
        tag = 2;
    }
}
