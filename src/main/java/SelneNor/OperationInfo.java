/*
 * Holds the declared meta-information of one operation (its inputs, outputs, data attributes and
 * namespace prefixes) and uses it both to describe the operation and to check calls made to it.
 * The info is filled in one of three ways: from a flattened DataItem, from script text or a file
 * through the parser callback onBlock, or row by row through accept, which fills a separate set of
 * table-style fields. handleRequest renders the info in the format the request names, or writes it
 * as result rows. buildOperationRequest and buildOperationResult route incoming values through
 * applyInputs, which enforces single values, allowed values, required inputs, defaults and the
 * optional markup check. The loaders write the inputs, outputs, attributes, prefixes and
 * namespaces vectors, and the renderers and checkers read them; prefixes and namespaces are kept
 * index-aligned.
 */
package SelneNor;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Meta-information of an operation (inputs, outputs, data attributes and namespaces) read from
 * info blocks, and the views rendered from it (usage text, WSDL, gadget, Excel, XML and JSON).
 */
public class OperationInfo implements ParserListener, SchemaOperation {
	/**
	 * Modes that select which rows handleRequest writes. Summary mode writes every section. Mode 1
	 * writes data attributes and inputs, OUTPUT_MODE writes data attributes and outputs, and
	 * NAMESPACE_MODE writes data attributes and prefixes. ATTR_MODE has the same value as
	 * INPUT_MODE, so setting either one selects the same rows.
	 */
	public static int SUMMARY_MODE = 0;
	public static int INPUT_MODE = 1;
	public static int ATTR_MODE = 1;
	public static int NAMESPACE_MODE = 3;
	public static int OUTPUT_MODE = 2;

	/**
	 * When showHints is set, these lines are joined with single spaces and replace the row
	 * description in handleRequest, whatever title or description the info declares.
	 */
	private static String[] META_HINT_LINES = new String[] {
			"This service does not define any meta-information (see the keyword rsb:info in RSBScript guide).",
			"Please encourage the administrator of this service to describe the API of this service.",
			"Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools."
	};

	/**
	 * Wildcard pattern that each data, input and output name must match before handleRequest
	 * writes it. The default "*" lets every name through.
	 */
	String filter = "*";

	/**
	 * Declared inputs as FieldDefinition objects, in declaration order. applyInputs walks them in
	 * this order, so when several inputs fail, the error names the first failing input.
	 */
	Vector inputs = null;

	/**
	 * Declared outputs. The usage text, the handleRequest rows, toInfoXml and exportInfo show them
	 * only when no data attributes are declared; toJson and toRsbInfoXml always include them.
	 */
	Vector outputs = null;

	/**
	 * Declared data attributes from attr blocks. When this list is non-empty it takes the place of
	 * inputs and outputs in the usage text and in toInfoXml, and buildOperationRequest checks call
	 * values against it.
	 */
	public Vector attributes = null;

	/**
	 * Namespace prefixes, index-aligned with namespaces. onBlock appends to both lists together,
	 * and every reader pairs prefixes.elementAt(i) with namespaces.elementAt(i).
	 */
	Vector prefixes = null;

	Vector namespaces = null;

	/**
	 * Display title. getDisplayName prefers it only for the name RSBOperation, while handleRequest
	 * and the header code fall back to getDisplayName when the title is empty.
	 */
	public String title = "";

	String link = "";

	String name = "";

	String keywords = "";

	/**
	 * Set by buildOperationResult to the first declared prefix. It stays empty until that method
	 * runs, or when no prefix is declared.
	 */
	String defaultPrefix = "";

	public String description = "";

	String style = "";

	/**
	 * Taken from the treatas attribute of the info block and null when absent.
	 * buildOperationResult copies it to rss:treatas only if the header has no value yet.
	 */
	String treatAs = null;

	String url = null;

	String methods = "";

	String properties = "";

	/**
	 * Decides which sections handleRequest writes; compare it against the mode constants above.
	 */
	int mode = SUMMARY_MODE;

	/**
	 * Set from the strict attribute of the info block. resolveInputs copies it to exclusive, and
	 * getOutputFilter returns a name list only when it is true.
	 */
	boolean strict = false;

	/**
	 * Info-wide markup check as a tri-state: -1 means unset, 1 on, 0 off. resolveValidate turns -1
	 * into the value of validateAll.
	 */
	int validate = -1;

	/**
	 * Fallback used by resolveValidate for any validate flag left at -1, on the info or on a
	 * single field.
	 */
	boolean validateAll = false;

	/**
	 * Options from the compileoptions attribute, keyed by lower-cased name. The map stays null
	 * until such an attribute is parsed.
	 */
	private HashMap<String, String> compileOptions;

	public String connection = "";

	/**
	 * When true, handleRequest replaces the row description with the hint lines.
	 */
	public boolean showHints = false;

	/**
	 * Parser of the most recent load. onBlock reads its current element, so the parser must be
	 * stored here before parsing starts.
	 */
	private ScriptParser parser = null;

	/**
	 * Creates an empty info whose five vectors are ready for onBlock or loadSection to append to.
	 */
	public OperationInfo(String name) {
		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();
		this.prefixes = new Vector();
		this.namespaces = new Vector();

		this.name = name;
	}

	/** The table the operation models (the title of its info). */
	public String tableName = "";
	/** What the operation is treated as (its treatas: list, singleton...); null when not given. */
	public String type = null;
	/** The operation's columns (InfoColumn) by name, from its data attributes. */
	public java.util.Hashtable columns = new java.util.Hashtable();
	/** The operation's parameters (ParameterInfo): its inputs, then its outputs. */
	public Vector parameters = new Vector();

	/** An info to be filled from the rows of rsbGetInfo (see {@link #accept}). */
	public OperationInfo() {
		// Chains to the named constructor with an empty name so the vectors exist. The rows given
		// to accept fill only tableName, type, columns and parameters.
		this("");
	}

	/**
	 * Takes a row of rsbGetInfo: the summary (name, title, description, methods, treatas,
	 * connection), a data attribute (a column), an input or an output (a parameter).
	 */
	@Override
	public void accept(ParamMap row) throws QbException3 {
		// A missing info:type becomes "" and matches no branch, so the row is ignored. Rows of any
		// type other than summary, data, input and output are ignored as well.
		String kind = StringUtils2.emptyIfNull(row.getValue("info:type"));
		String rowName = StringUtils2.emptyIfNull(row.getValue("info:name"));
		if (kind.equals("summary")) {
			String t = StringUtils2.emptyIfNull(row.getValue("info:title"));
			this.title = t;
			// tableName falls back to the row name when the title is empty. For example, title ""
			// with name "Orders" gives tableName "Orders".
			this.tableName = t.length() > 0 ? t : rowName;
			this.description = StringUtils2.emptyIfNull(row.getValue("info:description"));
			this.methods = StringUtils2.emptyIfNull(row.getValue("info:methods"));
			// treatas is kept as it is, so type stays null when the row has no value.
			this.type = row.getValue("info:treatas");
			this.connection = StringUtils2.emptyIfNull(row.getValue("info:connection"));
		} else if (kind.equals("data")) {
			InfoColumn column = new InfoColumn();
			column.name = rowName;
			column.alias = StringUtils2.emptyIfNull(row.getValue("info:alias"));
			column.description = StringUtils2.emptyIfNull(row.getValue("info:description"));
			column.dataType = StringUtils2.emptyIfNull(row.getValue("info:datatype"));
			column.size = StringUtils2.emptyIfNull(row.getValue("info:columnsize"));
			// Only a case-insensitive "true" marks a key. Any other value, including a missing
			// one, yields "false".
			column.key = "true".equalsIgnoreCase(row.getValue("info:iskey")) ? "true" : "false";
			// Nullable has the opposite default: only an explicit "false" clears it, so a missing
			// value gives "true".
			column.nullable = "false".equalsIgnoreCase(row.getValue("info:isnullable")) ? "false" : "true";
			// Columns are keyed by name, so a second data row with the same name replaces the
			// first.
			this.columns.put(rowName, column);
		} else if (kind.equals("input") || kind.equals("output")) {
			ParameterInfo parameter = new ParameterInfo();
			parameter.name = rowName;
			parameter.description = StringUtils2.emptyIfNull(row.getValue("info:description"));
			parameter.required = "true".equalsIgnoreCase(row.getValue("info:required")) ? "true" : "false";
			// The row type alone decides the mode; any row that is not an input is an output here.
			parameter.mode = kind.equals("input") ? "in" : "out";
			parameter.defaultValue = StringUtils2.emptyIfNull(row.getValue("info:default"));
			// Inputs and outputs share one vector in row order, and mode tells them apart.
			this.parameters.addElement(parameter);
		}
	}

	/**
	 * Rebuilds an info from the flattened form of parallel value lists: first the operation name
	 * and its attributes, then one list per field property for each section.
	 */
	public OperationInfo(DataItem item) throws QbException3 {
		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();
		this.prefixes = new Vector();
		this.namespaces = new Vector();

		this.name = item.getValue("info:operation", false);
		this.title = item.getValue("info:operation@title", false);
		this.description = item.getValue("info:operation@description", false);
		this.methods = item.getValue("info:operation@methods", false);
		// Only the name is mandatory. Title, description and methods are read first and defaulted
		// to "" afterwards, so a missing name still fails with the info error.
		if (this.name == null) {
			throw new QbException3("info", "Info was not found in the item specified.");
		}
		if (this.title == null)
			this.title = "";
		if (this.description == null)
			this.description = "";
		if (this.methods == null)
			this.methods = "";

		// Sections load in a fixed order, and each one appends to its own vector.
		loadSection(item, "input");
		loadSection(item, "output");
		loadSection(item, "attr");
	}

	/**
	 * Sets the fallback for every validate flag that is still -1, on the info and on each field.
	 */
	public void setValidateAll(boolean validate) {
		this.validateAll = validate;
	}

	/**
	 * Resolves a tri-state flag: 1 means on, 0 off, and -1 defers to validateAll. For example, -1
	 * with setValidateAll(true) gives true, while 0 gives false whatever validateAll is.
	 */
	private boolean resolveValidate(int validate) {
		return validate == -1 ? this.validateAll : (validate == 1);
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Uses the title only when it is non-empty and the name is exactly RSBOperation. Any other
	 * name is shown as it is, even when a title exists.
	 */
	private String getDisplayName() {
		if ((!PathJoiner.isEmpty(this.title)) && (this.name.equals("RSBOperation")))
			return this.title;
		return this.name;
	}

	private void loadSection(DataItem item, String section) throws QbException3 {
		Vector column = null;
		String colStr = "info:input";
		Object vName = this.inputs;

		if (section.equals("input")) {
			colStr = "info:input";
			vName = this.inputs;
		} else if (section.equals("output")) {
			colStr = "info:output";
			vName = this.outputs;
		} else if (section.equals("attr")) {
			colStr = "info:attr";
			vName = this.attributes;
		} else {
			// Any section other than input, output or attr is reported as an internal error.
			throw new QbException3("internal_error", "Invalid Attr type specified in Info.");
		}
		Vector attrs = item.getValues(colStr, false);

		Vector descs = item.getValues(colStr + "@description", false);
		Vector defaults = item.getValues(colStr + "@default", false);
		Vector nulldefaults = item.getValues(colStr + "@nulldefault", false);

		Vector values = item.getValues(colStr + "@value", false);
		Vector sources = item.getValues(colStr + "@source", false);
		Vector styles = item.getValues(colStr + "@style", false);

		Vector groups = item.getValues(colStr + "@group", false);
		Vector dss = item.getValues(colStr + "@datatype", false);

		Vector others = item.getValues(colStr + "@other", false);
		Vector aliases = item.getValues(colStr + "@alias", false);

		Vector requireds = item.getValues(colStr + "@required", false);
		for (int i = 0; i < attrs.size(); i++) {
			FieldDefinition fd = new FieldDefinition();
			fd.name = ((String) attrs.elementAt(i));
			if ((descs != null) && (descs.size() > i))
				fd.description = ((String) descs.elementAt(i));
			if ((defaults != null) && (defaults.size() > i))
				fd.defaultValue = ((String) defaults.elementAt(i));
			// Runs after the default is read so that nulldefault "true" can clear it back to null.
			// This keeps a null default apart from an empty one after the info is flattened, since
			// both are stored as "".
			if ((nulldefaults != null) && (nulldefaults.size() > i))
				fd.defaultValue = (((String) nulldefaults.elementAt(i)).equals("true") ? null : fd.defaultValue);
			if ((sources != null) && (sources.size() > i))
				fd.source = ((String) sources.elementAt(i));
			if ((styles != null) && (styles.size() > i))
				fd.style = ((String) styles.elementAt(i));
			if ((groups != null) && (groups.size() > i))
				fd.group = ((String) groups.elementAt(i));
			if ((dss != null) && (dss.size() > i))
				fd.dataType = ((String) dss.elementAt(i));
			if ((others != null) && (others.size() > i))
				fd.other = ((String) others.elementAt(i));
			if ((aliases != null) && (aliases.size() > i))
				fd.alias = ((String) aliases.elementAt(i));
			if ((requireds != null) && (requireds.size() > i)) {
				// Only "true", in any case, makes the field required; every other value makes it
				// optional.
				fd.required = (((String) requireds.elementAt(i)).toLowerCase().equals("true"));
			}
			if ((values != null) && (values.size() > i)) {
				// Allowed values are a comma list that is split and trimmed. For example, "a, b
				// ,c" becomes [a, b, c].
				fd.values = PathJoiner.splitVector((String) values.elementAt(i), ",");

				int ii = 0;
				for ( ; ii < fd.values.size(); ii++) {
					String s = (String) fd.values.elementAt(ii);
					fd.values.setElementAt(s.trim(), ii);
				}

			}
			((Vector) vName).add(fd);
		}
	}

	/**
	 * Builds one two-cell worksheet row holding a name and its value, each XML-escaped.
	 */
	private StringBuffer buildExcelRow(String param, String val) {
		StringBuffer sb = new StringBuffer();
		sb.append("\n   <Row ss:AutoFitHeight='0'>");
		sb.append("\n    <Cell><Data ss:Type='String'>" + PathJoiner.escapeXml(param) + "</Data></Cell>");
		sb.append("\n    <Cell><Data ss:Type='String'>" + PathJoiner.escapeXml(val) + "</Data></Cell>");
		sb.append("\n   </Row>");
		return sb;
	}

	/**
	 * Builds the plain-text usage page. It starts with a header of name, description and methods,
	 * followed either by the data attributes or by the inputs split into required and optional
	 * groups and then the outputs.
	 */
	private String buildUsageText() {
		String usage = "";
		boolean hasOptions = false;
		boolean hasRequireds = false;

		String oText = "";
		String rText = "";

		usage = usage + "\n\n Usage Info \n";
		usage = usage + "-------------\n\n";
		usage = usage + " " + label("Name") + getDisplayName() + "\n";
		usage = usage + " " + label("Description") + this.description + "\n";
		usage = usage + " " + label("Methods") + this.methods + "\n";

		// Data attributes, when present, replace the input and output sections entirely.
		if (this.attributes.size() == 0) {
			for (int i = 0; i < this.inputs.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
				// Each input goes into one of two buffers, so all required inputs print before the
				// optional ones whatever the declaration order. For example, inputs [a optional, b
				// required] print b first.
				if (!fd.required) {
					hasOptions = true;
					oText = oText + formatAttr(fd);
				} else {
					hasRequireds = true;
					rText = rText + formatAttr(fd);
				}
			}

			// A group header appears only when at least one input falls into that group.
			if (hasRequireds) {
				usage = usage + "\n Required Input Attributes ";
				usage = usage + "\n---------------------------\n\n";
				usage = usage + rText;
			}
			if (hasOptions) {
				usage = usage + "\n Optional Input Attributes ";
				usage = usage + "\n---------------------------\n\n";
				usage = usage + oText;
			}
			for (int i = 0; i < this.outputs.size(); i++) {
				// The section header is written together with the first output only, so it is
				// absent when there are no outputs.
				if (i == 0) {
					usage = usage + "\n Output Attributes ";
					usage = usage + "\n-------------------\n\n";
				}
				FieldDefinition fd = (FieldDefinition) this.outputs.elementAt(i);
				usage = usage + formatAttr(fd);
			}
		} else {
			for (int i = 0; i < this.attributes.size(); i++) {
				if (i == 0) {
					usage = usage + "\n Data Attributes ";
					usage = usage + "\n-------------------\n\n";
				}
				FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
				usage = usage + formatAttr(fd);
			}
		}

		return usage;
	}

	/**
	 * Builds a spreadsheet workbook whose web query posts a list of parameters to the service and
	 * places the result at a named range. Parameters come first from the non-@ attributes of the
	 * request, one per value. Then come the inputs that are plain, either required or defaulted,
	 * and not yet listed.
	 */
	private String buildExcelXml(DataItem di, String format) {
		Vector vParams = new Vector();
		Vector vValues = new Vector();
		// The result range spans one column per declared output, or ten columns when no output is
		// declared.
		int maxColumns = this.outputs.size();
		if (maxColumns == 0)
			maxColumns = 10;

		String url = PathJoiner.getServiceUrl() + "?" + format;
		String urlParam = "";
		boolean noParams = true;

		Vector vStarNames = di.getAttributeNames("*");
		for (int i = 0; i < vStarNames.size(); i++) {
			String starName = (String) vStarNames.elementAt(i);
			// Names starting with @ are skipped; every other name contributes one parameter per
			// value.
			if (!starName.startsWith("@")) {
				Vector vStarValues = di.getValues(starName, true);
				for (int ii = 0; ii < vStarValues.size(); ii++) {
					vParams.add(starName);
					vValues.add((String) vStarValues.elementAt(ii));
					if (!noParams)
						urlParam = urlParam + "&amp;";
					// Each posted pair refers to a query parameter by name. The &amp; and &quot;
					// entities are used because the string is placed inside XML.
					urlParam = urlParam + starName + "=[&quot;" + starName + (ii + 1) + "&quot;,&quot;" + starName + "&quot;]";
					noParams = false;
				}
			}
		}

		for (int i = 0; i < this.inputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
			AttrDescriptor ad = PathJoiner.parseAttrName(fd.name);
			// Skips inputs whose names do not parse, array and pattern inputs, optional inputs
			// without a default, and names already taken from the request.
			if ((ad == null) || (ad.isArray) || (ad.isPattern) || ((!fd.required) && (fd.defaultValue == null)) || (vParams.contains(fd.name)))
				continue;
			vParams.add(fd.name);
			// A required input without a default gets an empty value cell.
			vValues.add(fd.defaultValue == null ? "" : fd.defaultValue);
			if (!noParams)
				urlParam = urlParam + "&amp;";
			urlParam = urlParam + fd.name + "=[&quot;" + fd.name + "&quot;,&quot;" + fd.name + "&quot;]";
			noParams = false;
		}

		// Row 1 holds the caption and parameters take rows 2 onward. With three parameters the
		// result range therefore sits at row 7, spanning columns 1 to maxColumns.
		int rowCount = vParams.size() + 4;

		StringBuffer sb = new StringBuffer();
		sb.append("\n<?xml version='1.0'?>");
		sb.append("\n<?mso-application progid='Excel.Sheet'?>");
		sb.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
		sb.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
		sb.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
		sb.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
		sb.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");
		sb.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
		sb.append("\n  <Author>Service Excel Generator</Author>");
		sb.append("\n  <LastAuthor>Service Excel Generator</LastAuthor>");
		sb.append("\n  <Created>" + PathJoiner.timestamp() + "</Created>");
		sb.append("\n  <Company>Example Vendor</Company>");
		sb.append("\n  <Version>12.00</Version>");
		sb.append("\n </DocumentProperties>");
		sb.append("\n <Styles>");
		sb.append("\n  <Style ss:ID='s82'>");
		sb.append("\n   <Borders>");
		sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
		sb.append("\n   </Borders>");
		sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
		sb.append("\n  </Style>");
		sb.append("\n  <Style ss:ID='s83'>");
		sb.append("\n   <Borders>");
		sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
		sb.append("\n   </Borders>");
		sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
		sb.append("\n  </Style>");
		sb.append("\n </Styles>");
		sb.append("\n");
		sb.append("\n <Worksheet ss:Name='" + getDisplayName() + "'>");
		sb.append("\n  <Names>");
		// The named range covers a single row. For example, three parameters and no outputs give
		// R7C1:R7C10 on the sheet named after the operation.
		sb.append("\n   <NamedRange ss:Name='RSSBus_Result_Range' ss:RefersTo='=" + getDisplayName() + "!R" + rowCount + "C1:R" + rowCount
				+ "C" + maxColumns + "'/>");
		sb.append("\n  </Names>");
		sb.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");

		// The caption row is written only before the first parameter, so a workbook with no
		// parameters has an empty table.
		for (int i = 0; i < vParams.size(); i++) {
			if (i == 0) {
				sb.append("\n   <Row ss:AutoFitHeight='0'>");
				sb.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
				sb.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");
				// The 25 empty styled cells carry the bottom border of the caption across the
				// sheet.
				for (int ii = 0; ii < 25; ii++) {
					sb.append("\n    <Cell ss:StyleID='s83'/>");
				}
				sb.append("\n   </Row>");
			}
			sb.append(buildExcelRow((String) vParams.elementAt(i), (String) vValues.elementAt(i)));
		}
		sb.append("\n  </Table>");

		sb.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
		sb.append("\n   <RefreshOnFileOpen/>");
		sb.append("\n   <Name>RSSBus_Result_Range</Name>");
		sb.append("\n   <AutoFormatFont/>");
		sb.append("\n   <AutoFormatPattern/>");
		sb.append("\n   <QuerySource>");
		sb.append("\n    <QueryType>Web</QueryType>");
		sb.append("\n    <EnableRedirections/>");
		sb.append("\n    <RefreshedInXl9/>");
		sb.append("\n    <URLString x:HRef='" + url + "'/>");
		sb.append("\n    <WebPostString>" + urlParam + "</WebPostString>");
		sb.append("\n    <HTMLTables>");
		sb.append("\n     <Number>1</Number>");
		sb.append("\n    </HTMLTables>");
		sb.append("\n    <VersionLastEdit>3</VersionLastEdit>");
		sb.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");

		// Parameter i reads its value from column 2 of row i+2, the row that buildExcelRow wrote
		// for it just below the caption.
		for (int i = 0; i < vParams.size(); i++) {
			String s = (String) vParams.elementAt(i);

			sb.append("\n    <Parameter>");
			sb.append("\n     <Name>" + s + (i + 1) + "</Name>");
			sb.append("\n     <SQLType>Character</SQLType>");
			sb.append("\n     <ParameterType>Formula</ParameterType>");
			sb.append("\n     <Formula>" + getDisplayName() + "!R" + (i + 2) + "C2</Formula>");
			sb.append("\n     <NonDefaultName/>");
			sb.append("\n     <RefreshOnChange/>");
			sb.append("\n    </Parameter>");
		}

		sb.append("\n   </QuerySource>");
		sb.append("\n  </QueryTable>");
		sb.append("\n </Worksheet>");
		sb.append("\n</Workbook>");

		return sb.toString();
	}

	private String buildPhonePage() throws QbException3 {
		StringBuffer sb = new StringBuffer();

		String title = this.title;
		// Falls back to the display name only when the title is null; an empty title is used as it
		// is.
		if (title == null)
			title = getDisplayName();

		sb.append(MobilePageWriter.header(title));
		sb.append("<div data-role=\"page\">\n  <div data-role=\"header\">\n");
		sb.append("    <h1>").append(title).append("</h1>\n");
		sb.append("  </div>\n");
		sb.append("  <p>").append(this.description).append("</p>\n");
		StringBuffer sbReq = new StringBuffer();
		StringBuffer sbOpt = new StringBuffer();

		for (int i = 0; i < this.inputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
			AttrDescriptor ad = PathJoiner.parseAttrName(fd.name);
			// Array inputs, pattern inputs and names that do not parse get no form field.
			if ((ad == null) || (ad.isArray) || (ad.isPattern)) {
				continue;
			}
			// Field ids use the index of the input, so they stay unique even when earlier inputs
			// were skipped.
			String s = MobilePageWriter.field(fd.name, "id" + i, fd.style, fd.defaultValue, fd.description, fd.values);
			if (fd.required)
				sbReq.append(s);
			else
				sbOpt.append(s);
		}
		sb.append("  <form action=\"")
				.append(PathJoiner.getServiceUrl() + "?@" + "phone")
				.append("\" method=\"post\">\n");
		// Each group heading is emitted only when that group has at least one field.
		if (sbReq.length() > 0) {
			sb.append("    <h3>Required Parameters</h3>\n");
			sb.append(sbReq);
		}
		if (sbOpt.length() > 0) {
			sb.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n      <h3>Optional Parameters</h3>\n");
			sb.append(sbOpt);
			sb.append("</div>\n");
		}

		sb.append("    <div data-role=\"fieldcontain\">\n      <button type=\"submit\" data-theme=\"a\">Submit</button>\n    </div>\n  </form>\n");

		sb.append(MobilePageWriter.footer());
		return sb.toString();
	}

	/**
	 * Parses the given script text and collects its info blocks; parse errors are ignored.
	 */
	public void loadFromString(String s) {
		// Empty text leaves the current info untouched. Otherwise inputs, outputs and attributes
		// are reset before parsing.
		if (PathJoiner.isEmpty(s)) return;

		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();
		try {
			// The parser is stored before parse runs because onBlock reads
			// this.parser.currentElement during parsing. Lenient mode and the empty catch mean
			// that a failed parse keeps whatever blocks were collected before the error.
			this.parser = new ScriptParser(this, this);
			this.parser.setLenient(true);
			this.parser.parse(s);
		} catch (Exception ex) {
		}
	}

	/**
	 * Parses the script file at the given path, or the value as script text when no such file exists.
	 */
	public void loadFromPath(String path) {
		// An empty path leaves the info unchanged.
		if (PathJoiner.isEmpty(path)) return;
		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();
		try {
			this.parser = new ScriptParser(this, this);
			this.parser.setLenient(true);
			try {
				File f = new File(path);
				// An existing file is parsed and the method returns. Otherwise, or if the
				// existence check throws, the same string is parsed as script text.
				if (f.exists()) {
					this.parser.parseFile(path);
					return;
				}
			} catch (Exception ex) {
			}
				this.parser.parse(path);
		} catch (Exception ex) {
		}
	}

	/**
	 * Each special format renders the whole info into request.output and returns. Any other
	 * format, or a null one, falls through to writing result rows through the context.
	 */
	public void handleRequest(RequestContext oContext) throws QbException3 {
		if ((oContext.request.format != null) && (oContext.request.format.equals("infocon"))) {
			String s = buildUsageText();
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("wsdl"))) {
			WsdlGenerator wsdl = new WsdlGenerator();
			String s = wsdl.generateWsdl(this, oContext.getInputItem());
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("googlegadgetinfo"))) {
			String s = buildGadgetXml();
			// Headers are added only when the context offers an _httpheaders item; without it the
			// body is still produced.
			if (oContext.findItem("_httpheaders") != null)
				oContext.findItem("_httpheaders").add("Content-Type", "application/xml");
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("iqy"))) {
			String format = "@html";
			// The ex_non_rss option switches the query suffix of the workbook from @html to
			// @html-x.
			if (PathJoiner.hasOption("ex_non_rss", oContext.request))
				format = "@html-x";
			String s = buildExcelXml(oContext.getInputItem(), format);
			if (oContext.findItem("_httpheaders") != null) {
				oContext.findItem("_httpheaders").add("Content-Type", "application/vnd.ms-excel");
				// The download file name is the display name with .xml appended.
				oContext.findItem("_httpheaders").add("Content-Disposition", "attachment; filename=" + getDisplayName() + ".xml");
			}
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("infoxml"))) {
			String s = toInfoXml();
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("info-j"))) {
			if (oContext.findItem("_httpheaders") != null)
				oContext.findItem("_httpheaders").add("Content-Type", "application/json;charset=utf-8");
			String s = toJson();
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}
		if ((oContext.request.format != null) && (oContext.request.format.equals("phoneinfo"))) {
			String s = buildPhonePage();
			oContext.request.output = StringUtils2.toBytes(s);
			return;
		}

		// The local title and description shadow the fields; they hold the values that are
		// actually written, fallbacks included.
		String link = "";
		String usage = "";
		String title;
		// An empty or null title falls back to the display name, and an empty description falls
		// back to a generated sentence.
		if ((this.title != null) && (!this.title.equals("")))
			title = this.title;
		else {
			title = getDisplayName();
		}
		String description;
		if ((this.description != null) && (!this.description.equals("")))
			description = this.description;
		else {
			description = "Usage information for the operation " + getDisplayName() + ".";
		}

		// Hints override even a declared description.
		if (this.showHints) {
			description = "";
			for (int i = 0; i < META_HINT_LINES.length; i++) {
				description = description + META_HINT_LINES[i] + " ";
			}
		}

		// Header fields are written in every mode; a null url or treatas is passed through as it
		// is.
		DataItem diHeader = oContext.getHeader();
		diHeader.add("rss:title", title);
		diHeader.add("rss:description", description);
		diHeader.add("info:methods", this.methods);
		diHeader.add("info:keywords", this.keywords);

		diHeader.add("info:url", this.url);
		diHeader.add("info:treatas", this.treatAs);
		diHeader.add("info:properties", this.properties);
		diHeader.add("info:connection", this.connection);

		// One output item is reused for every row. Each loop below clears it first, so no value
		// carries over from one row to the next.
		DataItem diPrefixes = oContext.getOutputItem();
		diPrefixes.addNamespace("info", "http://www.vendor.example/ns?RsbOps/v2/info");

		// The summary row appears only in summary mode and uses the title as both its name and its
		// title.
		if (this.mode == SUMMARY_MODE) {
			diPrefixes.add("info:type", "summary");
			diPrefixes.add("info:name", title);
			diPrefixes.add("info:title", title);
			diPrefixes.add("info:description", description);
			diPrefixes.add("info:methods", this.methods);
			diPrefixes.add("info:keywords", this.keywords);

			diPrefixes.add("info:url", this.url);
			diPrefixes.add("info:treatas", this.treatAs);
			diPrefixes.add("info:properties", this.properties);
			diPrefixes.add("info:connection", this.connection);

			oContext.writeItem(diPrefixes);
		}
		Vector vDataAttrs = new Vector();
		// Data attributes are written in every mode. Their names are remembered so that an input
		// with the same name is not written a second time.
		if (this.attributes.size() != 0) {
			for (int i = 0; i < this.attributes.size(); i++) {
				diPrefixes.clear("*");
				FieldDefinition fdAttr = (FieldDefinition) this.attributes.elementAt(i);

				// A row whose name does not match the filter is skipped after clearing, so nothing
				// is written for it.
				if (!WildcardMatcher.matches(fdAttr.name, this.filter)) continue;

				diPrefixes.add("info:type", "data");
				diPrefixes.add("info:name", fdAttr.name);
				vDataAttrs.add(fdAttr.name);

				diPrefixes.add("info:datatype", fdAttr.dataType);
				diPrefixes.add("info:description", fdAttr.description);
				diPrefixes.add("info:required", "" + (fdAttr.required ? "true" : "false"));

				diPrefixes.add("info:iskey", "" + fdAttr.key);
				diPrefixes.add("info:isreadonly", "" + fdAttr.readOnly);
				diPrefixes.add("info:normalized", "" + fdAttr.normalized);
				diPrefixes.add("info:isnullable", "" + fdAttr.nullable);

				diPrefixes.add("info:properties", fdAttr.properties);
				diPrefixes.add("info:columnsize", fdAttr.columnSize);
				diPrefixes.add("info:other", fdAttr.other);
				diPrefixes.add("info:alias", fdAttr.alias);
				diPrefixes.add("info:scale", fdAttr.scale);
				diPrefixes.add("info:references", fdAttr.references);

				if ((fdAttr.values != null) && (fdAttr.values.size() > 0)) {
					diPrefixes.addValues("info:value", fdAttr.values);
				}

				// A null default is written as an explicit null info:default instead of being left
				// out.
				if (fdAttr.defaultValue != null)
					diPrefixes.add("info:default", fdAttr.defaultValue);
				else {
					diPrefixes.add("info:default", (String) null);
				}
				// Extras collected from other:-prefixed block attributes are written back under
				// the other: prefix.
				Enumeration e = fdAttr.extras.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = (String) fdAttr.extras.get(key);
					diPrefixes.add("other:" + key, value);
				}

				oContext.writeItem(diPrefixes);
			}

		}

		// Inputs are written in summary mode and in mode 1.
		if ((this.mode == SUMMARY_MODE) || (this.mode == INPUT_MODE)) {
			for (int i = 0; i < this.inputs.size(); i++) {
				diPrefixes.clear("*");
				FieldDefinition fdInput = (FieldDefinition) this.inputs.elementAt(i);

				if (!WildcardMatcher.matches(fdInput.name, this.filter)) continue;
				if (vDataAttrs.contains(fdInput.name)) {
					continue;
				}
				diPrefixes.add("info:type", "input");
				diPrefixes.add("info:name", fdInput.name);
				diPrefixes.add("info:datatype", fdInput.dataType);
				diPrefixes.add("info:description", fdInput.description);
				diPrefixes.add("info:required", "" + (fdInput.required ? "true" : "false"));

				diPrefixes.add("info:group", "" + fdInput.group);

				diPrefixes.add("info:source", fdInput.source);
				diPrefixes.add("info:style", fdInput.style);
				diPrefixes.add("info:other", fdInput.other);

				diPrefixes.add("info:alias", fdInput.alias);
				if ((fdInput.values != null) && (fdInput.values.size() > 0)) {
					diPrefixes.addValues("info:value", fdInput.values);
				}
				if (fdInput.defaultValue != null)
					diPrefixes.add("info:default", fdInput.defaultValue);
				else {
					diPrefixes.add("info:default", (String) null);
				}
				Enumeration e = fdInput.extras.keys();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					String value = (String) fdInput.extras.get(key);
					diPrefixes.add("other:" + key, value);
				}

				oContext.writeItem(diPrefixes);
			}

		}

		// Namespaces and outputs belong to the input/output model, so they are written only when
		// no data attributes are declared.
		if (this.attributes.size() == 0) {
			FieldDefinition fdOutput;
			int iii;
			String prefix;
			if ((this.mode == SUMMARY_MODE) || (this.mode == NAMESPACE_MODE)) {
				for (int i = 0; i < this.prefixes.size(); i++) {
					diPrefixes.clear("*");
					prefix = (String) this.prefixes.elementAt(i);
					// Relies on prefixes and namespaces being index-aligned.
					String namespace = (String) this.namespaces.elementAt(i);
					diPrefixes.add("info:prefix", prefix);
					diPrefixes.add("info:namespace", namespace);
					diPrefixes.add("info:type", "namespace");

					oContext.writeItem(diPrefixes);
				}
			}
			if ((this.mode == SUMMARY_MODE) || (this.mode == OUTPUT_MODE))
				for (int i = 0; i < this.outputs.size(); i++) {
					// iii is reset for each output because it both scans the prefixes and shows
					// whether a match was found.
					iii = 0;

					diPrefixes.clear("*");
					fdOutput = (FieldDefinition) this.outputs.elementAt(i);

					if (!WildcardMatcher.matches(fdOutput.name, this.filter)) continue;
					prefix = "";
					String fieldname = fdOutput.name;
					int iPos;
					// A name with a prefix is split at its first colon, and a bare name takes the
					// first declared prefix. With prefixes [a, b], "id" becomes "a:id" and "b:id"
					// stays "b:id".
					if ((iPos = fieldname.indexOf(':')) != -1) {
						prefix = fieldname.substring(0, iPos);
						fieldname = fieldname.substring(iPos + 1);
					}
					else if (this.prefixes.size() > 0) {
						prefix = (String) this.prefixes.elementAt(0);
					}
					diPrefixes.add("info:type", "output");
					diPrefixes.add("info:name", (prefix.length() == 0 ? "" : prefix + ":") + fieldname);

					diPrefixes.add("info:datatype", fdOutput.dataType);
					diPrefixes.add("info:description", fdOutput.description);
					diPrefixes.add("info:columnsize", fdOutput.columnSize);

					diPrefixes.add("info:other", fdOutput.other);
					diPrefixes.add("info:alias", fdOutput.alias);

					// Looks the prefix up among the declared ones. If the scan ends without a
					// match, iii equals the list size and a fixed anonymous namespace is written
					// instead. A bare name with no declared prefix gets no info:ns at all.
					if (!PathJoiner.isEmpty(prefix)) {
						for ( ; iii < this.prefixes.size(); iii++) {
							if (prefix.equals((String) this.prefixes.elementAt(iii))) {
								diPrefixes.add("info:ns", (String) this.namespaces.elementAt(iii));
								break;
							}

						}

						if (iii == this.prefixes.size()) {
							diPrefixes.add("info:ns", "http://www.vendor.example/ns?RsbOps/v2/anonymous/");
						}
					}

					Enumeration e = fdOutput.extras.keys();
					while (e.hasMoreElements()) {
						String key = (String) e.nextElement();
						String value = (String) fdOutput.extras.get(key);
						diPrefixes.add("other:" + key, value);
					}

					oContext.writeItem(diPrefixes);
				}
		}
	}

	/**
	 * Builds a gadget module XML whose user preferences mirror the inputs, in order. Each input
	 * becomes an enum preference listing its allowed values when it has any, and a string
	 * preference otherwise. Size, author and icon are fixed values.
	 */
	private String buildGadgetXml()
	{
		String height = "600";
		String width = "800";
		String author = "Service Gadget Generator";
		String author_email = "info@vendor.example";
		String scrolling = "true";
		String icon = "http://www.vendor.example/favicon.ico";
		String title_url = "http://www.vendor.example";

		String s = "";

		String serverName = PathJoiner.getServiceUrl();
		String urlString = serverName + "?@" + "igoogle";

		s = s + "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		s = s + "\n	<Module>";

		s = s + "\n		<ModulePrefs title=\"" + this.title + "\"";
		s = s + "\n			 title_url=\"" + title_url + "\"";
		s = s + "\n			 height=\"" + height + "\"";
		s = s + "\n			 width=\"" + width + "\"";
		s = s + "\n			 author=\"" + author + "\"";
		s = s + "\n			 author_email=\"" + author_email + "\"";
		s = s + "\n			 scrolling=\"" + scrolling + "\">";
		s = s + "\n			<Icon>" + icon + "</Icon>";
		s = s + "\n		</ModulePrefs>";

		// Every input is listed here, with no skipping of arrays or patterns as in the form-based
		// views.
		for (int i = 0; i < this.inputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
			Object ad = null;

			String datatype = "string";
			String sRequired = "false";
			String sEnumValues = "";

			if (fd.required)
				sRequired = "true";

			// Any non-empty list of allowed values turns the preference into an enum.
			if ((fd.values != null) && (fd.values.size() > 0)) {
				for (int ii = 0; ii < fd.values.size(); ii++) {
					sEnumValues = sEnumValues + "\n			<EnumValue value=\"" + fd.values.elementAt(ii) + "\"/>";
				}

				datatype = "enum";
			}

			s = s + "\n		<UserPref name=\"" + fd.name + "\" display_name=\"" + fd.description + "\"";
			s = s + " datatype=\"" + datatype + "\"";
			s = s + " default_value=\"" + fd.defaultValue + "\"";
			s = s + " required=\"" + sRequired;
			// With enum values the element is closed by a separate end tag; otherwise it is
			// self-closed.
			if (sEnumValues.length() > 0) {
				s = s + "\">" + sEnumValues + "\n		</UserPref>";
			}
			else
				s = s + "\"/>";
		}

		s = s + "\n		<Content preferred_width=\"" + width + "\" preferred_height=\"" + height + "\" type=\"url\" href=\"" + urlString
				+ "\"/>";
		s = s + "\n	</Module>";

		return s;
	}

	/**
	 * Apart from onBlock, the parser callbacks take no action; only block attributes feed the
	 * info.
	 */
	@Override
	public void onText(String text) {
	}

	@Override
	public void onBlockEnd(String blockname) {
	}

	/**
	 * Collects the attributes of the info, input, attr, ns and output blocks.
	 */
	@Override
	public void onBlock(String element, String text, String blocktext, boolean selfclose) {
		// Reads the attributes of the element the parser is currently on, so this.parser must be
		// the parser driving this callback.
		ElementNode en = this.parser.currentElement;
		// Info-level keys are matched case-insensitively, several of them by prefix, so desc and
		// description both set the description. The first matching branch wins, so the order of
		// the checks decides which field an ambiguous key sets.
		if (text.equals("info")) {
			for (int i = 0; i < en.attributes.size(); i++) {
				Attribute attr = (Attribute) en.attributes.elementAt(i);
				String key = attr.getName().toLowerCase();
				String val = attr.getValue();

				if (key.startsWith("desc"))
					this.description = val;
				else if (key.startsWith("url"))
					this.url = val;
				else if (key.startsWith("title"))
					this.title = val;
				else if (key.startsWith("style"))
					this.style = val;
				else if (key.equals("link")) {
					this.link = val;
				} else if (key.equalsIgnoreCase("strict")) {
					this.strict = val.toLowerCase().equals("true");
				} else if (key.equalsIgnoreCase("treatas")) {
					this.treatAs = val;
				}
				else if (key.equalsIgnoreCase("keywords"))
					this.keywords = val;
				else if (key.startsWith("prop"))
					this.properties = val;
				else if (key.equalsIgnoreCase("validate")) {
					// Only "true" turns validation on. Any other value sets 0, which disables it
					// even when validateAll is set.
					this.validate = (val.toLowerCase().equals("true") ? 1 : 0);
				} else if (key.equalsIgnoreCase("compileoptions")) {
					this.compileOptions = parseCompileOptions(val);
				} else if (key.equalsIgnoreCase("connection"))
					this.connection = val;
			}
		}
		else if (text.equals("input")) {
			FieldDefinition addAttr = new FieldDefinition();
			for (int i = 0; i < en.attributes.size(); i++) {
				Attribute attr = (Attribute) en.attributes.elementAt(i);
				String key = attr.getName().toLowerCase();
				String val = attr.getValue();
				// Attributes in the other namespace go to extras under their local name. An
				// unprefixed other attribute is instead stored in the other field further down.
				if (attr.getPrefix().toLowerCase().equals("other"))
					addAttr.extras.put(key, val); else {
					if (key.startsWith("desc")) {
						addAttr.description = val;
					} else if (key.startsWith("nam")) {
						addAttr.name = val;
					} else if (key.startsWith("req")) {
						addAttr.required = val.toLowerCase().equals("true");
					} else if (key.startsWith("def")) {
						addAttr.defaultValue = val;
					} else if (key.startsWith("type")) {
						addAttr.dataType = val;
					} else if (key.startsWith("value")) {
						addAttr.values = PathJoiner.splitVector(val, ",");

						for (int ii = 0; ii < addAttr.values.size(); ii++) {
							String s = (String) addAttr.values.elementAt(ii);
							addAttr.values.setElementAt(s.trim(), ii);
						}

					} else if (key.startsWith("style")) {
						addAttr.style = val;
					} else if ((key.equals("source")) || (key.equals("src"))) {
						addAttr.source = val;
						// Keeps only the plain name of a scalar source. An array, pattern or
						// unparsable source becomes null, so applyInputs never looks it up.
						AttrDescriptor ad = PathJoiner.parseAttrName(addAttr.source);
						if ((ad != null) && (ad.isArray == false) && (ad.isPattern == false))
							addAttr.source = ad.name; else
							addAttr.source = null;
					}
					else if (key.equals("group")) {
						addAttr.group = val;
					} else if (key.startsWith("key")) {
						addAttr.key = val.toLowerCase().equals("true");
					} else if (key.startsWith("prop")) {
						addAttr.properties = val;
					} else if (key.startsWith("other")) {
						addAttr.other = val;
					} else if (key.startsWith("alias")) {
						addAttr.alias = val;
					} else if (key.startsWith("validate"))
						addAttr.validate = (val.toLowerCase().equals("true") ? 1 : 0);
				}
			}
			// Each input block adds one entry, even when it has no name.
			this.inputs.addElement(addAttr);
		}
		else if (text.equals("attr")) {
			// Data attributes accept a wider set of keys than inputs, among them key, readonly,
			// normalized, isnullable, size, scale and reference.
			FieldDefinition addAttr = new FieldDefinition();
			for (int i = 0; i < en.attributes.size(); i++) {
				Attribute attr = (Attribute) en.attributes.elementAt(i);
				String key = attr.getName().toLowerCase();
				String attrType = attr.getPrefix().toLowerCase();
				String val = attr.getValue();

				// As for inputs, other-namespace attributes go to extras and are written back
				// under other: by handleRequest.
				if (attrType.equals("other")) {
					addAttr.extras.put(key, val);
				}
				else if (key.startsWith("desc")) {
					addAttr.description = val;
				} else if (key.startsWith("nam")) {
					addAttr.name = val;
				}
				else if (key.startsWith("style")) {
					addAttr.style = val;
				} else if (key.startsWith("req")) {
					addAttr.required = val.toLowerCase().equals("true");
				} else if (key.startsWith("def")) {
					addAttr.defaultValue = val;
				} else if (key.startsWith("type")) {
					addAttr.dataType = val;
				} else if (key.startsWith("value")) {
					addAttr.values = PathJoiner.splitVector(val, ",");

					for (int ii = 0; ii < addAttr.values.size(); ii++) {
						String s = (String) addAttr.values.elementAt(ii);
						addAttr.values.setElementAt(s.trim(), ii);
					}
				} else if (key.startsWith("key")) {
					addAttr.key = val.toLowerCase().equals("true");
				} else if (key.startsWith("readonly")) {
					addAttr.readOnly = val.toLowerCase().equals("true");
				} else if (key.startsWith("normalized")) {
					addAttr.normalized = val.toLowerCase().equals("true");
				} else if (key.startsWith("isnullable")) {
					// Only "true" keeps nullable set; any other value clears it.
					addAttr.nullable = val.toLowerCase().equals("true");
				} else if (key.startsWith("prop")) {
					addAttr.properties = val;
				} else if (key.equalsIgnoreCase("columnsize")) {
					addAttr.columnSize = val;
				} else if ((key.equalsIgnoreCase("decimaldigits")) || (key.equalsIgnoreCase("numericscale")) || (key.equalsIgnoreCase("scale")))
					addAttr.scale = val;
				else if (key.startsWith("other")) {
					addAttr.other = val;
				} else if (key.startsWith("alias")) {
					addAttr.alias = val;
				} else if (key.startsWith("reference")) {
					addAttr.references = val;
				} else if (key.startsWith("validate"))
					addAttr.validate = (val.toLowerCase().equals("true") ? 1 : 0);
			}
			this.attributes.addElement(addAttr);
		}
		else if (text.equals("ns")) {
			// Collects a prefix and a namespace name; the pref and name key prefixes accept both
			// prefix and pref.
			XmlNamespaceDecl addNs = new XmlNamespaceDecl();
			for (int i = 0; i < en.attributes.size(); i++) {
				Attribute attr = (Attribute) en.attributes.elementAt(i);
				String key = attr.getName().toLowerCase();
				String val = attr.getValue();
				if (key.startsWith("pref"))
					addNs.prefix = val;
				else if (key.startsWith("name"))
					addNs.uri = val;
			}
			// Applies the collected pair through setPrefixAndUri before the prefix is read back. A
			// block without a prefix adds nothing, which keeps both lists aligned.
			addNs.setPrefixAndUri(addNs.prefix, addNs.uri);
			if (addNs.prefix != null) {
				this.prefixes.addElement(addNs.prefix);
				this.namespaces.addElement(addNs.uri);
			}
		} else if (text.equals("output")) {
			// Output blocks read fewer keys than input blocks; required, default and values are
			// not taken here.
			FieldDefinition addAttr = new FieldDefinition();
			for (int i = 0; i < en.attributes.size(); i++) {
				Attribute attr = (Attribute) en.attributes.elementAt(i);
				String key = attr.getName().toLowerCase();
				String attrType = attr.getPrefix().toLowerCase();
				String val = attr.getValue();

				if (attrType.equals("other"))
					addAttr.extras.put(key, val); else {
					if (key.startsWith("desc"))
						addAttr.description = val;
					else if (key.equals("name")) {
						// Output names must match the key name exactly, unlike the prefix match
						// used for inputs and data attributes.
						addAttr.name = val;
					} else if (key.startsWith("type")) {
						addAttr.dataType = val;
					} else if (key.equals("group")) {
						addAttr.group = val;
					} else if (key.equalsIgnoreCase("columnsize")) {
						addAttr.columnSize = val;
					} else if (key.startsWith("other")) {
						addAttr.other = val;
					} else if (key.startsWith("alias"))
						addAttr.alias = val;
				}
			}
			this.outputs.addElement(addAttr);
		}
	}

	@Override
	public void onTextBlock(String text) {
	}

	@Override
	public void onError(int number, String text) {
	}

	@Override
	public void onFolder(String folder, String[] retParams) {
	}

	@Override
	public void onScriptOpened(String path) {
	}

	@Override
	public void onScriptClosed(String path) {
	}

	@Override
	public void onOutputFile(String path) {
	}

	@Override
	public void onLoadFile(String path, String aliases) {
	}

	@Override
	public void onInclude(String path, String attrs, String name, boolean scripted) {
	}

	@Override
	public void onLoadDefinition(String path, String name) {
	}

	/**
	 * Formats one field for the usage text. For name count, description Rows, values [1, 2] and
	 * default 1, it yields a line " count : Rows", then a line ending "Allowed Values : 1, 2" and
	 * one ending "Default : 1". The continuation lines start with the label of an empty name, " :
	 * ", so they line up under the first line.
	 */
	private String formatAttr(FieldDefinition fd) {
		String usage = "";
		usage = usage + " " + label(fd.name) + fd.description + "\n";
		if ((fd.values != null) && (fd.values.size() > 0)) {
			usage = usage + " " + label("") + " Allowed Values : ";
			for (int i = 0; i < fd.values.size(); i++) {
				if (i != 0)
					usage = usage + ", ";
				usage = usage + (String) fd.values.elementAt(i);
			}
			usage = usage + "\n";
		}
		// A null default prints nothing, while an empty default prints an empty Default line.
		if (fd.defaultValue != null) {
			usage = usage + " " + label("") + " Default : " + fd.defaultValue + "\n";
		}
		return usage;
	}

	private String label(String label) {
		return label + " : ";
	}

	public String getDefaultPrefix() {
		return this.defaultPrefix;
	}

	public String getDescription() {
		return this.description;
	}

	public Vector getInputs() {
		return this.inputs;
	}

	public Vector getNamespaces() {
		return this.namespaces;
	}

	public Vector getOutputs() {
		return this.outputs;
	}

	public Vector getPrefixes() {
		return this.prefixes;
	}

	/**
	 * Joins the non-empty sources of all inputs, each preceded by a space. For example, sources a
	 * and b give " a b", and no sources give "".
	 */
	public String getSources() {
		String ret = "";
		for (int i = 0; i < this.inputs.size(); i++) {
			String source = ((FieldDefinition) getInputs().get(i)).source;
			if (!PathJoiner.isEmpty(source)) {
				ret = ret + " " + source;
			}
		}
		return ret;
	}

	/**
	 * Builds the inputs for a call to a data-attribute operation. It gathers values from the
	 * posted body and the call inputs, checks them against each data attribute, then runs
	 * applyInputs for the declared inputs and fills the response header. It returns the new inputs
	 * and changes the header and the _postdata item of the context as a side effect.
	 */
	public DataItem buildOperationRequest(DataItem inputs, RequestContext oContext)
			throws QbException3 {
		String od_postdata = null;
		DataItem diHeader = oContext.getHeader();

		DataItem diPostData = oContext.getItem("_postdata");
		// Lenient mode is set on the posted-data item before it is filled from the body.
		diPostData.setLenient(true);
		DataItem diODataPath = new DataItem("pathinfo_item");
		String path_string = diHeader.getValue("odata:path", false);
		// A path that parses into the path item marks the request to be formatted as a single
		// entry.
		if (PathJoiner.parsePath(path_string, diODataPath))
		{
			String SS = "FormatAsEntry";
			PathJoiner.setOption(SS, oContext.request);
		}
		boolean isJson = false;
		// Posted data is taken from the first of odata:postdata, atom:postdata and json:postdata
		// that is set, and only the last one is parsed as JSON.
		od_postdata = diHeader.getValue("odata:postdata", false);
		if (od_postdata == null)
			od_postdata = diHeader.getValue("atom:postdata", false);
		if (od_postdata == null)
		{
			od_postdata = diHeader.getValue("json:postdata", false);
			if (od_postdata != null)
				isJson = true;
		}
		if (od_postdata != null)
		{
			// Any posted body is parsed, normalized and marks the request to be formatted as a
			// single entry, just as a parsed path does.
			PathJoiner.parsePostData(oContext, diPostData, od_postdata, isJson);
			PathJoiner.normalize(diPostData);
			PathJoiner.setOption("FormatAsEntry", oContext.request);
		}
		DataItem newInputs = new DataItem("info_item");
		Vector key_list = new Vector();
		for (int i = 0; i < this.attributes.size(); i++)
		{
			FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
			// Spaces are stripped before parsing, so "Order Id" is checked as "OrderId". Any name
			// that fails to parse stops the call.
			AttrDescriptor ad = PathJoiner.parseAttrName(fd.name.replace(" ", ""));
			if (ad == null)
			{
				throw new QbException3("rsb:info_check", "Info could not be processed. An invalid attribute name '" + fd.name + "' was used.");
			}
			// Keys are collected even for array attributes; the path default further down is used
			// only when exactly one key exists.
			if (fd.key)
				key_list.add(ad.name);
			if ((!ad.isArray) && (!ad.isPattern))
			{
				// Posted data takes precedence. The raw name, then the plain name, then the full
				// name are tried, and only if all three are missing are the call inputs used.
				String val = diPostData.getValue(fd.name, false);

				if (val == null)
					val = diPostData.getValue(ad.name, false);
				if (val == null) {
					val = diPostData.getValue(ad.fullName, false);
				}
				// A value for this attribute found in the path is copied to the header as
				// odatapath:<name>.
				if (diODataPath.get(ad.name) != null)
				{
					diHeader.set("odatapath:" + ad.name, diODataPath.get(ad.name));
				}
				// More than one call value is rejected, even when the posted data supplied the
				// value.
				if (inputs.countValues(ad.name, true) > 1) {
					throw new QbException3("rsb:info_check", "The data table " + getDisplayName()
							+ " expects a single value for the attribute '" + fd.name + "'. More than one value was provided.");
				}

				if (val == null)
				{
					val = inputs.get(ad.name);
				}
				if (val == null)
				{
					val = inputs.get(ad.fullName);
				}

				if (val != null)
				{
					// The allowed-values list built here is complete only when no match breaks the
					// loop, which is exactly the case that throws. For example, values [a, b] and
					// value c report "a, b".
					if ((fd.values != null) && (fd.values.size() > 0)) {
						int ii = 0;
						String sAllowed = "";
						for (ii = 0; ii < fd.values.size(); ii++) {
							if (ii != 0)
								sAllowed = sAllowed + ", ";
							sAllowed = sAllowed + (String) fd.values.elementAt(ii);
							if (val.equals((String) fd.values.elementAt(ii))) {
								break;
							}
						}
						if (ii == fd.values.size()) {
							throw new QbException3("rsb:info_check", "The data table " + getDisplayName()
									+ " expects one of the following as a value for the attribute '" + fd.name + "'. The eligible values are: "
									+ sAllowed);
						}
					}
					// The markup check runs if either the info-level flag or the attribute-level
					// flag resolves to true, so neither one can switch off the other.
					if ((resolveValidate(this.validate)) || (resolveValidate(fd.validate)))
					{
						if (!isSafeValue(val))
						{
							throw ErrorFactory2.create("rsb:info_check", "Invalid input for attribute {0} to operation {1}.", new Object[] { fd.name, getDisplayName() });
						}
					}

				}

				// The plain name is set even when no value was found.
				newInputs.set(ad.name, val);
			}
			else if (ad.isArray)
			{
				// Array values are read only from the call inputs, never from posted data, and
				// each one is checked.
				Vector values = inputs.getValues(ad.fullName, true);
				if (values != null)
				{
					for (int ii = 0; ii < values.size(); ii++) {
						String val = (String) values.get(ii);

						if ((fd.values != null) && (fd.values.size() > 0)) {
							int jj = 0;
							String sAllowed = "";
							for (jj = 0; jj < fd.values.size(); jj++) {
								if (jj != 0)
									sAllowed = sAllowed + ", ";
								sAllowed = sAllowed + (String) fd.values.elementAt(jj);
								if (val.equals((String) fd.values.elementAt(jj))) {
									break;
								}
							}
							if (jj == fd.values.size()) {
								throw new QbException3("rsb:info_check", "The operation " + getDisplayName()
										+ " expects one of the following as a value for the attribute '" + fd.name
										+ "'. The eligible values are: " + sAllowed);
							}
						}
						if ((resolveValidate(this.validate)) || (resolveValidate(fd.validate)))
						{
							if (!isSafeValue(val))
							{
								throw ErrorFactory2.create("rsb:info_check", "Invalid input for attribute {0} to operation {1}.", new Object[] { fd.name, getDisplayName() });
							}
						}
					}

				}
				// Array values are stored under the full name, unlike scalar values, which use the
				// plain name.
				newInputs.addValues(ad.fullName, values);
			}
			else
			{
				// Pattern names are not allowed as data attributes, and the call stops here.
				throw new QbException3("rsb:info_check", "Info could not be processed. An invalid attribute name '" + fd.name + "' was used.");
			}

		}

		// When the single key is left empty, the default value of the path (a key given without a
		// name) is copied to the header under that key. With zero keys or several keys nothing is
		// copied.
		if ((key_list.size() == 1) && (newInputs.get((String) key_list.elementAt(0)) == null))
		{
			if (diODataPath.getValue("_defaultVALUE", false) != null)
			{
				diHeader.set("odatapath:" + key_list.elementAt(0), diODataPath.getValue("_defaultVALUE", false));
			}
		}

		// Declared inputs are applied with null post data, so their source lookup never runs on
		// this path.
		applyInputs(oContext, newInputs, inputs, null);
		String s = "rows@next";
		// A rows@next value from the call is passed on unless the applied inputs already set one.
		String rows_next = inputs.getValue(s, true);
		if ((rows_next != null) && (newInputs.getValue(s, false) == null))
			newInputs.set(s, rows_next);
		diHeader.set("_opname", getDisplayName());

		if (this.title.length() > 0)
			diHeader.add("rss:title", this.title);
		else
			diHeader.add("rss:title", getDisplayName());
		diHeader.add("rss:description", this.description);
		// A link already in the header is kept. Otherwise the link of the info, or the service URL
		// with ?@html, is used.
		if (diHeader.count("rss:link") == 0)
			if (this.link.length() > 0) {
				diHeader.add("rss:link", this.link);
			} else {
				String s1 = PathJoiner.getServiceUrl();
				s1 = s1 + "?@html";
				if (s1.length() > 0)
					diHeader.add("rss:link", s1);
			}
		return newInputs;
	}

	/**
	 * Checks each declared input against the call inputs and writes accepted values to newInputs.
	 * Scalars take at most one value, falling back first to the source in s_postdata and then to
	 * the default. Arrays and patterns take all matching values. Every value must be among the
	 * allowed values, if any are declared, and must pass the markup check when it is on.
	 */
	private void applyInputs(RequestContext oContext, DataItem newInputs, DataItem inputs, String s_postdata) throws QbException3
	{
		for (int i = 0; i < this.inputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);

			AttrDescriptor ad = PathJoiner.parseAttrName(fd.name.replace(" ", ""));
			if (ad == null)
			{
				throw ErrorFactory2.create("rsb:info_check", "The inputs could not be processed. An invalid attribute name '{0}' was used.", new Object[] { fd.name });
			}
			if ((!ad.isArray) && (!ad.isPattern))
			{
				boolean bSourceFetch = false;
				String val = null;
				if (val == null) {
					// The full name is counted, so a scalar value must be given under its full
					// name.
					int num_vals = inputs.countValues(ad.fullName, true);
					if (num_vals == 1)
					{
						// bSourceFetch records that a value has been found, whichever step found
						// it.
						bSourceFetch = true;
						val = inputs.get(ad.fullName);

						// For example, with allowed values [x, y], a value z stops the call with
						// "x, y" listed in the message.
						if ((fd.values != null) && (fd.values.size() > 0)) {
							int ii = 0;
							String sAllowed = "";
							for (ii = 0; ii < fd.values.size(); ii++) {
								if (ii != 0)
									sAllowed = sAllowed + ", ";
								sAllowed = sAllowed + (String) fd.values.elementAt(ii);
								if (val.equals((String) fd.values.elementAt(ii))) {
									break;
								}
							}
							if (ii == fd.values.size()) {
								throw ErrorFactory2.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", new Object[] { getDisplayName(), fd.name, sAllowed });
							}

						}

						if ((resolveValidate(this.validate)) || (resolveValidate(fd.validate)))
						{
							if (!isSafeValue(val))
							{
								throw ErrorFactory2.create("rsb:info_check", "Invalid input for attribute {0} to operation {1}.", new Object[] { fd.name, getDisplayName() });
							}
						}

					}
					else if (num_vals > 1)
					{
						throw ErrorFactory2.create("rsb:info_check", "The operation {0} expects a single value for the attribute {1}. More than one value was provided.", new Object[] { getDisplayName(), fd.name });
					}
				}

				// Tried only when no call value exists and a source is declared. The post data is
				// read as properties, and the source name is the key.
				if ((!bSourceFetch) && (!PathJoiner.isEmpty(fd.source)))
				{
					String source_val = null;
					if ((source_val == null) && (s_postdata != null)) {
						ProfileStore ps = new ProfileStore(s_postdata);
						source_val = ps.getProperty(fd.source);
					}

					if (source_val != null)
					{
						val = source_val;
						bSourceFetch = true;
					}

				}

				// The default applies only when neither the call nor the source supplied a value;
				// a null default leaves the input unset.
				if ((!bSourceFetch) && (fd.defaultValue != null))
				{
					val = fd.defaultValue;
					bSourceFetch = true;
				}

				// A required input is satisfied by a call value, a source value or a default. For
				// example, a required input with default 10 and no call value passes with 10.
				if ((fd.required) && (!bSourceFetch)) {
					throw ErrorFactory2.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] { fd.name, getDisplayName() });
				}

				// Inputs with no value are left out of newInputs instead of being set to null.
				if (bSourceFetch)
				{
					newInputs.set(ad.fullName, val);
				}
			}
			else if (ad.isArray)
			{
				Vector values = inputs.getValues(ad.fullName, true);
				// A required array needs at least one value; a null or empty list fails.
				if ((fd.required) && ((values == null) || (values.size() == 0)))
				{
					throw ErrorFactory2.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] { fd.name, getDisplayName() });
				}
				if (values != null) {
					for (int ii = 0; ii < values.size(); ii++) {
						String val = (String) values.get(ii);
						if ((fd.values != null) && (fd.values.size() > 0)) {
							int jj = 0;
							String sAllowed = "";
							for (jj = 0; jj < fd.values.size(); jj++) {
								if (jj != 0)
									sAllowed = sAllowed + ", ";
								sAllowed = sAllowed + (String) fd.values.elementAt(jj);
								if (val.equals((String) fd.values.elementAt(jj))) {
									break;
								}
							}
							if (jj == fd.values.size()) {
								throw ErrorFactory2.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[] { getDisplayName(), fd.name, sAllowed });
							}

						}

						if ((resolveValidate(this.validate)) || (resolveValidate(fd.validate)))
						{
							if (!isSafeValue(val))
							{
								throw ErrorFactory2.create("rsb:info_check", "Invalid input for attribute {0} to operation {1}.", new Object[] { fd.name, getDisplayName() });
							}
						}

					}

				}

				// Array values go into newInputs under the full name, all of them or none.
				newInputs.addValues(ad.fullName, values);
			}
			else
			{
				// A pattern input collects every call field whose name matches it, and a required
				// pattern needs at least one match.
				Vector vec = inputs.getFieldNames(fd.name, true);
				if ((fd.required) && (vec.size() == 0)) {
					throw ErrorFactory2.create("rsb:info_check", "At least one attribute matching {0} is required to call the operation {1}.", new Object[] { fd.name, getDisplayName() });
				}

				for (int n = 0; n < vec.size(); n++) {
					String name = (String) vec.elementAt(n);
					Vector values = inputs.getValues(name, true);
					if (values != null) {
						for (int ii = 0; ii < values.size(); ii++) {
							String val = (String) values.get(ii);
							if ((fd.values != null) && (fd.values.size() > 0)) {
								int jj = 0;
								String sAllowed = "";
								for (jj = 0; jj < fd.values.size(); jj++) {
									// Here the allowed values are listed one per line instead of
									// comma-separated.
									sAllowed = sAllowed + (String) fd.values.elementAt(jj) + "\n";
									if (val.equals((String) fd.values.elementAt(jj))) {
										break;
									}
								}
								if (jj == fd.values.size()) {
									throw ErrorFactory2.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[] { getDisplayName(), fd.name, sAllowed });
								}

							}

							if ((resolveValidate(this.validate)) || (resolveValidate(fd.validate)))
							{
								if (!isSafeValue(val))
								{
									throw ErrorFactory2.create("rsb:info_check", "Invalid input for attribute {0} to operation {1}.", new Object[] { name, getDisplayName() });
								}
							}
						}
					}

					if (newInputs.getCount(name) == 0) newInputs.addValues(name, values); // inputs declared by name are taken once
				}
			}
		}
	}

	/**
	 * Prepares a call to an input/output operation. It applies the declared inputs, using the raw
	 * post data of the request for sources, fills the header, and registers the declared
	 * namespaces on the output item, then returns the checked inputs.
	 */
	public DataItem buildOperationResult(DataItem inputs, RequestContext oContext) throws QbException3
	{
		DataItem diPrefix = null;
		diPrefix = oContext.getOutputItem();

		DataItem diHeader = oContext.getHeader();

		String s_postdata = oContext.request.postData;
		DataItem newInputs = new DataItem("info_item");

		// Inputs are applied first, so a failed check throws before any header or namespace is
		// written.
		applyInputs(oContext, newInputs, inputs, s_postdata);
		diHeader.set("_opname", getDisplayName());

		if (this.title.length() > 0)
			diHeader.add("rss:title", this.title);
		else
			diHeader.add("rss:title", getDisplayName());

		diHeader.add("rss:description", this.description);

		if (diHeader.count("rss:link") == 0)
			if (this.link.length() > 0) {
				diHeader.add("rss:link", this.link);
			}
			else
			{
				String s = PathJoiner.getServiceUrl();
				s = s + "?@html";
				if (s.length() > 0)
					diHeader.add("rss:link", s);
			}
		XmlNamespaceDecl ns;
		String prefix;
		// treatas is added only when the header has none and the info declares one.
		if ((diHeader.count("rss:treatas") == 0) && (this.treatAs != null))
			diHeader.add("rss:treatas", this.treatAs);
		ns = new XmlNamespaceDecl();
		// Registers the declared namespaces from last to first; the first one becomes the default prefix.
		for (int i = this.prefixes.size() - 1; (i >= 0) && (i < this.prefixes.size()); i--) {
			prefix = (String) this.prefixes.elementAt(i);
			// Each prefix is paired with the namespace at the same index.
			diPrefix.addNamespace(prefix, (String) this.namespaces.elementAt(i));
			if (i == 0) {
				diPrefix.setDefaultPrefix(prefix);
				this.defaultPrefix = prefix;
			}
		}

		return newInputs;
	}

	/**
	 * Writes the info into a DataItem as parallel value lists, one list per property, where
	 * element i describes field i. Data attributes are exported alone when present; otherwise
	 * prefixes, inputs and outputs are exported. Allowed values are joined back with commas.
	 */
	public void exportInfo(DataItem di_info) {
		di_info.set("info:operation", this.name);
		di_info.set("info:operation@title", this.title);
		di_info.set("info:operation@description", this.description);
		di_info.set("info:operation@methods", this.methods);

		// The two models are exclusive in the export: inputs, outputs and prefixes are not written
		// when data attributes exist.
		if (this.attributes.size() != 0)
		{
			Vector ar_names = new Vector();
			Vector ar_descs = new Vector();
			Vector ar_styles = new Vector();
			Vector ar_types = new Vector();
			Vector ar_others = new Vector();
			Vector ar_aliases = new Vector();
			Vector ar_keys = new Vector();
			Vector ar_values = new Vector();
			Vector ar_readonly = new Vector();

			for (int i = 0; i < this.attributes.size(); i++)
			{
				FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
				ar_names.add(fd.name);
				ar_descs.add(fd.description);
				ar_styles.add(fd.style);
				ar_types.add(fd.dataType);
				ar_others.add(fd.other);
				ar_aliases.add(fd.alias);
				ar_keys.add(fd.key ? "true" : "false");
				ar_readonly.add(fd.readOnly ? "true" : "false");

				String sValue = "";
				if ((fd.values != null) && (fd.values.size() > 0)) {
					for (int ii = 0; ii < fd.values.size(); ii++) {
						if (ii != 0)
							sValue = sValue + ",";
						sValue = sValue + (String) fd.values.elementAt(ii);
					}
				}
				ar_values.add(sValue);
			}

			di_info.addValues("info:attr@name", ar_names);
			di_info.addValues("info:attr@description", ar_descs);
			di_info.addValues("info:attr@style", ar_styles);
			di_info.addValues("info:attr@xs:type", ar_types);
			di_info.addValues("info:attr@other", ar_others);
			di_info.addValues("info:attr@alias", ar_aliases);
			di_info.addValues("info:attr@key", ar_keys);
			di_info.addValues("info:attr@readonly", ar_readonly);
		} else {
			Vector ar_prefix = new Vector();
			Vector ar_ns = new Vector();
			for (int i = 0; i < this.prefixes.size(); i++) {
				String prefix = (String) this.prefixes.elementAt(i);
				String namespace = (String) this.namespaces.elementAt(i);
				ar_prefix.add(prefix);
				ar_ns.add(namespace);
			}
			di_info.addValues("info:prefix", ar_prefix);
			di_info.addValues("info:prefix@ns", ar_ns);
			Vector ai_names = new Vector();
			Vector ai_descs = new Vector();
			Vector ai_defaults = new Vector();
			Vector ai_sources = new Vector();
			Vector ai_styles = new Vector();
			Vector ai_groups = new Vector();
			Vector ai_types = new Vector();
			Vector ai_others = new Vector();
			Vector ai_aliases = new Vector();
			Vector ai_keys = new Vector();
			Vector ai_values = new Vector();
			Vector ai_required = new Vector();
			Vector ai_nulldefault = new Vector();
			for (int i = 0; i < this.inputs.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
				ai_names.add(fd.name);
				ai_descs.add(fd.description);
				// A null default is written as "" together with nulldefault "true", so a reader
				// can tell it apart from an empty default.
				if (fd.defaultValue == null) {
					ai_defaults.add("");
					ai_nulldefault.add("true");
				}
				else {
					ai_defaults.add(fd.defaultValue);
					ai_nulldefault.add("false");
				}
				ai_sources.add(fd.source);
				ai_styles.add(fd.style);
				ai_groups.add(fd.group);
				ai_types.add(fd.dataType);
				ai_others.add(fd.other);
				ai_aliases.add(fd.alias);
				ai_keys.add(fd.key ? "true" : "false");

				String sValue = "";
				if ((fd.values != null) && (fd.values.size() > 0)) {
					for (int ii = 0; ii < fd.values.size(); ii++) {
						if (ii != 0)
							sValue = sValue + ",";
						sValue = sValue + (String) fd.values.elementAt(ii);
					}
				}
				ai_values.add(sValue);

				ai_required.add("" + fd.required);
			}

			di_info.addValues("info:input@name", ai_names);
			di_info.addValues("info:input@description", ai_descs);
			di_info.addValues("info:input@default", ai_defaults);
			di_info.addValues("info:input@nulldefault", ai_nulldefault);

			di_info.addValues("info:input@source", ai_sources);
			di_info.addValues("info:input@style", ai_styles);
			di_info.addValues("info:input@group", ai_groups);
			di_info.addValues("info:input@ds:type", ai_types);

			di_info.addValues("info:input@other", ai_others);
			di_info.addValues("info:input@alias", ai_aliases);
			di_info.addValues("info:input@key", ai_keys);
			di_info.addValues("info:input@required", ai_required);

			Vector ao_names = new Vector();
			Vector ao_types = new Vector();
			Vector ao_descs = new Vector();
			Vector ao_others = new Vector();
			Vector ao_aliases = new Vector();
			for (int i = 0; i < this.outputs.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.outputs.elementAt(i);
				ao_names.add(fd.name);
				ao_descs.add(fd.description);
				ao_types.add(fd.dataType);
				ao_others.add(fd.other);
				ao_aliases.add(fd.alias);
			}
			di_info.addValues("info:output", ao_names);
			di_info.addValues("info:output@description", ao_descs);
			di_info.addValues("info:output@datatype", ao_types);
			di_info.addValues("info:output@other", ao_others);
			di_info.addValues("info:output@alias", ao_aliases);
		}
	}

	/**
	 * Renders the info as an info element containing either ns, input and output children, or attr
	 * children when data attributes exist. Required is written as True or False.
	 */
	public String toInfoXml() {
		int i = 0;
		String sRet = "";
		sRet = sRet + "<info xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\" " +
			 "xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ";
		sRet = sRet + "title=\"" + this.title + "\"";
		sRet = sRet + " methods=\"" + this.methods + "\"";

		sRet = sRet + " description=\"" + getDescription() + "\">\n";
		// Namespace, input and output children are written only for an info without data
		// attributes.
		if (this.attributes.size() == 0) {
			for (i = 0; i < this.prefixes.size(); i++) {
				String prefix = (String) this.prefixes.elementAt(i);
				String namespace = (String) this.namespaces.elementAt(i);
				sRet = sRet + "<ns prefix=\"" + prefix + "\" name=\"" + namespace + "\"/>\n";
			}

			for (i = 0; i < this.inputs.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
				sRet = sRet + "<input name=\"" + fd.name + "\" ";
				sRet = sRet + "description=\"" + PathJoiner.escapeXml(fd.description) + "\" ";
				// Empty defaults, sources and similar attributes are left out, while a description
				// is always written.
				if (!PathJoiner.isEmpty(fd.defaultValue)) {
					sRet = sRet + "default=\"" + PathJoiner.escapeXml(fd.defaultValue) + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.source)) {
					sRet = sRet + "source=\"" + fd.source + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.style)) {
					sRet = sRet + "style=\"" + fd.style + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.group)) {
					sRet = sRet + "group=\"" + fd.group + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.dataType)) {
					sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.other)) {
					sRet = sRet + "other=\"" + fd.other + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.alias)) {
					sRet = sRet + "alias=\"" + fd.alias + "\" ";
				}

				if (fd.key) {
					sRet = sRet + "key=\"true\" ";
				}

				if ((fd.values != null) && (fd.values.size() > 0)) {
					sRet = sRet + "values=\"";
					for (int ii = 0; ii < fd.values.size(); ii++) {
						if (ii != 0)
							sRet = sRet + ",";
						sRet = sRet + (String) fd.values.elementAt(ii);
					}

					sRet = sRet + "\" ";
				}

				String sRequired = "False";
				if (fd.required) {
					sRequired = "True";
				}
				sRet = sRet + "required=\"" + sRequired + "\" ";
				sRet = sRet + "/>\n";
			}

			for (i = 0; i < this.outputs.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.outputs.elementAt(i);
				sRet = sRet + "<output name=\"" + fd.name + "\" ";
				if (!PathJoiner.isEmpty(fd.dataType)) {
					sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.other))
				{
					sRet = sRet + "other=\"" + fd.other + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.alias))
				{
					sRet = sRet + "alias=\"" + fd.alias + "\" ";
				}
				sRet = sRet + "description=\"" + fd.description + "\"/>\n";
			}

		} else {
			// Data attributes written here carry their column size, key and allowed values.
			for (i = 0; i < this.attributes.size(); i++) {
				FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
				sRet = sRet + "<attr name=\"" + PathJoiner.escapeXml(fd.name) + "\" ";
				sRet = sRet + "description=\"" + PathJoiner.escapeXml(fd.description) + "\" ";
				if (!PathJoiner.isEmpty(fd.style)) {
					sRet = sRet + "style=\"" + fd.style + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.dataType)) {
					sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.columnSize)) {
					sRet = sRet + "columnsize=\"" + fd.columnSize + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.other))
				{
					sRet = sRet + "other=\"" + fd.other + "\" ";
				}
				if (!PathJoiner.isEmpty(fd.alias))
				{
					sRet = sRet + "alias=\"" + fd.alias + "\" ";
				}

				if (fd.key) {
					sRet = sRet + "key=\"true\" ";
				}

				if ((fd.values != null) && (fd.values.size() > 0)) {
					sRet = sRet + "values=\"";
					for (int ii = 0; ii < fd.values.size(); ii++) {
						if (ii != 0)
							sRet = sRet + ",";
						sRet = sRet + PathJoiner.escapeXml((String) fd.values.elementAt(ii));
					}

					sRet = sRet + "\" ";
				}
				sRet = sRet + "/>\n";
			}
		}
		sRet = sRet + "</info>";

		return sRet;
	}

	/**
	 * Renders the info as one JSON object holding name (the title), description, a methods list,
	 * and arrays of attrs, inputs and outputs. Each array is present even when it is empty.
	 */
	public String toJson() {
		int i = 0;
		String sRet = "";

		sRet = sRet + "{\"name\":\"" + JsonEscaper.escape(this.title) + "\",";
		sRet = sRet + "\"description\":\"" + JsonEscaper.escape(getDescription()) + "\",";

		sRet = sRet + "\"methods\":[";
		// The methods string is split on commas into a JSON array of strings.
		String[] methods = StringUtils2.split(this.methods, true, ",", false);
		for (int ii = 0; ii < methods.length; ii++) {
			if (ii > 0)
				sRet = sRet + ",";
			sRet = sRet + "\"" + JsonEscaper.escape(methods[ii]) + "\"";
		}

		sRet = sRet + "],";
		sRet = sRet + "\"attrs\": [";
		for (i = 0; i < this.attributes.size(); i++) {
			if (i > 0)
				sRet = sRet + ",";
			FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
			sRet = sRet + "{" + "\"name\":\"" + JsonEscaper.escape(fd.name) + "\"";

			sRet = sRet + "," + "\"description\":\"" + JsonEscaper.escape(fd.description) + "\"";
			sRet = sRet + ",\"alias\":\"" + JsonEscaper.escape(fd.alias) + "\"";

			// key is written as a bare JSON boolean.
			sRet = sRet + ",\"key\":" + (fd.key ? "true" : "false");
			sRet = sRet + ",\"type\":\"" + JsonEscaper.escape(fd.dataType) + "\"";
			if ((fd.values != null) && (fd.values.size() > 0)) {
				sRet = sRet + ",\"values\": [";
				for (int ii = 0; ii < fd.values.size(); ii++) {
					if (ii != 0)
						sRet = sRet + ",";
					sRet = sRet + "\"" + JsonEscaper.escape((String) fd.values.elementAt(ii)) + "\"";
				}
				sRet = sRet + "]";
			}
			sRet = sRet + "}";
		}

		sRet = sRet + "],";
		sRet = sRet + "\"inputs\": [";
		for (i = 0; i < this.inputs.size(); i++) {
			if (i > 0)
				sRet = sRet + ",";
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
			sRet = sRet + "{" + "\"name\":\"" + JsonEscaper.escape(fd.name) + "\"";

			sRet = sRet + ",\"description\":\"" + JsonEscaper.escape(fd.description) + "\"";
			sRet = sRet + ",\"default\":\"" + JsonEscaper.escape(fd.defaultValue) + "\"";
			sRet = sRet + ",\"source\":\"" + JsonEscaper.escape(fd.source) + "\"";

			sRet = sRet + ",\"alias\":\"" + JsonEscaper.escape(fd.alias) + "\"";
			sRet = sRet + ",\"key\":" + (fd.key ? "true" : "false");
			// required is written as a quoted string, while key is a bare boolean.
			sRet = sRet + ",\"required\":\"" + (fd.required ? "true" : "false") + "\"";

			sRet = sRet + ",\"type\":\"" + JsonEscaper.escape(fd.dataType) + "\"";
			if ((fd.values != null) && (fd.values.size() > 0)) {
				sRet = sRet + ",\"values\": [";
				for (int ii = 0; ii < fd.values.size(); ii++) {
					if (ii != 0)
						sRet = sRet + ",";
					sRet = sRet + "\"" + JsonEscaper.escape((String) fd.values.elementAt(ii)) + "\"";
				}
				sRet = sRet + "]";
			}

			sRet = sRet + "}";
		}

		sRet = sRet + "],";

		sRet = sRet + "\"outputs\": [";
		// Outputs carry only name, description, alias and type.
		for (i = 0; i < this.outputs.size(); i++) {
			if (i > 0)
				sRet = sRet + ",";
			FieldDefinition fd = (FieldDefinition) this.outputs.elementAt(i);
			sRet = sRet + "{" + "\"name\":\"" + JsonEscaper.escape(fd.name) + "\"";

			sRet = sRet + ",\"description\":\"" + JsonEscaper.escape(fd.description) + "\"";
			sRet = sRet + ",\"alias\":\"" + JsonEscaper.escape(fd.alias) + "\"";

			sRet = sRet + ",\"type\":\"" + JsonEscaper.escape(fd.dataType) + "\"";

			sRet = sRet + "}";
		}
		sRet = sRet + "]";
		sRet = sRet + "}";

		return sRet;
	}

	/**
	 * Renders the info back as an rsb:info block with ns, input, attr and output children, using
	 * attribute names that onBlock matches, such as pref and name for ns. Unlike toInfoXml it
	 * writes all sections together and includes info-level settings such as strict, validate and
	 * connection.
	 */
	public String toRsbInfoXml()
	{
		int i = 0;
		String sRet = "";
		sRet = sRet + "<rsb:info ";

		if (!PathJoiner.isEmpty(this.title)) {
			sRet = sRet + "title=\"" + this.title + "\" ";
		}
		if (!PathJoiner.isEmpty(this.description)) {
			sRet = sRet + "description=\"" + this.description + "\" ";
		}
		if (!PathJoiner.isEmpty(this.url)) {
			sRet = sRet + "url=\"" + this.url + "\" ";
		}
		if (!PathJoiner.isEmpty(this.style)) {
			sRet = sRet + "style=\"" + this.style + "\" ";
		}
		if (!PathJoiner.isEmpty(this.link)) {
			sRet = sRet + "link=\"" + this.link + "\" ";
		}
		if (this.strict) {
			sRet = sRet + "strict=\"" + "true" + "\" ";
		}
		if (!PathJoiner.isEmpty(this.treatAs)) {
			sRet = sRet + "treatas=\"" + this.treatAs + "\" ";
		}
		if (!PathJoiner.isEmpty(this.keywords)) {
			sRet = sRet + "keywords=\"" + this.keywords + "\" ";
		}
		if (!PathJoiner.isEmpty(this.properties)) {
			sRet = sRet + "properties=\"" + this.properties + "\" ";
		}
		if (!PathJoiner.isEmpty(this.connection)) {
			sRet = sRet + "connection=\"" + this.connection + "\" ";
		}

		// validate is written only when set, so an unset -1 stays unset after the block is parsed
		// again.
		if (this.validate != -1)
			sRet = sRet + "validate=\"" + (this.validate == 1 ? "true" : "false") + "\" ";
		sRet = sRet + ">\n";

		// Uses pref as the key, which onBlock matches by prefix.
		for (i = 0; i < this.prefixes.size(); i++) {
			String prefix = (String) this.prefixes.elementAt(i);
			String namespace = (String) this.namespaces.elementAt(i);
			sRet = sRet + "<ns pref=\"" + prefix + "\" name=\"" + namespace + "\"/>\n";
		}

		for (i = 0; i < this.inputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.inputs.elementAt(i);
			sRet = sRet + "<input name=\"" + fd.name + "\" ";
			sRet = sRet + "description=\"" + PathJoiner.escapeXml(fd.description) + "\" ";
			if (!PathJoiner.isEmpty(fd.defaultValue)) {
				sRet = sRet + "default=\"" + PathJoiner.escapeXml(fd.defaultValue) + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.source)) {
				sRet = sRet + "source=\"" + fd.source + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.style)) {
				sRet = sRet + "style=\"" + fd.style + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.group)) {
				sRet = sRet + "group=\"" + fd.group + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.dataType)) {
				sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.other)) {
				sRet = sRet + "other=\"" + fd.other + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.alias)) {
				sRet = sRet + "alias=\"" + fd.alias + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.properties)) {
				sRet = sRet + "properties=\"" + fd.properties + "\" ";
			}

			if (fd.key) {
				sRet = sRet + "key=\"true\" ";
			}

			if (fd.validate != -1) {
				sRet = sRet + "validate=\"" + (fd.validate == 1 ? "true" : "false") + "\" ";
			}

			if ((fd.values != null) && (fd.values.size() > 0)) {
				sRet = sRet + "values=\"";
				for (int ii = 0; ii < fd.values.size(); ii++) {
					if (ii != 0)
						sRet = sRet + ",";
					sRet = sRet + (String) fd.values.elementAt(ii);
				}

				sRet = sRet + "\" ";
			}

			String sRequired = "False";
			if (fd.required) {
				sRequired = "True";
			}
			sRet = sRet + "required=\"" + sRequired + "\" ";
			sRet = sRet + "/>\n";
		}

		// Attributes write their default, scale, reference and readonly flag, all of which onBlock
		// reads back from attr blocks.
		for (i = 0; i < this.attributes.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.attributes.elementAt(i);
			sRet = sRet + "<attr name=\"" + PathJoiner.escapeXml(fd.name) + "\" ";
			sRet = sRet + "description=\"" + PathJoiner.escapeXml(fd.description) + "\" ";
			if (!PathJoiner.isEmpty(fd.style)) {
				sRet = sRet + "style=\"" + fd.style + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.dataType)) {
				sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.other))
			{
				sRet = sRet + "other=\"" + fd.other + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.alias))
			{
				sRet = sRet + "alias=\"" + fd.alias + "\" ";
			}

			if (!PathJoiner.isEmpty(fd.properties)) {
				sRet = sRet + "properties=\"" + fd.properties + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.columnSize)) {
				sRet = sRet + "columnsize=\"" + fd.columnSize + "\" ";
			}

			if (!PathJoiner.isEmpty(fd.scale)) {
				sRet = sRet + "scale=\"" + fd.scale + "\" ";
			}

			if (!PathJoiner.isEmpty(fd.references)) {
				sRet = sRet + "reference=\"" + fd.references + "\" ";
			}

			if (!PathJoiner.isEmpty(fd.defaultValue)) {
				sRet = sRet + "default=\"" + PathJoiner.escapeXml(fd.defaultValue) + "\" ";
			}

			if (fd.key) {
				sRet = sRet + "key=\"true\" ";
			}

			if (fd.readOnly) {
				sRet = sRet + "readonly=\"true\" ";
			}

			if ((fd.values != null) && (fd.values.size() > 0)) {
				sRet = sRet + "values=\"";
				for (int ii = 0; ii < fd.values.size(); ii++) {
					if (ii != 0)
						sRet = sRet + ",";
					sRet = sRet + PathJoiner.escapeXml((String) fd.values.elementAt(ii));
				}

				sRet = sRet + "\" ";
			}

			String sRequired = "False";
			if (fd.required) {
				sRequired = "True";
			}
			sRet = sRet + "required=\"" + sRequired + "\" ";
			sRet = sRet + "/>\n";
		}

		// Output groups and column sizes are written here and read back by the output branch of
		// onBlock.
		for (i = 0; i < this.outputs.size(); i++) {
			FieldDefinition fd = (FieldDefinition) this.outputs.elementAt(i);
			sRet = sRet + "<output name=\"" + fd.name + "\" ";
			if (!PathJoiner.isEmpty(fd.dataType)) {
				sRet = sRet + "xs:type=\"" + fd.dataType + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.group))
			{
				sRet = sRet + "group=\"" + fd.group + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.columnSize))
			{
				sRet = sRet + "columnsize=\"" + fd.columnSize + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.other))
			{
				sRet = sRet + "other=\"" + fd.other + "\" ";
			}
			if (!PathJoiner.isEmpty(fd.alias))
			{
				sRet = sRet + "alias=\"" + fd.alias + "\" ";
			}
			sRet = sRet + "description=\"" + fd.description + "\"/>\n";
		}

		sRet = sRet + "</rsb:info>";

		return sRet;
	}

	/**
	 * Parses "name=value" pairs separated by ';' into a map keyed by the lower-cased name.
	 */
	private HashMap<String, String> parseCompileOptions(String s)
	{
		// For example, "Debug = on;level=2;flag" gives debug mapped to on and level mapped to 2.
		// The pair flag has no '=' and is dropped, and "x=" maps x to "". Empty input returns
		// null, not an empty map.
		if (!PathJoiner.isEmpty(s))
		{
			HashMap hm = new HashMap();
			for (String aPair : s.split(";"))
			{
				if (!PathJoiner.isEmpty(aPair))
				{
					int iPos = -1;
					String sName = "";
					String sVal = "";
					if ((iPos = aPair.indexOf('=')) > -1)
					{
						sName = aPair.substring(0, iPos).trim();
						if (iPos + 1 < aPair.length())
							sVal = aPair.substring(iPos + 1).trim();
						hm.put(sName.toLowerCase(), sVal);
					}
				}
			}
			return hm;
		}

		return null;
	}

	/**
	 * Lookup is case-insensitive. It returns null when no options were parsed, the name is empty
	 * or the option is absent, and an option given as x= returns "".
	 */
	public String getCompileOption(String optionName)
	{
		String res = null;

		if ((this.compileOptions != null) && (!PathJoiner.isEmpty(optionName)) && (this.compileOptions.containsKey(optionName.toLowerCase())))
			res = this.compileOptions.get(optionName.toLowerCase());
		return res;
	}

	/**
	 * Returns the given value only when the option is absent, not when it is empty.
	 */
	public String getCompileOptionOr(String optionName, String value)
	{
		String res = this.getCompileOption(optionName);
		if (res == null)
			return value;
		return res;
	}

	/**
	 * Takes effect on the next handleRequest; compare the value against the mode constants.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Applies to data, input and output rows in handleRequest.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * A null or empty argument keeps the current methods.
	 */
	public void setMethods(String s)
	{
		if ((s != null) && (!s.equals("")))
			this.methods = s;
	}

	public String getMethods() {
		return this.methods;
	}
	
	/**
	 * Values that are null or shorter than seven characters, the length of "<script" and of
	 * "<iframe", return true without being normalized. Longer values are normalized first and fail
	 * if they contain either tag opening.
	 */
	private static boolean isSafeValue(String val) {
		if(val == null || val.length() < 7) {
			return true;
		}
		val = PathJoiner.normalizeText(val);
		return !val.contains("<script") && !val.contains("<iframe");
	}

	/** True when only the declared inputs are passed to the operation (a strict info). */
	public boolean exclusive = false;

	/** Reads the info from an rsb:info block. */
	public void setInfo(String info) {
		loadFromString(info);
	}

	/** Answers a request for the info in the format the request asks for. */
	public void writeInfo(RequestContext context) throws QbException3 {
		handleRequest(context);
	}

	/** The inputs of a call checked against the declared ones, with the defaults filled in. */
	public DataItem resolveInputs(DataItem inputs, RequestContext context) throws QbException3 {
		// Copies strict into exclusive on every call before the inputs are resolved, so the flag
		// follows the most recently loaded info.
		this.exclusive = this.strict;
		return buildOperationResult(inputs, context);
	}

	/** For a strict info, the declared output and data attribute names; otherwise null (all). */
	public String getOutputFilter() {
		// Names come from the outputs, then the data attributes. Empty names are skipped and '#'
		// characters removed, so outputs [id#, name] and attribute [total] give "id,name,total".
		// When no names remain, the result is null.
		if (!this.strict)
			return null;
		StringBuilder sb = new StringBuilder();
		Vector all = new Vector(this.outputs);
		all.addAll(this.attributes);
		for (int i = 0; i < all.size(); i++) {
			String n = ((FieldDefinition) all.elementAt(i)).name;
			if (PathJoiner.isEmpty(n))
				continue;
			if (sb.length() > 0)
				sb.append(',');
			sb.append(n.replace("#", ""));
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
