package SelneNor;

import java.io.File;
import java.sql.ResultSet;

public class GetInfoOperation implements Searchable
{
	@Override
	public String getDescription()
	{
		return "<rsb:info desc='Gets the usage information for an operation.' treatas='list'>" +
			"<ns prefix='info' name='http://www.rssbus.com/ns?RsbOps/v2/'/>" +
			"<input name=name desc='Name of the operation.' required='true'/>" +
			"<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>" +
			"<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>" +
			"<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>" +
			"<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>" +

			"<output name=name desc='The name of the input or output attribute.'/>" +
			"<output name=type desc='The type of the attribute - input or output.'/>" +
			"<output name=description desc='Brief text describing the attribute.'/>" +
			"<output name=source desc='An optional profile element from which the input value may be read.'/>" +
			"<output name=req desc='If the attribute is required or not - only for input attributes.'/>" +
			"<output name=def desc='The default for an input attribute if specified.'/>" +
			"</rsb:info>";
	}
	
	@Override
	public void execute(RequestContext3 context) throws QbException3
	{
		// context2 is the engine behind the same request. The cast means the context passed in
		// must be a ReportExecutor, or a ClassCastException is thrown.
		RequestContext context2=((ReportExecutor) context).getEngine();

		String operationName = context.getParam("name");

		OperationInfo info = (OperationInfo) context.getObject("info:" + operationName);
		// A cached info object handles the request as it is, with no mode or mask applied.
		if (info != null) {
			info.handleRequest(context2);
			return;
		}

		int mode = OperationInfo.SUMMARY_MODE;
		QbObjectInfo head = null;
		String assembly = context.getParam("assembly");

		String name = operationName;
		String type;
		String infoXml = context.getParam("info_xml");

		type = context.getParam("type");
		// The comparison ignores case. "all", or any other value not listed, keeps summary mode.
		if (type.toLowerCase().equals("input"))
			mode = OperationInfo.INPUT_MODE;
		else if (type.toLowerCase().equals("output"))
			mode = OperationInfo.OUTPUT_MODE;
		else if (type.toLowerCase().equals("namespace"))
			mode = OperationInfo.NAMESPACE_MODE;

		// In this branch only the mask filter is applied, not the mode. If no row matches, control
		// falls through to the later lookups.
		if (operationName.startsWith("database://"))
		{
			java.sql.Connection dbconn = PathJoiner.connect();
			if (dbconn == null) {
				throw new QbException3("databaseconn", "Unable to load the specified driver.");
			}

			try
			{
				java.sql.PreparedStatement ps = dbconn.prepareStatement("SELECT * FROM APP_SCRIPTS WHERE name=?");
				ps.setString(1, operationName.substring("database://".length()));
				ResultSet rs = ps.executeQuery();
				if (rs != null)
				{
					try
					{
						if (rs.next())
						{
							FileOperation op = new FileOperation(null);
							
							op.load(null, operationName, rs.getString("script"), null, null);

							info = op.script.getInfo();

							info.setFilter(context.getParam("mask"));
							info.handleRequest(context2);
							return;
						}
					}
					finally
					{
						rs.close();
					} // finally
				}
			}
			catch (Exception ex)
			{
				// Any failure while querying or loading the script is reported as a databaseconn
				// error carrying the underlying message.
				throw new QbException3("databaseconn", EncodingException.messageOf(ex));
			}
			finally
			{
				// The connection is closed whether or not a row was found. A failure while closing
				// is also reported as databaseconn.
				try
				{
					dbconn.close();
				}
				catch (Exception ex)
				{
					throw new QbException3("databaseconn", EncodingException.messageOf(ex));
				}
			}
		}

		if ((infoXml == null) || (infoXml.length() == 0))
		{			
			// With an assembly, the name is lowercased and looked up as given, with no alias
			// resolution and no "rssbus." prefix.
			if ((assembly != null) && (assembly.length() != 0))
			{
				OperationLocator loc = new OperationLocator();
				String path=OperationLocator.resolvePath(context2, assembly);
				File file=new File(path);
				loc.setSource(file);

				head = loc.find(name.toLowerCase());
			}
			else
			{
				OperationLocator loc = new OperationLocator();
				loc.setItem(context2);

				// An alias, if there is one, replaces the name before lowercasing.
				String resolvedAlias = TypeNameFactory.resolveAlias(name);

				if (resolvedAlias != null)
					name=resolvedAlias;
				
				name = name.toLowerCase();

				// For example, "Foo" with no alias is tried as "rssbus.foo" first and then as
				// "foo".
				head = loc.find("rssbus." + name);
				if (head == null)				
					head = loc.find(name);

			}

			if (head == null)
			{
				// Builds the key as prefix plus "." plus local name. If the registry has an entry
				// and its script has a definition, that definition's info is used; otherwise the
				// file lookup below is tried.
				String prefix=ValidationVisitor.getPrefix(operationName);
				prefix=prefix+"."+ValidationVisitor.getLocalName(operationName);
				
				if (context2.getRegistry().getValue(prefix, 5) != null) {
					ScriptEntry s = context2.getScript(prefix);
					if ((s == null) || (s.getDefinition()==null))
					{} 
					else {
						info = s.getDefinition().getInfo();
						if (info == null)
							throw new QbException3("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");

						info.setMode(mode);
						info.setFilter(context.getParam("mask"));
						info.handleRequest(context2);
						return;
					}
				}
				
				try
				{
					// Reads the file through the fileRead operation and parses its data as a
					// script.
					ParamMap inRow = context.newRow();
					inRow.put("file", context.resolvePath(operationName));

					ParamMap[] outRows = context.callForResults("fileRead", inRow); 

					if ((outRows == null) || (outRows.length <= 0) || (outRows[0].get("file:data") == null))
						throw new QbException3("rsbGetInfo", "File not found: " + operationName);

					FileOperation op = new FileOperation(null);

					op.load(null, context.resolvePath(operationName), outRows[0].get("file:data"), null, null);
					// A file that produces no script ends the request with no output.
					if (op.script == null)
						return ;

					info = op.script.getInfo();
					if (info == null)
						throw new QbException3("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");

					info.setMode(mode);
					info.setFilter(context.getParam("mask"));
					info.handleRequest(context2);
					return;
				}
				catch (Throwable z)
				{
					// Every failure in the file lookup, including the errors thrown inside it,
					// ends up under this one generic message.
					throw new QbException3("rsb:getinfo", "Operation " + name + " was not found or it does not define Info.");
				}
			}
		}
		else
		{
			// Inline info_xml takes priority over any locator search.
			info = new OperationInfo(operationName);
			info.setMode(mode);
			info.setFilter(context.getParam("mask"));
			info.loadFromPath(infoXml);
			info.handleRequest(context2);
			return;
		}

		// Reached only when the locator found a class.
		if (head != null)
		{
			info = new OperationInfo(operationName);
			info.setMode(mode);
			info.setFilter(context.getParam("mask"));
			info.loadFromPath(readInfo(head));
			info.handleRequest(context2);
		}
	}
	
	/**
	 * Creates an instance of the class named by the locator entry and returns that instance's own
	 * getDescription text.
	 */
	private String readInfo(QbObjectInfo info) throws QbException3
	{
		try
		{
			Searchable obj =(Searchable) ObjectFactory.create(Class.forName(info.getClassName()));
			
			// The text is encoded with the platform default charset and decoded as UTF-8.
			// Non-ASCII characters come back unchanged only when the default charset is UTF-8.
			return (new String(obj.getDescription().getBytes(), "UTF-8"));
		}
		catch (Throwable z)
		{
		}
		// Reached only after the catch above has absorbed an error.
		throw new QbException3("rsb:getinfo", "Could not load operation " + info.getClassName());
	}
}
