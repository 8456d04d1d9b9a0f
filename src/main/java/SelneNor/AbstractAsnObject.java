package SelneNor;

public abstract class AbstractAsnObject extends AsnBase {

}
