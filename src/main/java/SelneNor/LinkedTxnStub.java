/*
 * Package-private subclass of PlaceholderSource that declares nothing of its own.
 */
package SelneNor;

class LinkedTxnStub extends PlaceholderSource {

}
