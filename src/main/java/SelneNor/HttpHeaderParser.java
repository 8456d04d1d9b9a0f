/*
 * Splits a raw CRLF-separated header block into a Vector of HeaderEntry name/value pairs,
 * unfolding continuation lines, and finds entries by name. The static line helpers pull a name or
 * a value from a single header line.
 */
package SelneNor;

import java.util.Vector;

class HttpHeaderParser
{
	private String currentValue = "";
	private Vector headers = new Vector();

	private static boolean isWhitespace(char c)
	{
		return (c == ' ') || (c == '\t');
	}

	/**
	 * A line that is empty or starts with a space or tab has no name and yields "". A line without
	 * a colon is entirely name.
	 */
	static String getHeaderName(String line)
	{
		if ((line == null) || (line.length() == 0) || (isWhitespace(line.charAt(0))))
		{
			return "";
		}

		int pos = line.indexOf(':');
		if (pos == -1)
			pos = line.length();

		return line.substring(0, pos);
	}

	static String getHeaderValue(String line)
	{
		if ((line == null) || (line.length() == 0) || (isWhitespace(line.charAt(0))))
		{
			return line.substring(0);
		}

		// A colon followed by a space is preferred, so "A: b" gives "b". Otherwise the text after
		// the first colon is returned, or "" when there is no colon.
		int pos = line.indexOf(": ");
		if (pos != -1)
		{
			return line.substring(pos + 2);
		}

		pos = line.indexOf(':');
		if (pos == -1)
		{
			return "";
		}

		return line.substring(pos + 1);
	}

	public static void parseHeaders(Vector headers, String headerString)
	{
		// The vector is cleared first, so a null or empty input leaves it empty.
		headers.clear();

		if ((headerString == null) || (headerString.length() == 0))
			return;

		int pos = 0;
		while (pos < headerString.length())
		{
			// Take the lines "A: 1", " b" and "C: 2" joined by CRLF. The first two become one
			// entry that keeps the CRLF between them, and "C: 2" becomes the next entry.
			String entry = "";

			// a line starting with whitespace continues the previous line
			while (pos < headerString.length())
			{
				int newLine = headerString.indexOf("\r\n", pos);
				if (newLine == -1)
				{
					entry = entry + headerString.substring(pos);
					pos = headerString.length();
					break;
				}
				entry = entry + headerString.substring(pos, newLine);

				pos = newLine + 2;

				if (pos == headerString.length()) {
					break;
				}

				if (!isWhitespace(headerString.charAt(pos)))
					break;
				entry = entry + "\r\n";
			}

			if (entry.length() == 0)
				continue;
			// The name ends at the first colon outside double quotes. An entry with no such colon
			// is skipped.
			int i = 0;
			boolean inquotes = false;
			for (; i < entry.length(); 
					i++)
			{
				char c = entry.charAt(i);

				if (c == '"')
					inquotes = !inquotes;

				if ((c == ':') && (!inquotes)) {
					break;
				}
			}
			if (i >= entry.length()) {
				continue;
			}
			// Name and value are trimmed at both ends only. The folded entry above yields name A
			// and value 1, then CRLF, then " b".
			String name = entry.substring(0, i++).trim();

			while ((i < entry.length()) && (isWhitespace(entry.charAt(i)))) {
				i++;
			}
			String value = entry.substring(i).trim();

			// An entry with an empty name, such as ": x", replaces the value of the most recent
			// header instead of adding a new one.
			if (name.length() == 0)
			{
				((HeaderEntry)headers.lastElement()).setValue(value);
			} else {
				headers.addElement(new HeaderEntry(name, value));
			}
		}
	}

	/**
	 * Returns the first entry whose matchesName accepts name, or null for a null vector or no
	 * match.
	 */
	public static HeaderEntry findHeader(Vector headers, String name)
	{
		if (headers == null) return null;

		for (int i = 0; i < headers.size(); i++)
		{
			HeaderEntry header = (HeaderEntry)headers.elementAt(i);
			if (header.matchesName(name)) return header;
		}

		return null;
	}
}
