/*
 * Accepts directory entries that are regular files and whose names match a wildcard pattern, which
 * defaults to "*".
 */
package SelneNor;

import java.io.File;
import java.io.FilenameFilter;

class WildcardFilenameFilter implements FilenameFilter {
    private String pattern = "*";

	public WildcardFilenameFilter () {
	}

	public WildcardFilenameFilter (String pattern) {
        this.pattern = pattern;
	}

	@Override
	public boolean accept (File file, String name) {
        // The entry is resolved under the directory's absolute path, so subdirectories are never
        // accepted, even when their names match.
        File fileObj = new File(file.getAbsolutePath(), name);

		if (fileObj.isFile() && WildcardMatcher.matches(name, this.pattern))
		{
			return true;
		}

		return false;
	}
}
