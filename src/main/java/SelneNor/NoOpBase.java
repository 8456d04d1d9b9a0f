/*
 * Declares no members and only extends ObjectId, visible within the package.
 */
package SelneNor;

class NoOpBase extends ObjectId {
}
