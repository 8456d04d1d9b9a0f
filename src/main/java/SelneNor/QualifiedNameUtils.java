package SelneNor;

/**
 * Contains utility function used for working with qualified table names.
 */
public class QualifiedNameUtils
{
    /**
     * Parses a (possibly qualified) name.
     *
     * @param       name    The name to parse
     *
     * @return      A table reference object based on the given name
     *
     * @throws      Exception      If the name could not be parsed
    */
    public static TableReference parseName(String name) throws Exception
    {
        // parseParts must return at least three parts.
        String[] ers = ForeignKeyParser.parseParts(new ForeignKeyString(name));
        return new TableReference(ers[0], ers[1], ers[2], ers[2]);
    }

    /**
     * Tests if the given table reference matches a catalog/schema/table tuple
     *
     * @param       r           The table reference
     * @param       catalog     The catalog name to test
     * @param       schema      The schema name to test
     * @param       table       The table to test
    */
    public static boolean matches(TableReference r, String catalog, String schema, String table)
    {
        // A null argument matches anything, and names are compared ignoring case.
        if (catalog != null && !catalog.equalsIgnoreCase(r.getCatalogName()))
        {
            return false;
        }
        else if (schema != null && !schema.equalsIgnoreCase(r.getSchemaName()))
        {
            return false;
        }
        else if (table != null && !table.equalsIgnoreCase(r.getTableName()))
        {
            return false;
        }

        return true;
    }

    /**
     * Converts the given table reference into the individual name parts.
     *
     * @param       r   The reference
     *
     * @return      The name parts
    */
    public static String[] toParts(TableReference r)
    {
        // Returns the most specific parts available. For example, catalog "c", schema null and
        // table "t" gives ["t"], because a catalog without a schema is dropped. No table gives an
        // empty array.
        if (r.getCatalogName() != null && r.getSchemaName() != null && r.getTableName() != null)
        {
            return new String[]
            {
                r.getCatalogName(), r.getSchemaName(), r.getTableName()
            };
        }
        else if (r.getSchemaName() != null && r.getTableName() != null)
        {
            return new String[]
            {
                r.getSchemaName(), r.getTableName()
            };
        }
        else if (r.getTableName() != null)
        {
            return new String[]
            {
                r.getTableName()
            };
        }

        return new String[0];
    }

    /**
     * Strips all (recognized) name quotes from a name.
     *
     * @param       s   The name to strip
     *
     * @return      The stripped name
    */
    private static String stripQuotes(String s)
    {
        // The name is trimmed first. Only one outer pair is removed, so "[[a]]" becomes "[a]", and
        // the inner text is not trimmed again.
        String t = s.trim();
        // Entries are read two at a time as an opening and closing pair.
        char c[] = new char[]
        {
            '[', ']', '"', '"', '\'', '\'', '`', '`'
        };

        for (int i = 0; i < c.length; i += 2)
        {
            if (t.startsWith(c[i] + "") && t.endsWith(c[i + 1] + ""))
            {
                t = t.substring(1, t.length() - 1);
                break;
            }
        }

        return t;
    }
}
