/*
 * Transaction lines section whose behavior is all inherited from PlaceholderSource.
 */
package SelneNor;

class TransactionSection extends PlaceholderSource {
}
