/*
 * Empty subclass of PlaceholderSource that declares no members of its own.
 */
package SelneNor;

class ReservedAsnChoice extends PlaceholderSource {

}
