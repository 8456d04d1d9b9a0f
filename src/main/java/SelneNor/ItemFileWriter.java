/*
 * Writes the request's item to the file named by the file parameter, as UTF-8 text, using the
 * serializer chosen for the request context. An existing file is refused when overwrite is false;
 * otherwise it is replaced. getDescription returns the metadata XML listing the operation's inputs
 * and output.
 */
package SelneNor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ItemFileWriter implements Searchable {
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Reads an rsb item from a file.'>");
		sb.append("<ns prefix='rsb' name='http://www.rssbus.com/ns?RsbOps/v2/'/>");
		sb.append("<input name=file desc='The path of the file to write the item to.' required='true'/>");
		sb.append("<input name=overwrite desc='Determines whether to overwrite the file if exists.' def='true' />");
		sb.append("<input name=format desc='The format of the file to output.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>");
		sb.append("<input name=prefix desc='The prefix used to filter the attributes.' def='*'/>");
		sb.append("<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/>");
		sb.append("<output name=file desc='The path of the file.'/>");
		sb.append("</rsb:info>");
		return sb.toString();
	}

	public void execute(RequestContext3 context) throws QbException3 {
		// Retrieve and validate the file name.
		String file = context.getParam("file");

		// A missing or empty name is rejected before any file access.
		if (PathJoiner.isEmpty(file)) {
			throw new QbException3("rsb:read",
					"The file name cannot be null.");
		}

		// Retrieve and validate the overwrite flag.
		boolean overwrite = NumberParser
				.parseBoolean(context.getParam("overwrite"));

		File f = new File(file);

		// The existence check happens before the file is opened, so a refused write leaves the
		// existing file untouched.
		if (f.exists() && !overwrite) {
			throw new QbException3("rsb:write",
					"File exists and overwrite is set to false.");
		}

		// Retrieve the serializer and write the item to the file with the
		// specified format.
		ItemSerializer serializer = ItemSerializer.forContext(context);

		FileOutputStream out = null;
		OutputStreamWriter sout = null;

		try {
			// With append set to false, an existing file is truncated before the serializer
			// writes.
			out = new FileOutputStream(file, false);
			sout = new OutputStreamWriter(out, "UTF-8");
			serializer.serialize(sout);
			sout.flush();
		} catch (Exception e) {
			// Open, serialize and flush failures are all reported with this same message.
			throw new QbException3("rsb:read",
					"Unable to open the file.");
		} finally {
			// The writer is closed before the stream it wraps, and errors during closing are
			// ignored.
			try {
				if (sout != null) {
					sout.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
