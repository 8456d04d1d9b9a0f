/*
 * Holds one name/value pair, both empty by default, with optional extra data that starts as null.
 */
package SelneNor;

class KeyValueEntry
{
    String name = "";
    String value = "";
    EntryData extra = null;
}
