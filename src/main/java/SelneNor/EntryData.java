package SelneNor;

/**
 * Extra data carried by a name/value entry (KeyValueEntry).
 */
class EntryData {
}
