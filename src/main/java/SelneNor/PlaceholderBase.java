/*
 * Subclass that adds nothing to PlaceholderSource and is package-private.
 */
package SelneNor;

class PlaceholderBase extends PlaceholderSource {
}
