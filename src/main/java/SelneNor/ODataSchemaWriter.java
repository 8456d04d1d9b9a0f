/*
 * Builds an XML entity model, sent as a ".ect" download, that describes one OData table with
 * create, read-one, read-all, update and delete methods. When processing ends, afterProcess reads
 * the request parameters, resolves the table's operation and account name, and writes the model
 * header into a shared buffer. It then collects the key fields and calls the five method writers
 * in a fixed order: the create writer opens the Identifiers and Methods sections, and the delete
 * writer closes every element still open. The writers share the buffer, the escaped table name,
 * the key map and the parsed settings, and flushResponse sends the buffer to the output stream and
 * empties it. On failure, the buffer is replaced by a single error line, which is flushed instead.
 */
package SelneNor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * beforeProcess and visit do nothing, so all output comes from afterProcess. The settings and keys
 * maps are only ever added to and never cleared, so one instance carries their entries into any
 * later afterProcess call.
 */
public class ODataSchemaWriter implements ProcessingStep
{
	/**
	 * Request parameters, taken from the context on the first afterProcess call and kept
	 * afterwards because they are only assigned while still null.
	 */
	private DataItem params = null;
	/**
	 * The output being built; flushResponse and onError both replace it with an empty buffer.
	 */
	private StringBuffer xml = new StringBuffer();
	/**
	 * Lower-cased setting names mapped to values, filled by parseSettings from the
	 * "odata:sharepoint" parameter and read by afterProcess and writeReadAllMethod.
	 */
	private Hashtable<String, String> settings = new Hashtable<String, String>();
	/**
	 * Operation whose attributes vector lists the table's fields; every writer iterates it, so it
	 * must be resolved before the key loop in afterProcess runs.
	 */
	private OperationInfo table = null;
	/**
	 * Key field name mapped to its FieldDefinition, built from fields flagged key; a repeated name
	 * keeps the last definition, and Hashtable enumeration order sets the order of identifiers,
	 * URL keys and key parameters.
	 */
	private Hashtable keys = new Hashtable();
	/**
	 * Table name after XML escaping, used in method names, descriptor names and entity URLs.
	 */
	private String tableName = "";

	@Override
	public void beforeProcess( RequestContext item ) throws QbException3
	{
	}

	/**
	 * Discards any partly built model and writes a single error line instead; for example, code
	 * 500 with message "bad" gives "rsb:ecode::500,rsb:emessage::bad".
	 */
	@Override
	public void onError( RequestContext item, QbException3 e ) throws QbException3
	{
		// Starting a fresh buffer keeps half-written XML from being sent ahead of the error text.
		xml = new StringBuffer();
		xml.append( "rsb:ecode::" + e.getCode() ).append( "," );
		xml.append( "rsb:emessage::" + e.getMessage() );
		flushResponse( item );
	}

	@Override
	public void afterProcess( RequestContext item ) throws QbException3
	{
		// Parameters already held from an earlier call are kept; only the first call reads them
		// from the context.
		if ( this.params == null )
			this.params = item.getContext();
		// A table name is mandatory; this exception is thrown before the try block, so it goes to
		// the caller rather than through onError.
		if ( StringUtils2.isEmpty( this.params.getValue( "odata:table" ) ) )
			throw new QbException3( "GetSharePointSchema", "The table must have a table name." );
		this.tableName = this.params.getValue( "odata:table" );
		String fname = "CData.ect";
		if ( !StringUtils2.isEmpty( this.tableName ) )
			fname = this.tableName + ".ect";
		// The download name is set only when the context has a header section; for example, table
		// Orders gives "attachment; filename=Orders.ect".
		if ( item.getSection( "_httpheaders" ) != null )
			item.getSection( "_httpheaders" ).setValue( "Content-Disposition", "attachment; filename=" + fname );
		// Escaping happens only after the filename is built, so the header keeps the raw name
		// while all XML output uses the escaped one.
		this.tableName = escapeXml( this.tableName );
		// ************* Determine the operation information
		if ( item.queryState.stack.size() > 0 )
		{
			// When a script tag is on the query stack, the top tag's operation describes the
			// table.
			ScriptTag fm = (ScriptTag) item.queryState.stack.peek();
			if ( fm != null )
				this.table = fm.getOperation();
		}
		else
		{
			// With an empty stack, the operation is looked up by the "_opname" value among the
			// query state's properties; if neither path finds one, table stays null.
			String opname = this.params.findValue( "_opname", false );
			if ( opname != null )
				this.table = (OperationInfo) item.queryState.properties.get( opname );
		}
		String title = "";
		String surl = "";
		String appName = "";

		// These names are lower-case because parseSettings lower-cases every key it stores, so
		// lookups must match that form.
		String settingsId_key = "odataconnectionsettingsid";
		String appId_key = "targetapplicationid";
		String authMode_key = "authmode";
		// The account name comes from the first non-null of four sources: the resource parameter,
		// the resource attribute, the parameter prefixed with "@", and finally an "@name" path
		// segment.
		RecordSource recordSource = RequestContext2.current();
		String accountName = recordSource.getResource().getParameter( ConfigKeys.ACCOUNT_PARAM );
		if ( accountName == null )
			accountName = recordSource.getResource().getAttribute( ConfigKeys.ACCOUNT_ATTRIBUTE );
		if ( accountName == null )
			accountName = recordSource.getResource().getParameter( "@" + ConfigKeys.ACCOUNT_NAME );
		if ( accountName == null )
			accountName = findOwnerName( recordSource.getResource() );
		if ( this.params != null )
		{
			title = this.params.getValue( "odata:title" );
			appName = this.params.getValue( "odata:appname" );
			// Settings are parsed before any lookup in them, both below and in writeReadAllMethod.
			if ( !StringUtils2.isEmpty( this.params.getValue( "odata:sharepoint" ) ) )
				parseSettings( this.params.getValue( "odata:sharepoint" ) );
			if ( !StringUtils2.isEmpty( this.params.getValue( "odata:link" ) ) )
			{
				// The link is cut back to end at its last "api.rsc/", and the account is then
				// appended; for example, a link ending "api.rsc/Orders" with account sales becomes
				// "...api.rsc/@sales/".
				surl = this.params.getValue( "odata:link" );
				int index = surl.lastIndexOf( "api.rsc/" );
				if ( index > -1 )
					surl = surl.substring( 0, index ) + "api.rsc/";
				if ( !StringUtils2.isEmpty( accountName ) )
					surl += "@" + accountName + "/";
			}
		}
		// Each value is escaped once before being placed into attributes or element text; surl is
		// escaped too, so an "&" in the link becomes "&amp;".
		title = escapeXml( title );
		appName = escapeXml( appName );
		surl = escapeXml( surl );
		this.xml.append( "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" );
		this.xml.append( "<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"" + appName + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">\r\n" );
		this.xml.append( "  <LobSystems>\r\n" );
		this.xml.append( "    <LobSystem Name=\"" ).append( appName ).append( "\" Type=\"OData\">\r\n" );
		this.xml.append( "      <Properties>\r\n" );
		// Optional properties are written only when the matching setting was supplied.
		if ( this.settings.containsKey( settingsId_key ) )
			this.xml.append( "              <Property Name=\"ODataConnectionSettingsId\" Type=\"System.String\">" + escapeXml( this.settings.get( settingsId_key ) ) + "</Property>\r\n" );
		// The metadata URL is the service URL followed by "$metadata"; when no link parameter was
		// given, surl is empty and the element holds just "$metadata".
		this.xml.append( "        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">" ).append( surl + "$metadata" ).append( "</Property>\r\n" );
		// The authmode setting, or PassThrough when it is absent, is used here for metadata access
		// and again below for the service instance.
		if ( this.settings.containsKey( authMode_key ) )
			this.xml.append( "       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">" + escapeXml( this.settings.get( authMode_key ) ) + "</Property>\r\n" );
		else
			this.xml.append( "       <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n" );
		this.xml.append( "        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>\r\n" );
		this.xml.append( "        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n" );
		this.xml.append( "      </Properties>\r\n" );
		this.xml.append( "      <AccessControlList>\r\n" );
		this.xml.append( "        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "          <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "          <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "          <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "          <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "        </AccessControlEntry>\r\n" );
		this.xml.append( "      </AccessControlList>\r\n" );
		this.xml.append( "      <LobSystemInstances>\r\n" );
		// The instance name is the app name and the title joined by one space.
		this.xml.append( "        <LobSystemInstance Name=\"" + appName + " " + title + "\"> \r\n" );
		this.xml.append( "         <Properties>\r\n" );
		// Both single-sign-on properties are written together, and only when targetapplicationid
		// was set.
		if ( this.settings.containsKey( appId_key ) )
		{
			this.xml.append( "          <Property Name=\"SsoApplicationId\" Type=\"System.String\">" + escapeXml( this.settings.get( appId_key ) ) + "</Property>\r\n" );
			this.xml.append( "          <Property Name=\"SsoProviderImplementation\" Type=\"System.String\">Microsoft.Office.SecureStoreService.Server.SecureStoreProvider, Microsoft.Office.SecureStoreService, Version=15.0.0.0, Culture=neutral, PublicKeyToken=71e9bce111e9429c</Property>\r\n" );
		}
		this.xml.append( "          <Property Name=\"ODataServiceUrl\" Type=\"System.String\">" + surl + "</Property>\r\n" );
		if ( this.settings.containsKey( authMode_key ) )
			this.xml.append( "          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">" + escapeXml( this.settings.get( authMode_key ) ) + "</Property>\r\n" );
		else
			this.xml.append( "          <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>\r\n" );
		this.xml.append( "          <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>\r\n" );
		this.xml.append( "          <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>\r\n" );
		this.xml.append( "          <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>\r\n" );
		this.xml.append( "         </Properties>\r\n" );
		this.xml.append( "        </LobSystemInstance>\r\n" );
		this.xml.append( "      </LobSystemInstances>\r\n" );
		this.xml.append( "      <Entities>\r\n" );
		// The Entity element opened here stays open through every method writer and is closed by
		// writeDeleteMethod.
		this.xml.append( "        <Entity Name=\"" + title + "\" DefaultDisplayName=\"" + title + "\" Namespace=\"" + appName + " OData Schema\" Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">\r\n" );
		this.xml.append( "          <Properties>\r\n" );
		this.xml.append( "            <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">false</Property>\r\n" );
		this.xml.append( "          </Properties>\r\n" );
		this.xml.append( "          <AccessControlList>\r\n" );
		this.xml.append( "            <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "              <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "              <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "              <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "              <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "            </AccessControlEntry>\r\n" );
		this.xml.append( "          </AccessControlList>\r\n" );
		try
		{
			// *************** Determine which fields are used as part of a key.
			FieldDefinition f = null;
			// Keys must be collected before the writers run, because the create, read-specific,
			// update and delete writers all enumerate this map.
			for ( int i = 0; i < this.table.attributes.size(); i++ )
			{
				f = (FieldDefinition) this.table.attributes.elementAt( i );
				if ( f.key )
					this.keys.put( f.name, f );
			}
			// The order is required: writeCreateMethod opens Identifiers and Methods, and
			// writeDeleteMethod closes Methods and every outer element through Model.
			writeCreateMethod();
			writeReadSpecificMethod();
			writeReadAllMethod();
			writeUpdateMethod();
			writeDeleteMethod();
			// The model is flushed only once it is complete, so a writer exception leaves nothing
			// sent yet.
			flushResponse( item );
		}
		catch ( QbException3 ex )
		{
			// Writer or flush failures of type QbException3 are routed to onError, which discards
			// the buffer and flushes the error line; other exception types pass through uncaught.
			onError( item, ex );
		}
	}

	// Returns the first "@name" segment of the path below the base path, if any.
	private String findOwnerName( SourceUri resourceUri )
	{
		String ownerName = null;
		// The relative path is whatever follows the base path's length, so this relies on the path
		// starting with the base path.
		String relativePath = resourceUri.getPath().substring( resourceUri.getBasePath().length() );
		// An empty relative path or a lone "/" holds no segment to search.
		if ( relativePath.length() > 1 )
		{
			// For example, the relative path "/@sales/api.rsc" splits into "", "@sales" and
			// "api.rsc", and the loop returns "sales".
			String[] pathItems = relativePath.split( "/" );
			for ( String pathItem : pathItems )
			{
				// A bare "@" segment is skipped, since a name needs at least one character after
				// the marker.
				if ( ( pathItem.startsWith( "@" ) ) && ( pathItem.length() > 1 ) )
				{
					ownerName = pathItem.substring( 1 );
					break;
				}
			}
		}
		return ownerName;
	}

	/**
	 * Replaces the five XML-special characters with entities and returns null for null; for
	 * example, A&B "x" becomes A&amp;B &quot;x&quot;.
	 */
	private static String escapeXml( String value )
	{
		if ( value == null )
			return null;
		StringBuilder sb = new StringBuilder( value.length() );
		for ( char c : value.toCharArray() )
		{
			switch ( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&apos;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a comma-separated list of name:value pairs into settings, with a later duplicate name
	 * overwriting an earlier one; for example, "authMode:Windows, comparisonColumn:Name" stores
	 * authmode and comparisoncolumn.
	 */
	private void parseSettings( String set )
	{
		String[] vals = StringUtils2.split( set, true, "," );
		for ( int i = 0; i < vals.length; i++ )
		{
			// Splitting at the last colon lets a name contain colons but not the value; for
			// example, "a:b:c" gives name "a:b" and value "c".
			int index = vals[i].lastIndexOf( ":" );
			String key = vals[i].substring( 0, index );
			String value = vals[i].substring( index + 1 );
			// Pairs with an empty name or value are dropped rather than stored.
			if ( ( !StringUtils2.isEmpty( key ) ) && ( !StringUtils2.isEmpty( value ) ) )
				this.settings.put( key.toLowerCase(), value );
		}
	}

	@Override
	public void visit( RequestContext item, DataItem context ) throws QbException3
	{
	}

	private void writeReadAllMethod() throws QbException3
	{
		String tableNames = this.tableName + "s";
		String topName = "Limit" + tableNames;
		String odataEntityUrl = this.tableName + "?$top=@" + topName;
		String comparison = "";
		String comparisonColumn_key = "comparisoncolumn";
		String comparisonOperation_key = "comparisonoperation";
		String comparisonValue_key = "comparisonvalue";
		boolean hasComparison = false;
		// The default limit is 500, replaced by the escaped odata:limit parameter when one is
		// given.
		String limit = "500";
		String comparison_operator = "";
		String comparison_column = "";
		if ( !StringUtils2.isEmpty( this.params.getValue( "odata:limit" ) ) )
			limit = escapeXml( this.params.getValue( "odata:limit" ) );
		// The comparison value becomes the filter parameter's default; without the setting, the
		// default is empty.
		if ( this.settings.containsKey( comparisonValue_key ) )
			comparison = escapeXml( this.settings.get( comparisonValue_key ) );
		if ( this.settings.containsKey( comparisonColumn_key ) )
		{
			// A comparison column needs an operation; the QbException3 thrown here reaches the
			// catch in afterProcess, so the client receives the error line instead of a model.
			if ( !this.settings.containsKey( comparisonOperation_key ) )
				throw new QbException3( "GetSharePointSchema", "ComparisonOperation is required." );
			comparison_operator = this.settings.get( comparisonOperation_key );
			comparison_column = escapeXml( this.settings.get( comparisonColumn_key ) );
			// The ampersand is written already escaped because odataEntityUrl is inserted into XML
			// text without further escaping.
			odataEntityUrl = odataEntityUrl + "&amp;$filter=@Comparison";
			hasComparison = true;
		}
		this.xml.append( "            <Method Name=\"ReadAll" ).append( this.tableName ).append( "\" DefaultDisplayName=\"Read All " ).append( this.tableName ).append( "\" IsStatic=\"false\">\r\n" );
		this.xml.append( "              <Properties>\r\n" );
		this.xml.append( "                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/" ).append( odataEntityUrl ).append( "</Property>\r\n" );
		this.xml.append( "              </Properties>\r\n" );
		this.xml.append( "              <AccessControlList>\r\n" );
		this.xml.append( "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                </AccessControlEntry>\r\n" );
		this.xml.append( "              </AccessControlList>\r\n" );
		this.xml.append( "              <FilterDescriptors>\r\n" );
		// LimitFilter is always declared, and the LimitX parameter below binds to it through
		// AssociatedFilter.
		this.xml.append( "                <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>\r\n" );
		if ( hasComparison )
		{
			// The Comparator property is fixed at Equals; the chosen operator only shapes
			// ODataFilterUrl below.
			this.xml.append( "                <FilterDescriptor Name=\"ComparisonFilter\" DefaultDisplayName=\"ComparisonFilter\" Type=\"Comparison\" FilterField=\"" + comparison_column + "\">\r\n" );
			this.xml.append( "                  <Properties>\r\n" );
			this.xml.append( "                    <Property Name=\"Comparator\" Type=\"System.String\">Equals</Property>\r\n" );
			this.xml.append( "                  </Properties>\r\n" );
			this.xml.append( "                </FilterDescriptor>\r\n" );
		}
		this.xml.append( "              </FilterDescriptors>\r\n" );
		this.xml.append( "              <Parameters>\r\n" );
		this.xml.append( "                <Parameter Name=\"@" + topName + "\" Direction=\"In\">\r\n" );
		this.xml.append( "                  <TypeDescriptor Name=\"" + topName + "\" DefaultDisplayName=\"" + topName + "\" TypeName=\"System.Int32\" AssociatedFilter=\"LimitFilter\">\r\n" );
		this.xml.append( "                    <Properties>\r\n" );
		this.xml.append( "                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>\r\n" );
		this.xml.append( "                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n" );
		this.xml.append( "                    </Properties>\r\n" );
		this.xml.append( "                    <DefaultValues>\r\n" );
		this.xml.append( "                      <DefaultValue MethodInstanceName=\"ReadAll" + this.tableName + "\" Type=\"System.Int32\">" + limit + "</DefaultValue>\r\n" );
		this.xml.append( "                    </DefaultValues>\r\n" );
		this.xml.append( "                  </TypeDescriptor>\r\n" );
		this.xml.append( "                </Parameter>\r\n" );
		if ( hasComparison )
		{
			this.xml.append( "                <Parameter Name=\"@Comparison\" Direction=\"In\">\r\n" );
			this.xml.append( "                  <TypeDescriptor Name=\"Comparison\" DefaultDisplayName=\"Comparison\" TypeName=\"System.String\" AssociatedFilter=\"ComparisonFilter\">\r\n" );
			this.xml.append( "                    <Properties>\r\n" );
			// Operators map to OData keywords: = to eq, != to ne, > to gt, >= to ge, < to lt and
			// <= to le; any other value falls back to eq, so "~" gives "Name eq '@Comparison'".
			if ( comparison_operator.equals( "=" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " eq '@Comparison'</Property>\r\n" );
			else if ( comparison_operator.equals( "!=" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " ne '@Comparison'</Property>\r\n" );
			else if ( comparison_operator.equals( ">" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " gt '@Comparison'</Property>\r\n" );
			else if ( comparison_operator.equals( ">=" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " ge '@Comparison'</Property>\r\n" );
			else if ( comparison_operator.equals( "<" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " lt '@Comparison'</Property>\r\n" );
			else if ( comparison_operator.equals( "<=" ) )
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " le '@Comparison'</Property>\r\n" );
			else
				this.xml.append( "                      <Property Name=\"ODataFilterUrl\" Type=\"System.String\">" + comparison_column + " eq '@Comparison'</Property>\r\n" );
			// The comparison parameter is combined with And after the limit parameter, which uses
			// None.
			this.xml.append( "                      <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">And</Property>\r\n" );
			this.xml.append( "                      <Property Name=\"Order\" Type=\"System.String\">0</Property>\r\n" );
			this.xml.append( "                    </Properties>\r\n" );
			this.xml.append( "                    <DefaultValues>\r\n" );
			this.xml.append( "                      <DefaultValue MethodInstanceName=\"ReadAll" + this.tableName + "\" Type=\"System.String\">" + comparison + "</DefaultValue>\r\n" );
			this.xml.append( "                    </DefaultValues>\r\n" );
			this.xml.append( "                  </TypeDescriptor>\r\n" );
			this.xml.append( "                </Parameter>\r\n" );
		}
		// The return parameter is a collection named by the plural name, whose single element
		// descriptor carries the per-field descriptors from writeTypeDescriptors.
		this.xml.append( "                <Parameter Name=\"@" + tableNames + "\" Direction=\"Return\">\r\n" );
		this.xml.append( "                  <TypeDescriptor Name=\"" + tableNames + "\" DefaultDisplayName=\"" + tableNames + "\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">\r\n" );
		this.xml.append( "                    <TypeDescriptors>\r\n" );
		this.xml.append( "                      <TypeDescriptor Name=\"" + this.tableName + "\" DefaultDisplayName=\"" + this.tableName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n" );
		this.xml.append( "                        <TypeDescriptors>\r\n" );
		writeTypeDescriptors();
		this.xml.append( "                        </TypeDescriptors>\r\n" );
		this.xml.append( "                      </TypeDescriptor>\r\n" );
		this.xml.append( "                    </TypeDescriptors>\r\n" );
		this.xml.append( "                  </TypeDescriptor>\r\n" );
		this.xml.append( "                </Parameter>\r\n" );
		this.xml.append( "              </Parameters>\r\n" );
		this.xml.append( "              <MethodInstances>\r\n" );
		// ReturnTypeDescriptorPath must match the plural descriptor name written above for the
		// Finder to find its return shape.
		this.xml.append( "                <MethodInstance Name=\"ReadAll" + this.tableName + "\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@" + tableNames + "\" ReturnTypeDescriptorPath=\"" + tableNames + "\">\r\n" );
		this.xml.append( "                  <AccessControlList>\r\n" );
		this.xml.append( "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                    </AccessControlEntry>\r\n" );
		this.xml.append( "                  </AccessControlList>\r\n" );
		this.xml.append( "                </MethodInstance>\r\n" );
		this.xml.append( "              </MethodInstances>\r\n" );
		this.xml.append( "            </Method>\r\n" );
	}

	/**
	 * Writes the Deleter method, keyed by every key field, and then closes Methods, Entity,
	 * Entities, LobSystem, LobSystems and Model, so it must be the last writer called.
	 */
	private void writeDeleteMethod() throws QbException3
	{
		this.xml.append( "            <Method Name=\"Delete" ).append( this.tableName ).append( "\" DefaultDisplayName=\"Delete " ).append( this.tableName ).append( "\" IsStatic=\"false\">\r\n" );
		this.xml.append( "              <Properties>\r\n" );
		String urlkey = "";
		String ikey;
		// Builds the key part of the URL; for example, keys Id and Region give "Id='@Id',
		// Region='@Region'" in enumeration order, and with no keys the URL becomes "/Order()".
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			if ( urlkey.length() > 0 )
				urlkey += ", ";
			urlkey = urlkey + ikey + "='@" + ikey + "'";
		}
		this.xml.append( "                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/" ).append( this.tableName ).append( "(" + urlkey + ")</Property>\r\n" );
		this.xml.append( "              </Properties>\r\n" );
		this.xml.append( "              <AccessControlList>\r\n" );
		this.xml.append( "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                </AccessControlEntry>\r\n" );
		this.xml.append( "              </AccessControlList>\r\n" );
		this.xml.append( "              <Parameters>\r\n" );
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			this.xml.append( "                <Parameter Name=\"@" + ikey + "\" Direction=\"In\">\r\n" );
			// Key parameters are typed through toDataType, which never wraps a key field in
			// Nullable.
			this.xml.append( "                  <TypeDescriptor Name=\"" + ikey + "\" DefaultDisplayName=\"" + ikey + "\" TypeName=\"" + toDataType( (FieldDefinition) this.keys.get( ikey ) ) + "\" IdentifierName=\"" + ikey + "\" />\r\n" );
			this.xml.append( "                </Parameter>\r\n" );
		}
		this.xml.append( "              </Parameters>\r\n" );
		this.xml.append( "              <MethodInstances>\r\n" );
		this.xml.append( "                <MethodInstance Name=\"Delete" + this.tableName + "\" Type=\"Deleter\">\r\n" );
		this.xml.append( "                  <AccessControlList>\r\n" );
		this.xml.append( "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                    </AccessControlEntry>\r\n" );
		this.xml.append( "                  </AccessControlList>\r\n" );
		this.xml.append( "                </MethodInstance>\r\n" );
		this.xml.append( "              </MethodInstances>\r\n" );
		this.xml.append( "            </Method>\r\n" );
		// These closing tags end the elements opened by writeCreateMethod and by afterProcess.
		this.xml.append( "          </Methods>\r\n" );
		this.xml.append( "        </Entity>\r\n" );
		this.xml.append( "      </Entities>\r\n" );
		this.xml.append( "    </LobSystem>\r\n" );
		this.xml.append( "  </LobSystems>\r\n" );
		this.xml.append( "</Model>\r\n" );
	}

	/**
	 * Writes the Updater method, addressed by the same key URL as delete and taking every field as
	 * an input tagged UpdaterField; it has no return parameter.
	 */
	private void writeUpdateMethod() throws QbException3
	{
		String updaterField_tag = "UpdaterField";
		this.xml.append( "            <Method Name=\"Update" ).append( this.tableName ).append( "\" DefaultDisplayName=\"Update " ).append( this.tableName ).append( "\" IsStatic=\"false\">\r\n" );
		this.xml.append( "              <Properties>\r\n" );
		String urlkey = "";
		String ikey;
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			if ( urlkey.length() > 0 )
				urlkey += ", ";
			urlkey = urlkey + ikey + "='@" + ikey + "'";
		}
		this.xml.append( "                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/" ).append( this.tableName ).append( "(" + urlkey + ")</Property>\r\n" );
		this.xml.append( "              </Properties>\r\n" );
		this.xml.append( "              <AccessControlList>\r\n" );
		this.xml.append( "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                </AccessControlEntry>\r\n" );
		this.xml.append( "              </AccessControlList>\r\n" );
		this.xml.append( "              <Parameters>\r\n" );
		// All fields, keys included, are passed in; key fields also carry IdentifierName so the
		// updater can bind them to the URL placeholders.
		writeFieldParameters( updaterField_tag );
		this.xml.append( "              </Parameters>\r\n" );
		this.xml.append( "              <MethodInstances>\r\n" );
		this.xml.append( "                <MethodInstance Name=\"Update" + this.tableName + "\" Type=\"Updater\">\r\n" );
		this.xml.append( "                  <AccessControlList>\r\n" );
		this.xml.append( "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                    </AccessControlEntry>\r\n" );
		this.xml.append( "                  </AccessControlList>\r\n" );
		this.xml.append( "                </MethodInstance>\r\n" );
		this.xml.append( "              </MethodInstances>\r\n" );
		this.xml.append( "            </Method>\r\n" );
	}

	/**
	 * Writes the SpecificFinder method, which takes one input parameter per key field and returns
	 * a single record.
	 */
	private void writeReadSpecificMethod() throws QbException3
	{
		this.xml.append( "            <Method Name=\"ReadSpecific" ).append( this.tableName ).append( "\" DefaultDisplayName=\"Read Specific " ).append( this.tableName ).append( "\" IsStatic=\"false\">\r\n" );
		String urlkey = "";
		String ikey;
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			if ( urlkey.length() > 0 )
				urlkey += ", ";
			urlkey = urlkey + ikey + "='@" + ikey + "'";
		}
		this.xml.append( "              <Properties>\r\n" );
		this.xml.append( "                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/" ).append( this.tableName ).append( "(" + urlkey + ")</Property>\r\n" );
		this.xml.append( "              </Properties>\r\n" );
		this.xml.append( "              <AccessControlList>\r\n" );
		this.xml.append( "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                </AccessControlEntry>\r\n" );
		this.xml.append( "              </AccessControlList>\r\n" );
		this.xml.append( "              <Parameters>\r\n" );
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			this.xml.append( "                <Parameter Name=\"@" + ikey + "\" Direction=\"In\">\r\n" );
			this.xml.append( "                  <TypeDescriptor Name=\"" + ikey + "\" DefaultDisplayName=\"" + ikey + "\" TypeName=\"" + toDataType( (FieldDefinition) this.keys.get( ikey ) ) + "\" IdentifierName=\"" + ikey + "\"/>\r\n" );
			this.xml.append( "                </Parameter>\r\n" );
		}
		// The return descriptor is named after the table, and ReturnTypeDescriptorPath below
		// refers back to it by that name.
		this.xml.append( "                <Parameter Name=\"@" + this.tableName + "\" Direction=\"Return\">\r\n" );
		this.xml.append( "                  <TypeDescriptor Name=\"" + this.tableName + "\" DefaultDisplayName=\"" + this.tableName + "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n" );
		this.xml.append( "                    <TypeDescriptors>\r\n" );
		writeTypeDescriptors();
		this.xml.append( "                    </TypeDescriptors>\r\n" );
		this.xml.append( "                  </TypeDescriptor>\r\n" );
		this.xml.append( "                </Parameter>\r\n" );
		this.xml.append( "              </Parameters>\r\n" );
		this.xml.append( "              <MethodInstances>\r\n" );
		this.xml.append( "                <MethodInstance Name=\"ReadSpecific" + this.tableName + "\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=\"@" + this.tableName + "\" ReturnTypeDescriptorPath=\"" + this.tableName + "\">\r\n" );
		this.xml.append( "                  <AccessControlList>\r\n" );
		this.xml.append( "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                    </AccessControlEntry>\r\n" );
		this.xml.append( "                  </AccessControlList>\r\n" );
		this.xml.append( "                </MethodInstance>\r\n" );
		this.xml.append( "              </MethodInstances>\r\n" );
		this.xml.append( "            </Method>\r\n" );
	}

	/**
	 * Writes the Identifiers block and opens Methods before its own Creator method, so it must be
	 * the first writer called; it posts to the bare collection URL with every field as input and
	 * returns the created record.
	 */
	private void writeCreateMethod() throws QbException3
	{
		String Methodname = "Create" + this.tableName;
		String creatorField_tag = "CreatorField";
		String ikey;
		// One Identifier is written per key field, and the key parameters in other methods refer
		// to these names through IdentifierName.
		this.xml.append( "          <Identifiers>\r\n" );
		for ( Enumeration myEnum = this.keys.keys(); myEnum.hasMoreElements(); )
		{
			ikey = (String) myEnum.nextElement();
			this.xml.append( "            <Identifier Name=\"" + ikey + "\" TypeName=\"" + toDataType( (FieldDefinition) this.keys.get( ikey ) ) + "\" />\r\n" );
		}
		this.xml.append( "          </Identifiers>\r\n" );
		// Methods is opened here and closed only by writeDeleteMethod.
		this.xml.append( "          <Methods>\r\n" );
		this.xml.append( "            <Method Name=\"Create" ).append( this.tableName ).append( "\" DefaultDisplayName=\"Create " ).append( this.tableName ).append( "\" IsStatic=\"false\">\r\n" );
		this.xml.append( "              <Properties>\r\n" );
		this.xml.append( "                <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/" ).append( this.tableName ).append( "</Property>\r\n" );
		this.xml.append( "              </Properties>\r\n" );
		this.xml.append( "              <AccessControlList>\r\n" );
		this.xml.append( "                <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                  <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                </AccessControlEntry>\r\n" );
		this.xml.append( "              </AccessControlList>\r\n" );
		this.xml.append( "              <Parameters>\r\n" );
		writeFieldParameters( creatorField_tag );
		// The return parameter and its descriptor are named after the method, for example
		// "CreateOrder", matching ReturnParameterName below.
		this.xml.append( "                <Parameter Name=\"@" ).append( Methodname ).append( "\" Direction=\"Return\">\r\n" );
		this.xml.append( "                  <TypeDescriptor Name=\"" ).append( Methodname ).append( "\" DefaultDisplayName=\"" ).append( Methodname ).append( "\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">\r\n" );
		this.xml.append( "                    <TypeDescriptors>\r\n" );
		writeTypeDescriptors();
		this.xml.append( "                    </TypeDescriptors>\r\n" );
		this.xml.append( "                  </TypeDescriptor>\r\n" );
		this.xml.append( "                </Parameter>\r\n" );
		this.xml.append( "              </Parameters>\r\n" );
		this.xml.append( "              <MethodInstances>\r\n" );
		this.xml.append( "                <MethodInstance Name=\"" ).append( Methodname ).append( "\" Type=\"Creator\" ReturnParameterName=\"@" ).append( Methodname ).append( "\" ReturnTypeDescriptorPath=\"" ).append( Methodname ).append( "\">\r\n" );
		this.xml.append( "                  <AccessControlList>\r\n" );
		this.xml.append( "                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Edit\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"Execute\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SelectableInClients\" />\r\n" );
		this.xml.append( "                      <Right BdcRight=\"SetPermissions\" />\r\n" );
		this.xml.append( "                    </AccessControlEntry>\r\n" );
		this.xml.append( "                  </AccessControlList>\r\n" );
		this.xml.append( "                </MethodInstance>\r\n" );
		this.xml.append( "              </MethodInstances>\r\n" );
		this.xml.append( "            </Method>\r\n" );
	}

	/**
	 * Writes one input parameter per field, marking each with the given tag set to true, for
	 * example CreatorField="true". Key fields also get IdentifierName, and date fields get UTC
	 * normalization.
	 */
	private void writeFieldParameters( String fieldType_tag )
	{
		for ( int ii = 0; ii < this.table.attributes.size(); ii++ )
		{
			FieldDefinition field = (FieldDefinition) this.table.attributes.get( ii );
			String ftype = toDataType( field );
			this.xml.append( "                <Parameter Name=\"@" ).append( field.name ).append( "\" Direction=\"In\">\r\n" );
			this.xml.append( "                  <TypeDescriptor Name=\"" ).append( field.name ).append( "\" DefaultDisplayName=\"" ).append( field.name ).append( "\" TypeName=\"" ).append( ftype ).append( "\" " ).append( field.key ? "IdentifierName=\"" + field.name + "\" " : "" ).append( fieldType_tag ).append( "=\"true\">\r\n" );
			// This match is case-sensitive, unlike toDataType, which lower-cases first; a type
			// "DateTime" therefore maps to System.DateTime but gets no Interpretation block here.
			if ( ( field.dataType.equals( "datetime" ) ) || ( field.dataType.equals( "date" ) ) )
			{
				this.xml.append( "                    <Interpretation>\r\n" );
				this.xml.append( "                      <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n" );
				this.xml.append( "                    </Interpretation>\r\n" );
			}
			this.xml.append( "                  </TypeDescriptor>\r\n" );
			this.xml.append( "                </Parameter>\r\n" );
		}
	}

	/**
	 * Writes the per-field descriptors shared by the create, read-specific and read-all return
	 * shapes, always at the same indentation whatever the nesting depth.
	 */
	private void writeTypeDescriptors()
	{
		for ( int ii = 0; ii < this.table.attributes.size(); ii++ )
		{
			FieldDefinition field = (FieldDefinition) this.table.attributes.get( ii );
			String ftype = toDataType( field );
			if ( ( !field.dataType.equals( "datetime" ) ) && ( !field.dataType.equals( "date" ) ) )
			{
				// Non-date key fields are marked as identifiers and read-only, so clients cannot
				// edit the values that address the record.
				if ( field.key )
				{
					this.xml.append( "                      <TypeDescriptor Name=\"" ).append( field.name ).append( "\" DefaultDisplayName=\"" ).append( field.name ).append( "\" TypeName=\"" ).append( ftype ).append( "\"" ).append( " IdentifierName=\"" ).append( field.name ).append( "\"" ).append( " ReadOnly=\"true\"" ).append( " ></TypeDescriptor>\r\n" );
				}
				else
				{
					this.xml.append( "                      <TypeDescriptor Name=\"" ).append( field.name ).append( "\" DefaultDisplayName=\"" ).append( field.name ).append( "\" TypeName=\"" ).append( ftype ).append( "\"></TypeDescriptor>\r\n" );
				}
			}
			else
			{
				// Date fields get UTC normalization but no IdentifierName or ReadOnly, even when
				// they are keys.
				this.xml.append( "                      <TypeDescriptor Name=\"" ).append( field.name ).append( "\"" ).append( " DefaultDisplayName=\"" ).append( field.name ).append( "\" TypeName=\"" ).append( ftype ).append( "\">\r\n" );
				this.xml.append( "                        <Interpretation>\r\n" );
				this.xml.append( "                          <NormalizeDateTime LobDateTimeMode=\"UTC\"/>\r\n" );
				this.xml.append( "                        </Interpretation>\r\n" );
				this.xml.append( "                      </TypeDescriptor>\r\n" );
			}
		}
	}

	/**
	 * Converts the buffer with StringUtils2.toBytes and writes and flushes it only when an output
	 * stream exists, then empties the buffer either way; any exception is wrapped in a
	 * QbException3 with the cause's details.
	 */
	private void flushResponse( RequestContext item ) throws QbException3
	{
		try
		{
			byte[] cont = StringUtils2.toBytes( this.xml.toString() );
			if ( item.outputStream != null )
			{
				item.outputStream.write( cont );
				item.outputStream.flush();
			}
			// Resetting the buffer lets onError, or a later call, start from empty text.
			this.xml = new StringBuffer();
		}
		catch ( Exception ex )
		{
			throw new QbException3( "rsb:console_repsonse", "Unable to write ect to the response.The write failed because of the following error." + EncodingException.getDetails( ex ) );
		}
	}

	// Maps a field type to its .NET type name; nullable non-key fields get a Nullable wrapper.
	private String toDataType( FieldDefinition field )
	{
		// An empty type skips the mapping and is returned as it stands, subject only to the
		// Nullable check below.
		String ft = field.dataType;
		if ( !StringUtils2.isEmpty( ft ) )
		{
			// Matching is done on the lower-cased name, so "INT" and "Integer" both give
			// System.Int32, while an unlisted name such as "float" falls through to System.String.
			ft = ft.toLowerCase();
			if ( ( ft.equals( "int" ) ) || ( ft.equals( "integer" ) ) )
				ft = "System.Int32";
			else if ( ft.equals( "long" ) )
				ft = "System.Int64";
			else if ( ft.equals( "decimal" ) )
				ft = "System.Decimal";
			else if ( ( ft.equals( "boolean" ) ) || ( ft.equals( "bool" ) ) )
				ft = "System.Boolean";
			else if ( ft.equals( "double" ) )
				ft = "System.Double";
			else if ( ( ft.equals( "datetime" ) ) || ( ft.equals( "date" ) ) )
				ft = "System.DateTime";
			else
				ft = "System.String";
		}
		// Only nullable non-key, non-string types are wrapped; for example, a nullable "long"
		// gives "System.Nullable`1[System.Int64]", while the same field as a key stays
		// "System.Int64".
		if ( ( !field.key ) && ( ( field.nullable ) && ( !ft.equals( "System.String" ) ) ) )
			ft = "System.Nullable`1[" + ft + "]";
		return ft;
	}
}
