package SelneNor;

/**
 * One line of an INI section: type 0 is a key/value pair, 1 a comment (value holds the whole
 * line) and 2 a blank line.
 */
class IniEntry
{
    public int type;
    public String key;
    public String value;
}
