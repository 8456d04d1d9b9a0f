package SelneNor;

import java.io.File;

public class PathChildAttribute extends AttributeFormatter2 implements XmlRequestResolver
{
	@Override
	public String getName()
	{
		return "<rsb:info title='[rss:attr | "+ StringUtils2.nameOf(this)
			   + "(path[, ifchild][, ifnotchild])]' "
			   + "desc='Returns true (or ifchild) if the parameter value is a "
			   + "child of the path represented by the attribute value, false "
			   + "(or ifnotchild) otherwise.'>"
			   + "<ns prefix='Path'           name='http://www.vendor.example/formatters/path' />"
			   + "<input name='path' desc='The path to compare with the path "
			   + "represented by the attribute value.' required='true' />"
			   + "<input name='ifchild'    desc='The optional value returned if the "
			   + "parameter value is a child of "
			   + "the path represented by the "
			   + "attribute value.' default='true' "
			   + " />"
			   + "<input name='ifnotchild' desc='The optional value returned if the "
			   + "parameter value is not a child of "
			   + "the path represented by the "
			   + "attribute value.' default='false' "
			   + "/>"
			   + "<output desc='The string true/false or ifchild/ifnotchild as "
			   + "described.'/>"
			   + "</rsb:info>";
	}

	@Override
	public String format(String value, String[] params) throws QbException3
	{
		// The path parameter is required. The optional second and third parameters replace the
		// true and false results.
		if (params.length < 1)
			throw new QbException3(StringUtils2.nameOf(this),
										 "You must set one parameter.");

		//true if the canonical path of the value starts with the canonical path of the first parameter
		File          thisDir = new File(value);
		File         thatDir = new File(params[0]);
		int  opResult    = 0;
		// Starts true, so the &= below yields the comparison alone.
		boolean success      = true;
		String        trueVal, falseVal;

		//get the canonical forms of the files in question
		try
		{
			// Canonical paths resolve "." and ".." before the prefix test. A value equal to the
			// path also counts as a child.
			success &= thisDir.getCanonicalPath()
						      .startsWith(thatDir.getCanonicalPath());
		}
		catch (Exception e)
		{
			// Any failure to resolve a path gives the false result.
			success = false;
		}

		//if there is a param for true, set it to that
		if (params != null && params.length > 1)
			trueVal = params[1];
		else
			trueVal = "true";

		//if there is a param for false, set it to that
		if (params != null && params.length > 2)
			falseVal = params[2];
		else
			falseVal = "false";

		return (success) ? trueVal : falseVal;
	}

}
