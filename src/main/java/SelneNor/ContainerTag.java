package SelneNor;

/**
 * Handler called with an element node; it may fail with ScriptErrorException.
 */
interface ContainerTag {
	void handle(ElementNode node) throws ScriptErrorException;
}
