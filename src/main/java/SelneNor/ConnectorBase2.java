package SelneNor;

/**
 * Package-private subclass that adds nothing to ConnectorBase.
 */
class ConnectorBase2 
extends ConnectorBase {

}
