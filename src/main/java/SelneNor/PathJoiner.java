package SelneNor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers of the script engine (scripts, their resources and errors). The string, number and path
 * helpers scripts use come from StringUtils2.
 */
public class PathJoiner extends StringUtils2 {

	/** Opens a resource of the driver's class path ("folder/file.rsd", or "jar://folder/file.rsd"). */
	public static InputStream openJarEntry(String path) throws IOException {
		String name = stripJarPrefix(path).replace('\\', '/');
		while (name.startsWith("/"))
			name = name.substring(1);
		InputStream in = PathJoiner.class.getClassLoader().getResourceAsStream(name);
		if (in == null)
			throw new IOException("Resource not found: " + path);
		return in;
	}

	/** The text a script error is reported with where it carries no message: its code and its details. */
	public static String describeError(QbException3 e) {
		String code = isNullOrEmpty(e.getCode()) ? "error" : e.getCode();
		String details = e.getDetails();
		return "[" + code + "]" + (isNullOrEmpty(details) ? " " + getClassName(e) : " " + details);
	}
}
