/*
 * Package-private type that inherits all behaviour from ByteArrayField unchanged.
 */
package SelneNor;

class DefaultTokenSink extends ByteArrayField {}
