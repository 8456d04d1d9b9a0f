/*
 * Returns the directory part of a path held in an attribute value; getName supplies the
 * formatter's descriptive markup.
 */
package SelneNor;

public class DirectoryNameFormatter extends AttributeFormatter2
	implements XmlRequestResolver
{
	public String getName()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:info title='[rss:attr | ")
		.append(StringUtils2.className(this))
		.append("()]' " +
				"desc='Returns the directory name from the path represented by the attribute value.'>");

		sb.append("<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />")
		.append("<output desc='The directory name.'/>");

		sb.append("</rsb:info>");
		return sb.toString();
	}

	public String format(String value, String[] format)
		throws QbException3
	{
		if (StringUtils2.isEmpty(value)) {
			return "";
		}
		try
		{
			return StringUtils2.directoryOf(value);
		}
		catch (Exception ignored)
		{
			// Fallback when directoryOf throws: cut at the last slash or backslash, whichever
			// comes later, so "a/b\c.txt" gives "a/b". With no separator the value stays whole,
			// and a result of "." or ".." becomes empty.
			int p1 = value.lastIndexOf("\\");
			int p2 = value.lastIndexOf("/");
			int p = Math.max(p1, p2);

			String dir = value;
			if (p >= 0) {
				dir = value.substring(0, p);
			}
			if ((dir.equals("..")) || (dir.equals("."))) {
				dir = "";
			}
			return dir;
		}
	}
}
