/*
 * Serves OData requests on top of script operations. execute reads the engine's data context,
 * settles the response format, and cleans and parses the request path and query. It then branches
 * to a service listing, a metadata or swagger description, or a call into the operation behind the
 * addressed entity. Operations come from the paired ds:operation/ds:name inputs or, when none are
 * given, from the script files in the current folder, sorted by extension: .rsd for tables, .rsb
 * for actions, .rse for events. describeTable and rsbGetInfo supply the column and type details
 * that later steps use to bind keys, write metadata and type values. Once handling starts, the
 * finally block sends a log record through appSetAPIRequestLogs whether the request succeeds or
 * fails.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

public class ODataService implements Searchable {

	/**
	 * Returns the info markup that describes the inputs of this operation.
	 */
	@Override
	public String getDescription() {
		// Inputs ending in # may repeat; selectOperations and resolveTablePath read ds:operation
		// and ds:name pairwise by index.
		return "<rsb:info desc='Sets the data model for the entities as EDM enabling ADO.NET data services operations (ODATA).'><ns prefix='rsb' name='http://www.quillon.example/ns?RsbOps/v2/'/><input name=odata:path desc='The request path info which is available from the Quillon engine automatically when used within a web-server. e.g. db.rsd/Customers(&apos;John&apos;). It is used to interpret the operation requested.' default=''/><input name=odata:query desc='The request query info which is available from the Quillon engine when used within a web-server.' default=''/><input name=odata:postdata desc='The request postdata info which is available from the Quillon engine when used within a web-server.' default=''/><input name=odata:select desc='The OData select parameter.' /><input name=odata:filter desc='The OData filter parameter.'/><input name=odata:top desc='The OData top parameter.' /><input name=odata:skip desc='The OData skip parameter.' /><input name=ds:operation# desc='The name of a script or operation that should be modelled as a table.  If no operations are specified, all the scripts in the current folder will be exposed as tables.' default='' /><input name=ds:name# desc='The name given to the table modelled by the operation specfified in operation. The names are required if operation is specified.' default='' /><input name=ds:serverpagingsize desc='The number of results to return per page of data retrieved from OData server.' default='0'/><input name=ds:defaultformat desc='The default OData format.' default='JSON' values='JSON,Atom'/><input name=ds:defaultversion desc='The default OData version.' default='4.0' values='2.0,3.0,4.0'/><input name=ds:username desc=''/></rsb:info>";
	}

	/**
	 * Handles an OData request and records its outcome (status, error, method,
	 * table, url, remote ip, bytes, time, timestamp and user) in the API request log.
	 */
	@Override
	public void execute( RequestContext3 requestContext ) throws QbException3 {
			// The cast requires the passed context to be a ReportExecutor; its engine supplies the
			// data context, state and output stream used below.
			RequestContext item = ((ReportExecutor) requestContext).getEngine();
			
			SourceUri resource;
			
			String httpMethod;
			String tableName;
			// context gathers the log fields and starts as FAILED, so any path that never reaches
			// a SUCCESS assignment is logged as a failure.
			DataItem context = item.createContext();
			context.set("status", "FAILED");
			
			// start is taken before the try so the finally block can log elapsed milliseconds for
			// successful, early-returning and failing requests alike.
			long start = System.currentTimeMillis();
			
			try {
			
				DataItem dsc = prepareRequest(item, requestContext);
				httpMethod = StringUtils2.normalize(dsc.getValue("data:httpmethod", true));
				context.set("method",StringUtils2.toDisplay(httpMethod));
				// resource is null when there is no current RequestContext2. In that case table,
				// url, remoteip and bytes stay unset and the Accept header is not consulted.
				resource = RequestContext2.get()==null ? null : RequestContext2.get().getResource();
				if(resource!=null) {
					context.set("table", resource.getResourceName());
					context.set("url", resource.getUrl());
					context.set("remoteip", resource.getRemoteIp());
					context.set("bytes", "" + resource.getContentLength());
				}
				
				// Format precedence is ds:defaultformat, then the Accept header, then
				// odata:format. With Accept "application/atom+xml, application/json" the atom test
				// runs first, so isJSON ends up false.
				boolean isJSON = StringUtils2.equalsIgnoreCase(requestContext.getInput("ds:defaultformat"), "json");
				
				if (resource != null) {
					String acceptablesHeader = StringUtils2.normalize(resource.getHeader("accept"));
					if (!StringUtils2.isEmpty(acceptablesHeader)) {
						if (acceptablesHeader.contains("application/atom+xml")) {
							isJSON= false;
						} else if (acceptablesHeader.contains("application/json")) {
							isJSON= true;
						}
					}
				}
				
				// odata:format is read from the data context as it stands here; the $format option
				// parsed from odata:query is stored further down. Any value other than json or
				// atom, in any letter case, aborts the request.
				String format = dsc.getValue("odata:format", true);
				if (!PathJoiner.isEmpty(format)) {
					format = format.toLowerCase();
					if (StringUtils2.equalsIgnoreCase(format, "atom")) {
						isJSON = false;
					} else if (StringUtils2.equalsIgnoreCase(format, "json")) {
						isJSON = true;
					} else {
						throw new QbException3("dataservices", "Invalid $format query option - the only acceptable values are \"json\" and \"atom\".");
					}
				}
				
				String container = "QuillonDB";
			    // The container name comes from the info of the script tag on top of the state's
			    // tag stack when that name is non-empty; otherwise the built-in default stays. The
			    // schema name appends Schema, so a container named Sales gives SalesSchema.
			    if (item.getState().tags.size() > 0) {
			        ScriptTag tag = (ScriptTag)item.getState().tags.peek();
			        String containerName = tag.getInfo().name;
			        if (!StringUtils2.isEmpty(containerName)) {
			        	container = containerName;
			        }
			    }
				
				String odataPath = dsc.getValue("odata:path", true);
				// The path falls back to the resource's path info only when odata:path in the data
				// context is empty and a resource exists.
				if (PathJoiner.isEmpty(odataPath) && resource != null) {
					odataPath = resource.getPathInfo();
				}
				
				dsc.set("odata:container", container);
				dsc.set("odata:schema", container + "Schema");
				
				// An explicit odata:path input overwrites the data-context value, but the local
				// odataPath keeps what was read above.
				if (!PathJoiner.isEmpty(requestContext.getInput("odata:path"))) {
				    dsc.set("odata:path", requestContext.getInput("odata:path"));
				}
				
				// Drop the first "/@..." segment from the path
				if (!PathJoiner.isEmpty(odataPath)) {
				    String pathToReplace = null;
				    // Only the first segment that starts with @ and has more characters after it
				    // is removed; a bare @ segment is skipped. For /@v1/Customers the text /@v1 is
				    // cut, leaving /Customers. String.replace removes every occurrence of that
				    // text.
				    for (String ii : odataPath.split("/")) {
				        if (ii.startsWith("@")) {
				            if (ii.length() > 1) {
				                pathToReplace = "/" + ii;
				                break;
				            }
				        }
				    }
				    if (pathToReplace != null) {
				        odataPath = odataPath.replace(pathToReplace, "");
				    }
				}
				
				if (!PathJoiner.isEmpty(requestContext.getInput("odata:query"))) {
					dsc.set("odata:query", requestContext.getInput("odata:query"));
					// Each &-separated option whose name starts with $ is stored under odata: plus
					// the name without $, with its value passed through PathJoiner.decode. For
					// $top=5&x=1 only odata:top=5 is set; options without a value or with an empty
					// name are skipped.
					String[] optionsList = StringUtils2.split(requestContext.getInput("odata:query"), true, "&", true);
					for (int i = 0; i < optionsList.length; i++) {
						String[] option = StringUtils2.split(optionsList[i], false, "=", true);
						if (option == null || option.length < 2 || StringUtils2.isEmpty(option[0])) {
							continue;
						}
						if (option[0].startsWith("$")) {
							dsc.set("odata:" + option[0].substring(1), PathJoiner.decode(option[1]));
						}
					}
				}
				
				if (!PathJoiner.isEmpty(requestContext.getInput("odata:postdata"))) {
				    // Post data lands in the _postdata context, which invokeOperation later merges
				    // into the operation's inputs.
				    PathJoiner.parsePostData(item, item.lookupContext("_postdata"), requestContext.getInput("odata:postdata"), false);
				}
				
				
				// An empty path or a lone slash asks for the service document: all table, action
				// and event operations are listed and nothing is invoked.
				if (StringUtils2.isEmpty(odataPath) || odataPath.equals("/")) {
				    if (item.getState().template == null)
				        item.getState().template = isJSON ? "dsdefault_json" : "dsdefault";
				    runOperations(requestContext, getRsdMap(requestContext), getRsbMap(requestContext), getRseMap(requestContext));
				    context.set("status", "SUCCESS");
				    return;
				}
				
				
				// entityName is the first path segment with any parenthesised key removed; what is
				// used only to detect $metadata or $swagger anywhere in the path.
				String entityName = resolveEntityName(odataPath);
				String what = PathJoiner.normalizePath(odataPath);
				String kind = (what.indexOf("$metadata") > -1) ? "dsmetadata" : (what.indexOf("$swagger") > -1) ? "swagger" : null;
				
				if (kind != null) {
				    if (item.getState().template == null) {
				        item.getState().template = kind;
				    }
				    TreeMap opsTables = new TreeMap();
				    // A bare $metadata request, or any swagger request, describes all .rsd tables;
				    // a path such as Customers/$metadata describes only Customers.
				    if (entityName.equals("$metadata") || kind.equals("swagger")) {
				        opsTables = getRsdMap(requestContext);
				    }
				    else {
				        opsTables.put(entityName, resolveTablePath(requestContext, entityName));
				    }
				    writeMetadata(requestContext, container, opsTables, getRsbMap(requestContext));
				    context.set("status", "SUCCESS");
				    return;
				}
				
				
				// resolveTablePath throws when configured names exist and none matches, so an
				// unknown entity fails here before any operation runs.
				String operation = resolveTablePath(requestContext, entityName);
				context.set("table", entityName);
				OperationInfo opInfo = describeTable(requestContext, operation);
			    // An operation file ending in .rsb is treated as an action, and its entity name
			    // doubles as the table name.
			    boolean isAction = StringUtils2.equalsIgnoreCase(".rsb", StringUtils2.getExtension(operation));
				tableName = isAction ? entityName : opInfo.tableName;
				
				dsc.set("odata:title", entityName);
				dsc.set("odata:connection", opInfo.connection);
				dsc.set("odata:table", tableName);
				dsc.set("odata:tablepath", operation);
				dsc.set("odata:navigation", odataPath);
				
				
				DataItem ParsedUrl = new DataItem("pathinfo_item");
				// parseKeys fills ParsedUrl with the key values found in the path and reports
				// whether the path addresses a single item.
				boolean itemQuery = PathJoiner.parseKeys(odataPath, ParsedUrl);
				if (itemQuery == true) {
					dsc.set("odata:itemquery", "true");
					if (opInfo.columns.size()>0) {
						Vector v = ParsedUrl.getNames("*");
						outerLoop:
						for (int i = 0; i < v.size(); i++) {
							String ff = (String) v.get(i);
							// An unnamed key, as in Customers('John'), is bound to the first
							// column flagged key=true in the order StringUtils2.keys yields. The
							// loop stops after this one key whether or not a key column was found.
							if (ff.equals("_defaultVALUE")) {
								// A key without a name refers to the first key column
								Enumeration en = StringUtils2.keys(opInfo.columns);
								while(en.hasMoreElements()) {
									InfoColumn ci = (InfoColumn) opInfo.columns.get(en.nextElement());
									if (ci!=null  && StringUtils2.equalsText(ci.key, "true")) {
										dsc.add("odata:key#", ci.name);
										break outerLoop;
									}
								}
								break outerLoop;
							} else if (opInfo.columns.containsKey(StringUtils2.normalize(ff))) {
								dsc.add("odata:key#", ((InfoColumn) opInfo.columns.get(StringUtils2.normalize(ff))).name);
							}
						}
					}
				} else {
					dsc.set("odata:itemquery", "false");
				}
				
				// These templates apply only if nothing earlier set one, so a template already in
				// state wins.
				if (item.getState().template==null) {
					if (isJSON) {
						item.getState().template = isAction ? "odata_action_json" : "odata_json";
					} else {
						item.getState().template = isAction ? "odata_action" : "odata";
					}
				}
				
				// A negative top or skip adds 0; unparsable values count as 0 and are left
				// untouched.
				if (StringUtils2.toInt(dsc.get("odata:top"), 0) < 0) {
					dsc.add("odata:top", "0");
				}
				
				if (StringUtils2.toInt(dsc.get("odata:skip"), 0) < 0) {
					dsc.add("odata:skip", "0");
				}
			
				// Delete, put, merge and patch on a whole collection are refused; they pass only
				// for actions, item queries or singleton tables.
				if (!isAction && !itemQuery && !StringUtils2.equalsIgnoreCase(opInfo.type, "singleton")) {
					if (StringUtils2.equalsIgnoreCase(httpMethod, "delete") || StringUtils2.equalsIgnoreCase(httpMethod, "put") || StringUtils2.equalsIgnoreCase(httpMethod, "merge") || StringUtils2.equalsIgnoreCase(httpMethod, "patch")) {
						throw new QbException3("dataservices", "Update and Delete only available for a single entity.");
					}
				}
			
			
				if (isAction) {
					// Actions require POST unless odata:wsdl is set; a null method also passes
					// this check.
					if (httpMethod != null && !httpMethod.equalsIgnoreCase("post")) {
						if (StringUtils2.isEmpty(dsc.getValue("odata:wsdl", true))) {
							throw new QbException3("Wrong HTTP method", "To invoke an action, you must make a POST request.");
						}
					}
					invokeOperation(item, dsc, operation, null);
				} else {
					// When odata:sharepoint is set, the request goes to publishSharePoint whatever
					// the HTTP method.
					if (StringUtils2.isEmpty(dsc.getValue("odata:sharepoint", true))) {
						if (StringUtils2.equalsIgnoreCase(httpMethod, "get")) {
							// GET reads data through writeValueResponse, which also handles
							// /$count and property paths; the paging size input is copied in
							// first.
							dsc.set("odata:serverpagingsize", requestContext.getInput("ds:serverpagingsize"));
							writeValueResponse(item, dsc, operation, odataPath, opInfo, isJSON);
						} else if (StringUtils2.equalsIgnoreCase(httpMethod, "post") || StringUtils2.equalsIgnoreCase(httpMethod, "delete") || StringUtils2.equalsIgnoreCase(httpMethod, "put") || StringUtils2.equalsIgnoreCase(httpMethod, "merge") || StringUtils2.equalsIgnoreCase(httpMethod, "patch")) {
							invokeOperation(item, dsc, operation, null);
						} else {
							throw new QbException3("dataservices", "This http method is not supported or allowed.");
						}
					} else {
						publishSharePoint(item, dsc, operation);
					}
					
				}
			
				context.set("status", "SUCCESS");
			
			
			} catch (Exception exc) {
				// The error text is logged before rethrowing. QbException3 instances pass through
				// unchanged; anything else is wrapped with the DataService code.
				context.set("error",EncodingException.describe(exc));
				throw (exc instanceof QbException3) ? (QbException3) exc : new QbException3("DataService",EncodingException.describe(exc));
			} finally {
				try {
				    // These fields are written on every exit from the try block, including the
				    // early returns. If the log call throws, its QbException3 replaces any
				    // exception already propagating from the try.
				    context.set("time", "" + (System.currentTimeMillis() - start));
				    context.set("timestamp", ClassLoaderProvider.timestamp());
				    context.set("user", requestContext.getInput("ds:username"));
				    requestContext.invoke("appSetAPIRequestLogs", new HtcResult(context));
				} catch (QbException3 e) {
					throw new QbException3("LogAccessRequest", EncodingException.describe(e));
				}
			}
	}
	
	private static void publishSharePoint(RequestContext item, DataItem dsc, String operation) throws QbException3 {
		// Unlike the other branches, this one always overwrites the template.
		item.getState().template = "sharepoint";
	    DataItem dc = item.getContext("_input");
	    // The operation's inputs are a copy of _input without ds:* keys, plus @info=true;
	    // _postdata is not merged here.
	    DataItem odataContext = new DataItem(false);
	    if (dc != null) {
	        odataContext.copyFrom(dc, true);
	        odataContext.remove("ds:*");
	    }
	    odataContext.set("@info", "true");
	    item.runOperation(operation, odataContext, (ItemVisitor)null, (DataItem)null, dsc);
	}

	private static TreeMap getRsdMap(RequestContext3 requestContext) throws QbException3 {
		return selectOperations(requestContext, "rsd");
	}
	
	private static TreeMap getRsbMap(RequestContext3 requestContext) throws QbException3 {
	    return selectOperations(requestContext, "rsb");
	}
	
	private static TreeMap getRseMap(RequestContext3 requestContext) throws QbException3 {
	    return selectOperations(requestContext, "rse");
	}
	
	private static TreeMap selectOperations(RequestContext3 requestContext, String ext
			) throws QbException3 {
		TreeMap opsTables = new TreeMap();
	    // Names must pair one-to-one with operations. Three operations with two names fails; zero
	    // operations with any number of names is allowed.
	    int operationsCount = requestContext.count("ds:operation");
	    int operationsCountNames = requestContext.count("ds:name");
	    if (operationsCount != 0 && operationsCount != operationsCountNames) {
	        throw new QbException3("rsb:dataservice", "If you choose to select operations to be modelled as tables or functions, you must also provide names for them.");
	    }
	    if (operationsCount > 0) {
	        for (int i = 0; i < operationsCount; i++) {
	            String op = requestContext.getInputAt("ds:operation", i);
	            // Only entries whose extension matches case-insensitively are kept, keyed by name.
	            // The TreeMap sorts them by name, and a repeated name keeps the last operation.
	            if (StringUtils2.getExtension(op).equalsIgnoreCase("." + ext)) {
	                opsTables.put(requestContext.getInputAt("ds:name", i), op);
	            }
	        }
	    } else {
	        // no operations chosen: all the scripts in the current folder
	        java.io.File[] scripts = new java.io.File(requestContext.resolvePath("")).listFiles();
	        // listFiles returns null when the resolved path is not a readable directory, and the
	        // loop condition turns that into an empty map. Keys come from
	        // StringUtils2.getFileName; values are the bare file names.
	        for (int i = 0; scripts != null && i < scripts.length; i++) {
	            if (StringUtils2.getExtension(scripts[i].getName()).equalsIgnoreCase("." + ext)) {
	                opsTables.put(StringUtils2.getFileName(scripts[i].getName()), scripts[i].getName());
	            }
	        }
	    }
	    
	    return opsTables;
	}

	private static String resolveEntityName(String odataPath) throws QbException3 {
		// When the split yields nothing, the whole path is kept; otherwise only its first segment,
		// such as Customers('John'), goes on to key trimming and decoding.
		String[] odataPathSplit = StringUtils2.split(odataPath, true, "/", true);
	    if (odataPathSplit != null && odataPathSplit.length > 0) {
	        odataPath = odataPathSplit[0];
	    }
	    // Cut off a key part in parentheses
	    int offset = odataPath.indexOf(40);
	    int offsetClose = odataPath.indexOf(41);
	    // Both parentheses must be present; text from the first ( onward is dropped, so
	    // Customers('John') becomes Customers.
	    if (offset >= 0 && offsetClose >= 0) {
	        odataPath = odataPath.substring(0, offset);
	    }
	    odataPath = PathJoiner.decode(odataPath);
		return odataPath;
	}

	private static void runOperations(RequestContext3 requestContext, TreeMap opsTables, TreeMap opsFuncs, TreeMap opsEvents)
			throws QbException3 {
		
		// Each operation becomes one pushed item for the service document: tables first, then
		// functions, then events, each group in name order from its TreeMap.
		Iterator<String> it = opsTables.keySet().iterator();
		OperationInfo opInfo;
		while (it.hasNext()) {
			String name = it.next();
			String op = (String) opsTables.get(name);
			try {
				requestContext.getCurrentItem().set("odata:name", name);
                requestContext.getCurrentItem().set("odata:url", name);
                // describeTable sets odata:type and odata:kind for the current table item before
                // pushItem emits it.
                opInfo = describeTable(requestContext, op);
                requestContext.pushItem();
                
			} catch (QbException3 xc) {
				// Failures are rethrown with the rsb:dataservices code but keep the original
				// message.
				throw new QbException3("rsb:dataservices", xc.getMessage());
			}

		}
		it = opsFuncs.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			String op = (String) opsFuncs.get(name);
			try {
				requestContext.getCurrentItem().set("odata:name", name);
				requestContext.getCurrentItem().set("odata:kind", "FunctionImport");
				requestContext.getCurrentItem().set("odata:url", name);
				requestContext.pushItem();
				
			} catch (QbException3 xc) {
				throw new QbException3("rsb:dataservices", xc.getMessage());
			}
		}
		it = opsEvents.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			String op = (String) opsEvents.get(name);
			try {
				// Event entries get .rse appended to their display name, while odata:url stays the
				// bare name.
				requestContext.getCurrentItem().set("odata:name", name + ".rse");
				requestContext.getCurrentItem().set("odata:kind", "Event");
				requestContext.getCurrentItem().set("odata:url", name);
				requestContext.pushItem();
				
			} catch (QbException3 xc) {
				throw new QbException3("rsb:dataservices", xc.getMessage());
			}
		}
	}

	private static void writeMetadata(RequestContext3 requestContext, String container, 
			TreeMap opsTables, TreeMap rsbOps) throws QbException3 {
		Iterator<String> it;
		OperationInfo opInfo;
		it = opsTables.keySet().iterator();
		while (it.hasNext()) {
			String name = it.next();
			String op = (String) opsTables.get(name);
			// Each table item carries the container, table name and methods, then one repeated
			// cname/cdescription/cdatatype/csize/iskey/isnullable set per column. A non-empty
			// alias is used as the column name.
			opInfo = describeTable(requestContext, op);
			requestContext.getCurrentItem().set("odata:container", container);
			requestContext.setOutput("odata:table", name);
			requestContext.setOutput("odata:methods", opInfo.methods);
			Enumeration en = StringUtils2.keys(opInfo.columns);
			while(en.hasMoreElements()) {
				InfoColumn ff = (InfoColumn) opInfo.columns.get(en.nextElement());
				requestContext.setOutput("odata:cname#", StringUtils2.isEmpty(ff.alias)? ff.name : ff.alias);
				requestContext.setOutput("odata:cdescription#", ff.description);
				requestContext.setOutput("odata:cdatatype#", ff.dataType);
				requestContext.setOutput("odata:csize#", ff.size);
				requestContext.setOutput("odata:iskey#", ff.key);
				requestContext.setOutput("odata:isnullable#", ff.nullable);
			}
			requestContext.pushItem();
		}
		
		it = rsbOps.keySet().iterator();
		 while (it.hasNext()) {
		      String name = it.next();
		      String op = (String)rsbOps.get(name);
		      
		      ParamMap dr = requestContext.newRow();
		      dr.set("name", op);
		      opInfo = new OperationInfo();
		      // Actions are described through call rather than callWith. Each parameter adds one
		      // repeated pname/pdescription/prequired/pmode/pdefault set before the item is tagged
		      // as an action.
		      requestContext.call("rsbGetInfo", dr, opInfo);
		      
		      requestContext.getCurrentItem().set("odata:container", container);
		      requestContext.setOutput("odata:action", name);
		      requestContext.setOutput("odata:description",  opInfo.description);
		      
		      for (int i = 0; i < opInfo.parameters.size(); i++) {
		    	  ParameterInfo pi = (ParameterInfo) opInfo.parameters.elementAt(i);
		    	  requestContext.setOutput("odata:pname#",  pi.name);
		    	  requestContext.setOutput("odata:pdescription#",  pi.description);
		    	  requestContext.setOutput("odata:prequired#",  pi.required);
		    	  requestContext.setOutput("odata:pmode#",  pi.mode);
		    	  requestContext.setOutput("odata:pdefault#",  pi.defaultValue);
		      }
		      
		      requestContext.setOutput("odata:type", "action");
		      requestContext.pushItem();
		    }
	}

	private static OperationInfo describeTable(RequestContext3 requestContext, String op) throws QbException3 {
		OperationInfo opInfo;
		ParamMap dr = requestContext.newRow();
		dr.set("name", op);
		opInfo = new OperationInfo();
		// Callers read opInfo after this call for its columns, type, connection, table name and
		// methods.
		requestContext.callWith("rsbGetInfo", dr, opInfo, requestContext.newRow());
		// A type containing singleton, in any case, marks a Singleton and sets the FormatAsEntry
		// option on the engine request; every other type is an EntitySet table.
		if (opInfo.type != null && opInfo.type.toLowerCase().contains("singleton")) {
		      requestContext.setOutput("odata:type", "singleton");
		      requestContext.setOutput("odata:kind", "Singleton");
		      RequestContext item = ((ReportExecutor) requestContext).getEngine();
		      PathJoiner.setOption("FormatAsEntry", item.request);
		} else {
			requestContext.setOutput("odata:type", "table");
			requestContext.setOutput("odata:kind", "EntitySet");
		}
		
		return opInfo;
	}

	private static  void invokeOperation(
			RequestContext item,
			DataItem dsc, 
			String operation,
			SchemaOperation schemaOperation
			) throws QbException3 {
		DataItem dc = item.getContext("_postdata");
		DataItem ic = item.getContext("_input");
		DataItem odataContext = new DataItem(false);
		if (ic != null) {
		      // The operation's inputs start as a copy of _input without ds:* keys; a copy of
		      // _postdata is then merged in.
		      odataContext.copyFrom(ic, true);
		      odataContext.remove("ds:*");
		}
		
		if (dc != null) {
			DataItem temp = new DataItem(false);
		      temp.copyFrom(dc, true);
		      odataContext.merge(temp);
		}
		
		if (!StringUtils2.isEmpty(dsc.getValue("odata:wsdl", true))) {
			odataContext.set("@wsdl", "true");
		}
		
		// Prefer a handler registered for the operation over running it by name
	    if (item.getObject("op:" + operation) != null) {
	        // A non-null schemaOperation is passed wrapped in a RequestHandlerWrapper; otherwise
	        // no handler is given.
	        item.runHandler((Searchable)item.getObject("op:" + operation), odataContext, (schemaOperation != null) ? new RequestHandlerWrapper(schemaOperation) : null, (DataItem)null, dsc);
	    } else {
	        item.runOperation(operation, odataContext, (schemaOperation != null) ? new RequestHandlerWrapper(schemaOperation) : null, (DataItem)null, dsc);
	    }
	}
	
	private static void writeValueResponse(
			RequestContext item,
			DataItem dsc, 
			String operation,
			String odataPath,
			OperationInfo opInfo,
			boolean isJSON
			) throws QbException3 {
		
		ProjectionTarget pt = null;
		boolean isValue = false;
		 // Trailing slashes are trimmed, so Customers('John')/Name/ splits like
		 // Customers('John')/Name.
		 while (!StringUtils2.isEmpty(odataPath) && odataPath.endsWith("/")) {
			 odataPath = odataPath.substring(0, odataPath.length() - 1);
		  }
		
		String[] pathInfo = StringUtils2.splitOn(odataPath, true, '/');
		if (pathInfo != null && pathInfo.length > 1) {
			// A $count second segment switches the template to null, sets odata:count and writes
			// the count column raw.
			if (StringUtils2.equalsIgnoreCase(pathInfo[1], "$count")) {
		        item.getState().template = "null";
		        dsc.set("odata:count", "true");
		        pt = new ProjectionTarget();
		        pt.column = "count";
		        isValue = true;
		      }
			else {
		        // Any other second segment names a property and becomes both the odata:select
		        // value and the projection column. A following $value asks for the raw text, so
		        // Customers('John')/Name/$value writes just the Name value.
		        item.getState().template = "null";
		        dsc.set("odata:select", pathInfo[1]);
		        pt = new ProjectionTarget();
		        pt.column = pathInfo[1];
		        if (pathInfo.length > 2 && StringUtils2.equalsIgnoreCase(pathInfo[2], "$value")) {
		        	isValue = true;
		        }
		      }
		    }
		
		invokeOperation(item, dsc, operation, pt);
		
		if (pt != null)
	      try {
	        // With no output stream or an empty value nothing is written. A 404 status is set only
	        // when the value is null, so an empty string returns quietly.
	        if (item.outputStream == null || PathJoiner.isEmpty(pt.value)) {
	          if (pt.value == null)
	            RequestContext2.get().getResponse().setStatus(404);
	          return;
	        } 
	        if (isValue) {
	          // Raw value without any wrapping
	          byte[] output = StringUtils2.toBytes(pt.value);
	          item.outputStream.write(output);
	          item.outputStream.flush();
	        } else {
	        	
	          String dataType = "string";
	          String colName = pt.column;
	          String colValue = pt.value;
	          // The column's declared type is looked up by normalized name and mapped to an EDM
	          // type, defaulting to Edm.String. An int column holding 42 yields value 42 typed
	          // Edm.Int32 in JSON, or m:type=Edm.Int32 in XML.
	          if(opInfo.columns.containsKey(StringUtils2.normalize(colName))) {
	        	  dataType = ((InfoColumn) opInfo.columns.get(StringUtils2.normalize(colName))).dataType;
	          }
	          dataType = toEdmType(dataType);
	          StringBuilder output = new StringBuilder();
	          
	          if (isJSON) {
	            output.append("{\"odata.metadata\":\"http://services.odata.org/V3/OData/OData.svc/$metadata#")
	              .append(jsonEscape(dataType)).append("\",")
	              .append("\"value\":\"").append(jsonEscape(colValue)).append("\"}");
	          }
	          else {
	        	  // The escaped column name serves as both the opening and the closing element
	        	  // name.
	        	  String xmlName = xmlEscape(colName);
	        	  output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
	              output.append("<d:").append(xmlName).append(" xmlns:d=\"http://schemas.microsoft.com/ado/2007/08/dataservices\" xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\"");
	              output.append(" m:type=\"").append(xmlEscape(dataType)).append("\">")
	              .append(xmlEscape(colValue)).append("</d:").append(xmlName).append(">");
	          }
	          item.outputStream.write(StringUtils2.toBytes(output.toString()));
	          item.outputStream.flush();
	        } 
	        } catch (Exception e) {
	        	
	        	// Any write failure is reported under rsb:dataservices with the described cause.
	        	throw new QbException3("rsb:dataservices", "Failed to write to the response because of the following error: " + EncodingException.describe(e));
		      
	      }
	}
	
	
	private static String resolveTablePath(RequestContext3 requestContext, String entityName) throws QbException3 {
		if (StringUtils2.isEmpty(entityName)) {
			return "";
		}
		// Brackets around the entity name are ignored when matching the configured names
		String bareName = entityName.replace("[", "");
		bareName = bareName.replace("]", "");
		String operation = null;
		int operationsCount = requestContext.count("ds:operation");
	    if (operationsCount > 0) {
	      boolean found = false;
	      
	      for (int i = 0; i < operationsCount && !found; i++) {
	    	  
	        String name = requestContext.getInputAt("ds:name", i);
	        if (!StringUtils2.isEmpty(name) && bareName.equalsIgnoreCase(name)) {
	        	operation =requestContext.getInputAt("ds:operation", i);
	        	found = true;
	        }
	      } 
	      if (!found) {
	    	  throw new QbException3("DataServices", "Resource not found for the segment '" + entityName + "'");
	      }
	      
	    } else {
	    	 // Without configured operations, the entity maps to an .rsd file named by
	    	 // StringUtils2.toFileName, and no existence check happens here.
	    	 operation = StringUtils2.toFileName(entityName) + ".rsd";
	     }
	    
	    return operation;
	}
	
	private static String xmlEscape(String s) {
		// Null becomes an empty string; &, <, >, double and single quotes become entity
		// references, and everything else is copied.
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String jsonEscape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	private static String toEdmType(String datatype) {
		// Matching ignores case: Date and DATETIME give Edm.DateTime, Integer gives Edm.Int32.
		// Null, string and any unlisted type give Edm.String.
		if (datatype != null && !datatype.toLowerCase().equals("string"))  {
				if (datatype.toLowerCase().equals("datetime") || datatype.toLowerCase().equals("date")){
					return "Edm.DateTime";
				} else if (datatype.toLowerCase().equals("int") || datatype.toLowerCase().equals("integer")) {
					return "Edm.Int32";
				} else if (datatype.toLowerCase().equals("bool") || datatype.toLowerCase().equals("boolean")) {
					return "Edm.Boolean";
				} else if (datatype.toLowerCase().equals("double")) {
					return "Edm.Double";
				} else if (datatype.toLowerCase().equals("decimal")) {
					return "Edm.Decimal";
				} 
			}
		return "Edm.String";
	}
	
	
	private static DataItem prepareRequest(
			RequestContext item, 
			RequestContext3 requestContext
			) throws QbException3 {
		// The engine's own data context is returned, so values set here and in execute are visible
		// to the operation later run against it.
		DataItem dsc = item.getDataContext();
		
		// Each optional input is copied only when non-empty, so an empty input leaves any existing
		// odata: value in place.
		if (!StringUtils2.isEmpty(requestContext.getInput("ds:defaultversion"))) {
			dsc.set("odata:defaultversion", requestContext.getInput("ds:defaultversion"));
		}
		if (!StringUtils2.isEmpty(requestContext.getInput("ds:appname"))) {
			dsc.set("odata:appname", requestContext.getInput("ds:appname"));
		}
		if (!StringUtils2.isEmpty(requestContext.getInput("ds:serverbaseurl"))) {
			dsc.set("odata:link", requestContext.getInput("ds:serverbaseurl"));
		}
		
		return dsc;
	}
	
}
