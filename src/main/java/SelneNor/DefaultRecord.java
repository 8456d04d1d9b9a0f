/*
 * Declares a record type that adds no members to PlaceholderSource.
 */
package SelneNor;

class DefaultRecord extends PlaceholderSource {
}
