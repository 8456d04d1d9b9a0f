/*
 * Keeps one INI section as an ordered list of entries (type 0 key/value, 1 comment, 2 blank) plus
 * a map from lower-cased key to list position, so lookups ignore case while key spelling and line
 * order survive. parseLine appends lines as read, setValue inserts, updates or removes keys and
 * keeps the map in step, and serialize writes everything back out.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class IniSettings
{
    private String sectionName = null;
    /**
     * Holds positions only of type-0 entries; any insert or removal in entries must shift these to
     * match.
     */
    private HashMap<String, Integer> indexByKey = new HashMap<String, Integer>();
    private Vector<IniEntry> entries = new Vector<IniEntry>();

    public IniSettings (String sectionName)
    {
        this.sectionName = sectionName;
    }

    public String getName()
    {
        return sectionName;
    }

    /**
     * Returns keys in file order whose lower-cased form matches the lower-cased pattern via
     * WildcardMatcher; a null, empty or "*" pattern returns every key.
     */
    public Vector<String> findKeys (String match)
    {
        if (match != null)
        {
            match = StringUtils2.toLower (match);
        }

        Vector<String> list = new Vector<String>();

        for (int i = 0; i < entries.size(); i++)
        {
            IniEntry entry = entries.get (i);
            if (entry.type == 0)
            {
                if (StringUtils2.isNullOrEmpty (match) || match.equals ("*") ||
                    WildcardMatcher.matches (StringUtils2.toLower (entry.key), match))
                {
                    list.add (entry.key);
                }
            }
        }

        return list;
    }

    public boolean hasKey (String key)
    {
        if (key == null)
        {
            key = "";
        }

        return indexByKey.containsKey (StringUtils2.toLower (key));
    }

    /**
     * Null is looked up as the empty key, and an absent key gives null.
     */
    public String getValue (String key)
    {
        if (key == null)
        {
            key = "";
        }

        // Keys should be case-insensitive, but they don't need to be
        // saved that way, so we have two keys: the display key and
        // internal lookup key.
        key = StringUtils2.toLower (key);

        if (! indexByKey.containsKey (key))
            return null;

        IniEntry entry = entries.get (indexByKey.get (key).intValue());
        return entry.value;
    }

    /**
     * A new key with a non-null value is inserted with the spelling given here, an existing key
     * with null is removed, an existing key with a value is updated, and null for an absent key
     * does nothing.
     */
    public void setValue (String key, String value)
    {
        if (key == null)
        {
            key = "";
        }

        // Keys should be case-insensitive, but they don't need to be
        // saved that way, so we have two keys: the display key and
        // internal lookup key.
        String lowerKey = StringUtils2.toLower (key);

        IniEntry entry = null;

        if (! indexByKey.containsKey (lowerKey))
        {
            if (value != null)
            {
                entry = new IniEntry();
                entry.type = 0;

                entry.key = key;
                entry.value = value;

                // Insert before any trailing blank lines.
                int lastIndex;
                // Walks back past trailing blanks: with entries [k, blank, blank], lastIndex ends
                // at 0 and the new key goes to 1, ahead of both. Blanks have no map positions, so
                // nothing needs shifting.
                for (lastIndex = entries.size() - 1; lastIndex >= 0; lastIndex--)
                {
                    if (entries.get (lastIndex).type != 2) { break; }
                }

                indexByKey.put (lowerKey, lastIndex + 1);
                entries.insertElementAt (entry, lastIndex + 1);
            }
        }
        else
        {
            int index = indexByKey.get (lowerKey).intValue();
            if (value == null)
            {
                // Every later entry moves down one, so each mapped position above the removed
                // index is decremented.
                entries.removeElementAt (index);
                indexByKey.remove (lowerKey);
                Enumeration<String> keys = StringUtils2.keys (indexByKey);

                while (keys.hasMoreElements())
                {
                    String ky = keys.nextElement();
                    int idx = indexByKey.get(ky).intValue();

                    if (idx > index)
                    {
                        indexByKey.put (ky, idx - 1);
                    }
                }
            }
            else
            {
                entry = entries.get (index);
            }
        }

        if (value != null)
            entry.value = value;
    }

    /**
     * Appends "; " plus the text at the very end, after any trailing blank lines; null is ignored.
     */
    public void addComment (String comment)
    {
        if (comment == null)
        {
            return;
        }

        comment = "; " + comment;

        IniEntry entry = new IniEntry();
        entry.type = 1;
        entry.value = comment;

        entries.add (entry);
    }

    /**
     * Writes [name] when the name is non-empty, then one line per entry: key entries as escaped
     * key, " = " and escaped value, "key =" for an empty value and the bare key for a null one;
     * other entries are written as stored.
     */
    public String serialize()
    {
        IniEntry entry = null;

        StringBuffer sb = new StringBuffer();

        if (! StringUtils2.isNullOrEmpty (sectionName))
        {
            sb.append ("[").append (sectionName).append ("]");
            sb.append (StringUtils2.newLine);
        }

        for (int index = 0; index < entries.size(); index++)
        {
            entry = entries.get (index);
            switch (entry.type)
            {
            case 0:
                sb.append (IniFile.escapeValue (entry.key));

                if (entry.value != null)
                {
                    sb.append (" ").append ('=');

                    if (entry.value.length() > 0)
                    {
                        sb.append (" ").append (IniFile.escapeValue (entry.value));
                    }
                }
                break;

            default:
                sb.append (entry.value);
                break;
            }

            sb.append (StringUtils2.newLine);
        }

        // End the section with a blank line unless the last entry already is one.
        if (entry != null && entry.type != 2)
        {
            sb.append (StringUtils2.newLine);
        }

        return sb.toString();
    }

    /**
     * Classifies the trimmed line as blank, comment (; or #) or key/value and appends it. The key
     * runs to the first = or : outside the quote opened by a leading ' or ", stepping over
     * backslash-escaped characters; the rest is the value. Example: "'a=b' = c" gives the
     * unescaped form of 'a=b' as key and c as value.
     */
    public void parseLine (String line)
    {
        line = StringUtils2.trim (line);

        // Read/parse a line from the settings, and add to the list.
        IniEntry entry = new IniEntry();

        if (StringUtils2.isNullOrEmpty (line))
        {
            entry.type = 2;
            entry.value = line;
        }
        else if (line.startsWith (";") || line.startsWith ("#"))
        {
            entry.type = 1;
            entry.value = line;
        }
        else
        {
            entry.type = 0;

            boolean inQuotes = false;
            if (line.startsWith ("\"") || line.startsWith ("'"))
            {
                inQuotes = true;
            }

            char currentQuote = line.charAt (0);

            int index = 0;
            if (inQuotes == true)
            {
                index = 1;
            }

            while (index < line.length())
            {
                char ch = line.charAt (index);
                if (ch == '\\' && index < line.length() - 1)
                {
                    // Escaped character - skip it.
                    index += 1;
                }
                else if (inQuotes == true && currentQuote == ch)
                {
                    // Matching quote means close of quote (or use escaped
                    // character to include quote).
                    inQuotes = false;
                }
                else if (inQuotes == false &&
                         (ch == '=' || ch == ':'))
                {
                    break;
                }

                index++;
            }

            entry.key = IniFile.unescapeValue (StringUtils2.trim (line.substring (0, index)));

            // Without a separator the value is left unset.
            if (index < line.length())
                entry.value = IniFile.unescapeValue (StringUtils2.trim (line.substring (index + 1)));

            // Add key to map.
            indexByKey.put (StringUtils2.toLower(entry.key), entries.size());
        }

        entries.add (entry);
    }
}
