/*
 * Adds no members, so all its behavior is inherited from TransactionCodec.
 */
package SelneNor;

class TransactionCodecImpl extends TransactionCodec {

}
