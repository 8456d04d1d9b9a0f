/*
 * Adds no members to ByteArrayField2; RecordSerializer holds one as a field.
 */
package SelneNor;

class DetailCodec extends ByteArrayField2 {
}
