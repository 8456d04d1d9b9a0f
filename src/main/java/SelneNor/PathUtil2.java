/*
 * Joins a parent and child path. An empty side yields the other side, and a child starting with a
 * slash or backslash is returned unchanged. Otherwise both are joined with '/' and every slash
 * becomes the platform separator.
 */
package SelneNor;

import java.io.File;

class PathUtil2
{
    public static String joinPath(String parent, String child)
    {
        if ((parent == null) || (parent.length() == 0))
            return child;
        if ((child == null) || (child.length() == 0))
            return parent;

        if (child.startsWith("\\") || child.startsWith("/"))
            return child;

        parent = parent.replaceAll("\\\\", "/");
        child = child.replaceAll("\\\\", "/");

        if (!parent.endsWith("/"))
            parent += "/";

        String output = parent + child;

        // The separator's backslashes are doubled because replaceAll treats backslashes in the
        // replacement as escapes.
        output = output.replaceAll("/", File.separator.replaceAll("\\\\", "\\\\\\\\"));

        return output;
    }
}
