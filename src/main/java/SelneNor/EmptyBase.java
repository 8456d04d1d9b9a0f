/*
 * Declares a package-private subclass of BodyCodec that adds no members.
 */
package SelneNor;

class EmptyBase extends BodyCodec
{
}
