/*
 * Declares a package-private subclass of ByteArrayField2 that adds no members.
 */
package SelneNor;

class DefaultConnector extends ByteArrayField2 {
}
