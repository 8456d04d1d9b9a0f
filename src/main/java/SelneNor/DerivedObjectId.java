/*
 * Declares no members of its own, so all of its behaviour comes from ObjectId.
 */
package SelneNor;

class DerivedObjectId extends ObjectId {
}
