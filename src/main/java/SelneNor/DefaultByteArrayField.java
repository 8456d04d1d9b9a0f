/*
 * Declares a package-visible subclass of ByteArrayField2 that adds no members.
 */
package SelneNor;

class DefaultByteArrayField extends ByteArrayField2
{
}
