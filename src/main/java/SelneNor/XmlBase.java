package SelneNor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * XmlBase receives XML parser callbacks and maps the parsed element and attribute values into
 * ParamMap items. It also provides some helpful methods that allow easy parsing of XML to create
 * ParamMap items.
 */
public class XmlBase implements TraceSink
   {
   // public members

   /**
    * Payload type for XML data.
    */
   public static String XML_TYPE = "xml";

   /**
    * Payload type for JSON data.
    */
   public static String JSON_TYPE = "json";

   // fields

   protected Exception parseError; // Exception which may have occurred while parsing
   protected Hashtable pathMappings; // Default mapping of path values to output field names
   protected Hashtable pathAliases = new Hashtable(); // Secondary mapping of plain element paths to output field names
   protected Hashtable<String, Vector<String>> repeatedValues = new Hashtable<String, Vector<String>>(); // Mapped field names and their values found outside a root context
   protected Hashtable<String, String> includePaths = new Hashtable<String, String>(); // Root paths for which the data is to be retained.
   protected Hashtable<String, String> skipPaths = new Hashtable<String, String>(); // Paths whose blocks are collected into separate pending items
   protected Hashtable<String, String> wildcardPaths = new Hashtable<String, String>(); // Wilcard paths that will used as collection roots
   protected ArrayList<ParamMap> results = new ArrayList<ParamMap>(); // Fully parsed results to be returned to consumer
   /**
    * Skip-path blocks already closed and waiting for their context to close; each becomes one
    * result.
    */
   protected ArrayList<ParamMap> pendingItems = new ArrayList<ParamMap>();
   protected ArrayList<Hashtable> depthCounters = new ArrayList<Hashtable>(); // Element counters for each parser depth
   protected int depth = 0; // Current depth in the node hierarchy
   protected ParamMap rootItem; // Record of field and values for current root context
   protected ParamMap alternateItem; // Alternate context record
   private boolean enabled = false; // Whether to generate enabled(full) records
   protected StringBuilder currentPath = new StringBuilder(1024); // Element path including repeat indexes
   protected StringBuilder currentPlainPath = new StringBuilder(1024); // Element path without repeat indexes
   protected StringBuilder currentRawPath = new StringBuilder(1024); // Element path, restarted at a matched wildcard root
   protected Vector<Integer> pathLengths = new Vector<Integer>(); // Lengths of the path before each open element
   protected Vector<Integer> plainPathLengths = new Vector<Integer>(); // Lengths of the plain path before each open element
   protected Vector<Integer> rawPathLengths = new Vector<Integer>(); // Lengths of the raw path before each open element
   protected String rootPath; // The root path that marks the beginning and the end of current context
   protected String collectPath; // Path of the block whose values are written to the alternate item
   protected String wildcardMatch; // Value of collection path if configured path matched wildcards
   protected String namespacePrefix = ""; // Current namespace prefix
   protected int childCount = 0; // Number of attributes of the current element
   protected int index = 0; // Index of repeating elements
   protected boolean collecting = false; // Whether parsing is inside a root context
   protected boolean collectingRepeated = false; // Collecting values for repeated collect path
   public boolean retainOrder = true; // Whether to generate field names for unmapped paths
   private boolean emitOrder = true; // Whether to write the order of generated fields
   private boolean skipDuplicates = false; // Whether to skip generated fields for elements that contain child elements
   private boolean keepBrackets = false; // Whether to keep square brackets in generated field names
   protected String encoding = "utf-8"; // Expected character encoding of incoming data
   protected StringBuffer textBuffer = new StringBuffer(); // Value that has been streamed so far, pending an element tag end
   protected boolean namespaced = false; // Whether to include namespace prefix in output field names
   protected String defaultNamespace = null; // Default namespace prefix for mapped field names
   protected boolean indexed = true; // Whether to index vector paths
   private String lastPath = ""; // Indexed path of the current element

   Hashtable valueMappings = new Hashtable(); // Paths whose values are joined into one field

   Hashtable<String, StringBuilder> attributeValues = new Hashtable<String, StringBuilder>(); // Joined values found outside a root context
   Hashtable<String, StringBuilder> collectedValues = new Hashtable<String, StringBuilder>(); // Joined values found inside a root context
   Hashtable<String, StringBuilder> collectedRepeatedValues = new Hashtable<String, StringBuilder>(); // Joined values found inside a repeated block
   private String separator = ","; // Separator to use for joining repeated value mappings
   private char pathSeparator = '_'; // Default separator to use for converting field path to name
   private Hashtable indexedKeys = new Hashtable(); // Normalized keys whose original value mapping contained an index
   private Hashtable skippedPaths = new Hashtable(); // Paths of elements that contain child elements
   private String format = XML_TYPE; // Format of fields defined to capture repeated elements and attributes
   private Hashtable fieldMap = new Hashtable(); // Fields defined to consume compplex sub-documents
   private boolean capturing = false; // Whether a sub-document is currently being captured
   private StringBuilder captureBuffer = new StringBuilder(1024); // Buffer to store child nodes for capture
   protected Vector<Integer> captureOffsets = new Vector<Integer>(); // Offsets of individual nodes being captured
   private XmlWriter2 xmlWriter;
   private XPathBuilder jsonWriter;

   protected RequestContext3 context; // Request context

   XmlPathReader parser; // Parser instance

   protected ItemListener listener; // Listener for incremental outputs

   // main methods

   /**
    * Create instance for the specified request context.
    * @param context   Request context for which to create items
    * @throws QbException3  If the context is null
    */
   public XmlBase( RequestContext3 context ) throws QbException3
      {
      if ( context == null )
         throw new QbException3("RSBXmlBase","The context must be specified for RSBXmlBase to create items.");
      this.context = context;
      // Later root and alternate items are copied from these two through ItemUtils.copyItem.
      rootItem = context.createItem();
      alternateItem = context.createItem();
      if ( isEnabled() )
         setEnabled( true );
      }

   /**
    * Sets whether items should be generated with full metadata.
    * @param enable  Metadata will be included if true
    */
   public void setEnabled( boolean enable )
      {
      rootItem.setEnabled( enable );
      alternateItem.setEnabled( enable );
      enabled = enable;
      }

   /**
    * Returns whether items should be generated with full metadata.
    * @return True if items will be enabled.
    */
   public boolean isEnabled()
      {
      return enabled;
      }

   // methods to handle parsing and callbacks

   /**
    * Parses the specified XML and creates items from the document root.
    * @param content  XML content to be parsed
    * @throws QbException3  If a parse error occurs
    */
   public void parse( String content ) throws QbException3
      {
      parseWithPath( content, null, "/", true );
      }


   /**
    * Parses the specified XML and creates items at the given path.
    * @param content  XML content to be parsed
    * @param path     Root path of the items to create
    * @throws QbException3  If a parse error occurs
    */
   public void parseFrom( String content, String path ) throws QbException3
      {
      parseWithPath( content, null, path, true );
      }


   /**
    * Parses the specified XML and creates items at the given path.
    * @param content   XML content to be parsed
    * @param mappings  Mappings to apply when building items
    * @param path      Root path of the items to create
    * @param order     Whether to generate fields for unmapped paths
    * @throws QbException3  If a parse error occurs
    */
   public void parseWithPath( String content, Hashtable mappings, String path, boolean order ) throws QbException3
      {
      ArrayList<String> paths = new ArrayList<String>();
      paths.add(path);
      parseWithPaths( content, mappings, paths, order );
      }

   /**
    * Parses the specified XML and creates items at the given paths.
    * @param content   XML content to be parsed
    * @param mappings  Mappings to apply when building items
    * @param paths     Root paths of the items to create
    * @param order     Whether to generate fields for unmapped paths
    * @throws QbException3  If a parse error occurs
    */
   public void parseWithPaths( String content, Hashtable mappings, ArrayList<String> paths, boolean order ) throws QbException3
      {
      initialize( mappings, paths, order );
      startParse( content );
      finishParse();
      }

   /**
    * Initialize parameters before beginning the parse process.
    * @param mappings  Mappings to apply when building items
    * @param path      Root path of the items to create, or empty for the document root
    * @param order     Whether to generate fields for unmapped paths
    * @throws QbException3 If the parser cannot be created
    */
   public void initializeWithPath( Hashtable mappings, String path, boolean order ) throws QbException3
      {
      ArrayList<String> paths = new ArrayList<String>();
      // An empty path leaves the list empty, which initialize treats as the document root.
      if ( path.length() > 0 )
         paths.add(path);
      initialize( mappings, paths, order );
      }

   /**
    * Initialize parameters before beginning the parse process.
    * @param mappings  Mappings to apply when building items
    * @param paths     Root paths of the items to create
    * @param order     Whether to generate fields for unmapped paths
    * @throws QbException3 If the parser cannot be created
    */
   public void initialize( Hashtable mappings, ArrayList<String> paths, boolean order ) throws QbException3
      {
      // A new parser is made on each call. setPreserveWhitespace uses it, so it must be called
      // after this.
      parser = new XmlPathReader( this );
      parser.setStrict( false );
      parser.setAutoClose( false );
      parser.setConfig("CacheContent=False");
      retainOrder = order;
      pathMappings = normalizeKeys( mappings );
      // Only the first entry is compared with "/", and in that case the other entries are ignored.
      // The context is open from the start and never closes, so rootItem gathers everything and
      // finishParse adds it.
      if (paths.size() == 0 || paths.get(0).equals("/"))
         {
         includePaths.put("/","/");
         rootPath = "/";
         collecting = true;
         }
      else
         {
         Hashtable normalized = new Hashtable();
         String transformed;
         for (String path : paths)
            {
            if (path.endsWith("/*"))
               {
               // Wildcard paths are stored as given, without normalizePath. This table is added
               // to, never replaced, so entries from earlier calls remain.
               wildcardPaths.put(path, path);
               }
            else
               {
               transformed = normalizePath(path);
               normalized.put(transformed, transformed);
               }
            }
         // Replaces any include paths set before.
         includePaths = normalized;
         }
      }

   /**
    * Starts parsing the specified XML text.
    * @param text  Text to be parsed
    * @throws QbException3  If the text is invalid.
    */
   public void startParse( String text ) throws QbException3
      {
      // Callbacks store errors in parseError instead of throwing, and they surface here.
      throwPendingError();
      parser.parse( text );
      }

   /**
    * Finishes parsing and passes the created items on.
    * @throws QbException3  If the text is invalid
    */
   public void finishParse() throws QbException3
      {
      // rootItem holds whatever was written since the last context closed, or everything in root
      // mode, and is kept only if it has values.
      throwPendingError();

      // Handle any changes at the root level
      if ( ItemUtils.hasValues( rootItem, isEnabled() ) )
         results.add( rootItem );

      // Copy the repeated values into output items and pass them on
      flushResults();
      }

   /**
    * Whether to preserve spaces in text outside of XML tags.
    * @param preserve  Spaces will be preserved, if preserve is true.
    */
   public void setPreserveWhitespace( boolean preserve )
      {
      parser.setConfig( "PreserveWhitespace=" + preserve );
      }

   /**
    * Whether to prefix field names with XML namespaces.
    * @param namespaced  Namespace prefixes will be prepended to field names, when namespaced is true.
    */
   public void setNamespaced( boolean namespaced )
      {
      this.namespaced = namespaced;
      }

   /**
    * Whether to notate repeat elements with integer indexes.
    * @param indexed Indexes will be displayed at the end of field names, when indexed is true.
    */
   public void setIndexed( boolean indexed )
      {
      this.indexed = indexed;
      }

   /**
    * Sets default namespace prefix when generating output field names.
    * @param namespace  Default namespace
    */
   public void setDefaultNamespace( String namespace )
      {
      defaultNamespace = namespace;
      }

   /**
    * Sets whether square brackets are to be retained in generated field names.
    * @param brackets Brackets will be retained when true
    */
   public void setKeepBrackets( boolean brackets )
      {
      keepBrackets = brackets;
      }

   /**
    * Sets whether to skip generated fields for elements that contain child elements.
    * @param skip Such fields are skipped when true
    */
   public void setSkipDuplicates( boolean skip )
      {
      skipDuplicates = skip;
      }

   /**
    * Adds the specified path to the list of paths to be skipped.
    * @param path Path to be skipped
    */
   public void addSkipPath( String path )
      {
      String transformed = normalizePath(path);
      skipPaths.put(transformed, transformed);
      }


   /**
    * Sets paths to be skipped from the list of paths.
    * @param paths Paths to be skipped
    */
   public void setSkipPaths( ArrayList<String> paths )
      {
      Hashtable skipped = new Hashtable();
      String transformed;
      for (String path : paths)
         {
         transformed = normalizePath(path);
         skipped.put(transformed, transformed);
         }
      skipPaths = skipped;
      }

   /**
    * Sets secondary mappings of element paths to output field names.
    * @param aliases Element paths and their mapped output field names
    */
   public void setPathAliases( Hashtable aliases )
      {
      pathAliases = normalizeKeys( aliases );
      }

   /**
    * Sets a mapping of object fields to capturable sub-documents or repeated elements and attributes.
    * @param map Object field mappings
    */
   public void setFieldMap( Hashtable map )
      {
      fieldMap = map;
      }

   /**
    * Sets the map of fields to be used to map arrays to individual values.
    * @param mapping  Field values and names for keys indicating arrays
    */
   public void setValueMappings( Hashtable mapping )
      {
      valueMappings = mapKeys( mapping, indexedKeys );
      }

   /**
    * Sets output format for repeated elements and attributes.
    * @param type Output format
    */
   public void setFormat( String type )
      {
      // Anything other than "json" or "xml", in any case, is ignored and the format stays
      // unchanged.
      String lower = type.toLowerCase();
      if ( lower.equals( JSON_TYPE ) || lower.equals( XML_TYPE ) )
         {
         format = lower.toLowerCase();
         }
      }

   /**
    * Sets the separator to be used when joining repeated values of a field.
    * @param sep  Separator string
    */
   public void setSeparator( String sep )
      {
      separator = sep;
      }

   /**
    * Sets whether the order of generated fields is written to the items.
    * @param order Order of generated fields will be added if true.
    */
   public void setEmitOrder( boolean order )
      {
      emitOrder = order;
      }

   /**
    * Sets the expected encoding for incoming data.
    * @param enc Encoding used for incoming data
    */
   public void setEncoding( String enc )
      {
      encoding = enc;
      }

   /**
    * Sets a listener to handle batch processing.
    * @param listener Listener instance to handle batch processing.
    */
   public void setListener( ItemListener listener )
      {
      this.listener = listener;
      }

   /**
    * Converts backslashes to slashes, adds a leading slash, removes a trailing slash,
    * removes [0] indexes and strips namespace prefixes from each step.
    * @param pattern Value to filter
    * @return Filtered path
    */
   public String normalizePath( String pattern )
      {
      if ( pattern.length() <= 0 )
         return "";
      // Example: ns:a\b[0]/c:d/ becomes "/a/b/d". Other indexes such as "[1]" are kept, and "/"
      // alone becomes "".
      String path = pattern.replaceAll("\\\\","/");
      if ( ! path.startsWith("/") )
         {
         path = "/" + path;
         }
      if ( path.endsWith("/") )
         path = path.substring(0, path.length() - 1 );

      // Remove [0] indexes to simulate XPath behavior
      String[] steps = StringUtils2.split( path.replaceAll( "\\[0\\]", "") , "/" );

      // Convert to list of namespaces stripped paths
      String transform = "";
      for (int i = 0; i < steps.length; i++)
         {
         if ( ! StringUtils2.isEmpty( steps[i] ) )
            {
            // With no colon, indexOf gives -1 and the whole step is kept.
            int colon = steps[i].indexOf(':');
            transform += "/" + steps[i].substring(colon+1,steps[i].length());
            }
         }
      return transform;
      }

   /**
    * Gets a modifiable copy of the given mapping table with normalized keys
    * @param mappings Mapping values that need normalization
    * @return A normalized copy of the given hashtable
    */
   public Hashtable normalizeKeys( Hashtable mappings )
      {
      return mapKeys( mappings, null );
      }

   /**
    * Copies mappings with every key passed through normalizePath, keeping the values as given;
    * keys must be Strings. When two keys normalize alike, the one the enumeration reaches last
    * wins. If indexMap is given, it maps each normalized key back to its original for keys that
    * contained "[0]".
    */
   public Hashtable mapKeys( Hashtable mappings, Hashtable indexMap )
      {
      Hashtable transform = new Hashtable();
      if ( mappings == null )
         return transform;

      Enumeration keys = mappings.keys();
      String path;
      String mapping;
      String key;
      while( keys.hasMoreElements() )
         {
         key = (String) keys.nextElement();
         mapping = (String)mappings.get(key);
         path = normalizePath(key);
         transform.put( path, mapping );
         if ( indexMap != null && key.indexOf("[0]") > 0 )
            indexMap.put( path, key );
         }

      return transform;
      }

   /**
    * Throws the pending parse error, if any.
    * @throws QbException3 The pending parse error
    */
   private void throwPendingError() throws QbException3
      {
      // parseError is never cleared, so every later call throws the same error again.
      if ( parseError != null )
         {
         if ( parseError instanceof QbException3 )
            throw (QbException3)parseError;
         else
            throw new QbException3("XML parsing error.", StringUtils2.errorMessage(parseError) );
         }
      }

   /**
    * Copies the repeated values into output items and passes each item on.
    * @throws QbException3  If an error occurs when processing XML data
    */
   private void flushResults() throws QbException3
      {
      // With full metadata, only the first result's names are sorted, and both outside-context
      // tables are replaced by their prepared forms before copying.
      if( isEnabled() && results.size() > 0 )
         {
         StringUtils2.sort( results.get(0).getNames() );
         repeatedValues = ItemUtils.prepareRepeated( repeatedValues );
         attributeValues = ItemUtils.prepareCollected( attributeValues );
         }

      ParamMap row;
      for ( int index = 0; index < results.size(); index++ )
         {
         // Transfer any repeating values collected during parsing
         row = context.getOutputItem();
         if ( isEnabled() )
            row.setEnabled( true );
         row.setName("*");
         row.copyFrom( results.get(index) );

         // Process accumulated mappings of repeating values
         Enumeration keys = repeatedValues.keys();
         while ( keys.hasMoreElements() )
            {
            String key = (String)keys.nextElement();
            Iterator<String> values = repeatedValues.get(key).iterator();
            while ( values.hasNext() )
               {
               row.addValue( key, values.next() );
               }
            }

         // Process accumulated mappings for repeated attributes
         Enumeration attribs = attributeValues.keys();
         while ( attribs.hasMoreElements() )
            {
            String attr = (String)attribs.nextElement();
            row.addValue( attr, attributeValues.get( attr ).toString() );
            }

         // Pass the item to the listener, if defined, or else to the context.
         if ( listener == null )
            context.submitItem();
         else
            listener.process( context );
         }
      }

   /**
    * Collects results for auxiliary fields that may be used instead of a callback.
    * If you use this method, then you must manually add the resutls to your request context.
    * @return Collected result list
    * @throws QbException3 If an error occurs when processing XML data
    */
   public ArrayList<ParamMap> collectResults() throws QbException3
      {
      throwPendingError();

      // Handle any changes at the root level
      if ( ItemUtils.hasValues( rootItem, isEnabled() ) )
         results.add( rootItem );

      if ( isEnabled() && results.size() > 0 )
         {
         StringUtils2.sort( results.get(0).getNames() );
         repeatedValues = ItemUtils.prepareRepeated( repeatedValues );
         attributeValues = ItemUtils.prepareCollected( attributeValues );
         }

      // Values are added to the stored result items themselves, so the returned list is the same
      // one getResults gives.
      for ( int index = 0; index < results.size(); index++ )
         {
         // Process accumulated mappings of repeating values
         Enumeration keys = repeatedValues.keys();
         while ( keys.hasMoreElements() )
            {
            String key = (String)keys.nextElement();
            Iterator<String> values = repeatedValues.get(key).iterator();
            while ( values.hasNext() )
               {
               results.get(index).addValue( key, values.next() );
               }
            }

         // Process accumulated mappings for repeated attributes
         Enumeration attribs = attributeValues.keys();
         while ( attribs.hasMoreElements() )
            {
            String attr = (String)attribs.nextElement();
            results.get(index).addValue( attr, attributeValues.get( attr ).toString() );
            }
         }
      return results;
      }

   /**
    * Gets results that were collected from auxiliary fields. 
    * @return Collected result list
    * @throws QbException3 If an error occurs when processing XML data
    */
   public ArrayList<ParamMap> getResults() throws QbException3
      {
      return this.results;
      }

   /**
    * Records the element at the beginning of a new depth hierarchy.
    * @param name  Name of the element
    */
   private void enterElement( String name )
      {
      depth += 1;

      if ( namespaced )
         name = namespacePrefix + ":" + name;

      // Empty leftover counters at the beginning of deeper hierarchies
      if ( depthCounters.size() < depth )
         {
         depthCounters.add( new Hashtable() );
         }
      else if ( depth < depthCounters.size() )
         {
         for ( int item = depth; item < depthCounters.size(); item++ )
            {
            depthCounters.get(item).clear();
            }
         }
      // Increment the counter for the current hierarchy level and element
      if ( ! currentPath.toString().equals( rootPath ) && ! skipPaths.contains( currentPath.toString() ) )
         {
         int i = 0;
         if ( depthCounters.get(depth-1).containsKey( name ) )
            {
            i = (Integer) depthCounters.get(depth-1).get( name );
            i += 1;
            depthCounters.get(depth-1).put( name, i );
            }
         else
            depthCounters.get(depth-1).put( name, i );
         index = i;

         if (index >= 1)
            {
            if (indexed)
               currentPath.append("[").append(index).append("]");
            if (capturing)
               captureBuffer.append("[").append(index).append("]");
            }
         }
      else
         index = 0;
      }

   /**
    * Sets the character to separate child nodes when building field paths.
    * @param sep Separator character
    */
   public void setPathSeparator( char sep )
      {
      pathSeparator = sep;
      }

   /**
      * Converts the specified XPath style name to an underlined field path.
    * @param path Path to be converted
    * @return Field name
    */
   private String buildPath( String path )
      {
      // Whenever a context is open, the argument is replaced by the path relative to the context
      // root; otherwise "/" stays and becomes a bare separator, as it does for the root element
      // itself. Inside a skip block the plain path is used, so those names carry no indexes. With
      // root "/r", "/r/a/b[2]" gives "a_b_2", or "a_b[2]" with keepBrackets, and dots are dropped.
      if ( collectingRepeated )
         {
         if ( collectPath.length() <= currentPlainPath.length() )
            path = currentPlainPath.substring( rootPath.equals("/") ? 1 : rootPath.length()+1 );
         } 
      else if ( collecting )
         {
         int rootLength = rootPath.length();
         if ( rootLength == 1 && rootPath.equals("/") )
            path = currentPath.substring( rootLength );
         else if ( rootLength < currentPath.length() )
            path = currentPath.substring( rootLength+1 );
         }
      char[] clean = new char[path.length()];
      char letter;
      int index = 0;
      for ( int i=0; i<path.length(); i++ )
         {
         letter = path.charAt(i);
         if ( letter == '/' || ( letter == '[' && ! keepBrackets ) )
            {
            clean[index] = pathSeparator;
            index++;
            }
         else if ( letter != '.' && ( letter != ']' || keepBrackets ) )
            {
            clean[index] = letter;
            index++;
            }
         }
      return new String(clean,0,index);
      }

   /**
    * Qualifies the specified name with a namespace prefix, if defined.
    * @param name Name to be qualified
    * @return Name with namespace prefix.
    */
   private String qualify( String name )
      {
      String qualified = name;

      // Check whether the name is already part of a namespace
      if ( defaultNamespace != null && ! StringUtils2.isEmpty( defaultNamespace ) && name.indexOf(':') == -1 )
         qualified = defaultNamespace + ":" + name;

      return qualified;
      }

   // methods for parser callbacks

   /**
    * Appends the unescaped text to the value of the current element.
    * @param scope  Text to append.
    */
   @Override
   public void enterScope( String scope )
      {
      if ( parseError != null )
         return;

      try
         {
         // Text from this callback is unescaped, while recordPair appends its text as given.
         textBuffer.append( StringUtils2.unescape( scope ) );
         }
      catch ( Exception e )
         {
         parseError = e;
         }
      }

   /**
    * Handles the start of an element and its attributes.
    * @param uri        Namespace URI of the element.
    * @param localName  Local name of the element.
    * @param name       Qualified name of the element.
    * @param hasAtts    Whether the element has attributes.
    */
   @Override
   public void recordDetail( String uri, String localName, String name, boolean hasAtts )
      {
      if ( parseError != null )
         return;

      // Save the prefix for the namespace
      int i = name.indexOf(':');
      if ( namespaced && i > 0 )
         namespacePrefix = name.substring(0,i);

      // Ignore namespace in processing
      i = localName.indexOf(':');
      if ( i > 0 ) localName = localName.substring(i+1);

      // Handle attributes and child values
      try
         {
         String attPath;
         String attName;
         String attValue;

         // Capture paths of first child node for valid parents
         if ( skipDuplicates && retainOrder && ! skippedPaths.contains( currentPath.toString() ) )
            {
            // Records the parent of the element being started, a path known to contain child
            // elements. With skipDuplicates, no generated field is written for that path at its
            // end tag.
            skippedPaths.put( currentPath.toString(), "" );
            }

         // Process attributes and display values as necessary
         String path;
         childCount = parser.getAttributeCount();
         String wildcardPath = currentPath.toString() + "/*";
         pathLengths.add( currentPath.length() );
         currentPath.append( "/" ).append( localName );
         plainPathLengths.add( currentPlainPath.length() );
         currentPlainPath.append( "/" ).append( localName );
         rawPathLengths.add( currentRawPath.length() );
         currentRawPath.append("/").append(localName);

         if ( capturing )
            {
            captureOffsets.add( captureBuffer.length() );
            captureBuffer.append( "/" ).append(( namespaced ? namespacePrefix + ":" : "" )).append(localName);
            }

         // Taken before enterElement appends this element's index, so lastPath keeps the
         // ancestors' indexes but not the element's own.
         lastPath = currentPath.toString();

         // Increment tracking depthCounters
         if ( indexed || capturing )
            {
            enterElement( localName );
            }

         // Handle The current level
         path = currentPath.toString();
         String plainPath = currentPlainPath.toString(); 
         String mapping;

         if ( ! collecting )
            {
            if ( wildcardPaths.containsKey( wildcardPath ) )
               {
               wildcardMatch = wildcardPath;
               currentRawPath.setLength(0);
               rawPathLengths.clear();
               rawPathLengths.addAll( pathLengths );
               currentRawPath.append(wildcardPath);

               rootPath = plainPath;
               index = 0;
               collecting = true;
               }
            else if ( includePaths.containsKey( path ) || includePaths.containsKey( plainPath ) )
               {
               collecting = true;
               rootPath = plainPath;
               currentPath.setLength(0);
               currentPath.append(plainPath);
               pathLengths.clear();
               pathLengths.addAll( plainPathLengths );
               index = 0;
               }
            }
         if ( skipPaths.contains( plainPath ) )
            {
            collectingRepeated = true;
            collectPath = plainPath;
            index = 0;
            }

         // Handle capture of sub-documents and repeating values
         if ( ! capturing && collecting && fieldMap.size() > 0 
               && ( fieldMap.containsKey( plainPath ) || fieldMap.containsKey( currentRawPath.toString() ) ) )
            {
            // Capture starts at the first element inside a context whose plain or raw path is a
            // fieldMap key. Nested matches are ignored until the capture ends. captureBuffer then
            // holds paths relative to that element, e.g. "/item" and "/item/name", and a new
            // writer is made for each capture.
            capturing = true;
            captureBuffer.setLength(0);
            captureOffsets.clear();

            // Prepare the child buffer to initialize XML or JSON content capture
            captureOffsets.add( captureBuffer.length() );
            captureBuffer.append( "/" ).append(( namespaced ? namespacePrefix + ":" : "" )).append(localName);
            // With indexing off, enterElement was skipped above because capturing was still false.
            // Calling it here keeps depth in step with the decrement at the end tag.
            if ( ! indexed )
               enterElement( localName );

            // Initialize (i.e., re-create) the appropriate writer
            if ( format.equals( XML_TYPE ) )
               {
               xmlWriter = new XmlWriter2();
               xmlWriter.setIndent( false );
               }
            else if ( format.equals( JSON_TYPE ) )
               {
               jsonWriter = new XPathBuilder();
               jsonWriter.setUseAttributes( true );
               }
            }

         // Scan the attributes of the element
         for ( int item = 0; item < childCount; item++ )
            {
            mapping = null;
            attPath = path + "@" + parser.getAttributeName(item);
            attName = plainPath + "@" + parser.getAttributeName(item);
            attValue = lastPath + "@" + parser.getAttributeName(item);

            // Look for values to be definitely used
            if ( pathMappings.containsKey( attPath ) )
               {
               mapping = (String)pathMappings.get( attPath );
               // Outside any context, the value is kept in repeatedValues and later added to every
               // result instead of being written now.
               if ( ! collecting ) // Use when parsing repeated attributes
                  {
                  if ( ! repeatedValues.containsKey( mapping ) )
                     repeatedValues.put( mapping, new Vector<String>() );
                  repeatedValues.get( mapping ).add( parser.getAttributeValue(item) );
                  mapping = null;
                  }
               }
            // Handle attributes for which mapped collected values are defined
            else if ( collectingRepeated && pathMappings.containsKey( plainPath ) )
               {
               // The element itself is mapped, but each attribute is looked up separately; an
               // unmapped attribute gives null and is dropped.
               mapping = (String)pathMappings.get( plainPath + "@" + parser.getAttributeName(item) );
               }
            // Collect any attribute values that match a conigured field
            else if ( valueMappings.containsKey( attValue ) || ( valueMappings.containsKey( attName ) && ! indexedKeys.containsKey( attName ) )  )
               {
               String fieldName = (String)valueMappings.get( attValue );
               if ( StringUtils2.isEmpty( fieldName ) )
                  fieldName = (String)valueMappings.get( attName );

               if ( collectingRepeated )
                  {
                  if ( collectedRepeatedValues.containsKey( fieldName ) )
                     collectedRepeatedValues.get( fieldName ).append( separator ).append(StringUtils2.unescape( parser.getAttributeValue(item) ));
                  else
                     collectedRepeatedValues.put( fieldName, new StringBuilder( StringUtils2.unescape( parser.getAttributeValue(item) ) ) );
                  }
               else if ( collecting )
                  {
                  if ( collectedValues.containsKey( fieldName ) )
                     collectedValues.get( fieldName ).append( separator ).append(StringUtils2.unescape( parser.getAttributeValue(item) ));
                  else
                     collectedValues.put( fieldName, new StringBuilder( StringUtils2.unescape( parser.getAttributeValue(item) ) ) );
                  }
               else
                  {
                  if ( attributeValues.containsKey( fieldName ) )
                     attributeValues.get( fieldName ).append( separator ).append(StringUtils2.unescape( parser.getAttributeValue(item) ));
                  else
                     attributeValues.put( fieldName, new StringBuilder( StringUtils2.unescape( parser.getAttributeValue(item) ) ) );
                  }
               }

            // If there is no direct path mapping, then build a path using the reported name
            else if ( retainOrder && collecting )
               {
               // The generated name is the element's field path, "@" and the attribute name, e.g.
               // "a_b@id".
               mapping = buildPath( "/" ) + "@" + parser.getAttributeName( item );

               // Add the namespace prefix, if applicable
               if ( namespaced && ! StringUtils2.isEmpty( namespacePrefix ) )
                  mapping = namespacePrefix + ":" + mapping;
               }

            // Process the mapped output values
            if ( mapping != null )
               {
               if ( capturing )
                  {
                  if ( format.equals( XML_TYPE ) || format.equals( JSON_TYPE ) )
                     {
                     writeAttributeValue( captureBuffer.toString() + "@" + parser.getAttributeName(item), StringUtils2.unescape( parser.getAttributeValue(item) ) );
                     }
                  }
               else
                  {
                  writeValue( qualify( mapping ), StringUtils2.unescape( parser.getAttributeValue(item) ) );
                  }
               }
            }
         }
      catch ( Exception e )
         {
         parseError = e;
         }

      // Clean up any remaining buffers to prepare for new characters
      textBuffer.setLength(0);
      }

   /**
    * Handles the end of an element.
    * @param uri        Namespace URI of the element.
    * @param localName  Local name of the element.
    * @param name       Qualified name of the element.
    * @param hasAtts    Unused.
    */
   @Override
   public void recordParameter( String uri, String localName, String name, boolean hasAtts )
      {
      if ( parseError != null )
         return;

      // Decrement tracking depthCounters
      if ( capturing || indexed )
         depth -= 1;

      // Ignore namespace when storing value of element
      int i = localName.indexOf(':');
      if ( i > 0 )
         localName = localName.substring(i+1);

      // Store mapped values if defined
      String path = currentPath.toString();
      String plainPath = currentPlainPath.toString();
      try
         {
         String mapping = null;

         // Look for definite mappings
         if ( pathMappings.containsKey(path) )
            {
            mapping = (String)pathMappings.get(path);
            // Outside any context, the text is kept in repeatedValues and later added to every
            // result.
            if ( ! collecting ) // Use when parsing repeated elements
               {
               if ( ! repeatedValues.containsKey( mapping ) )
                  repeatedValues.put( mapping, new Vector<String>() );
               repeatedValues.get( mapping ).add(textBuffer.toString());
               mapping = null;
               }
            }
         else if ( pathAliases.containsKey(plainPath) )
            {
            // Aliases match on the plain path, so every repetition of the element maps to the same
            // field.
            mapping = (String)pathAliases.get(plainPath);
            if ( ! collecting )
               {
               if ( ! repeatedValues.containsKey( mapping ) )
                  repeatedValues.put( mapping, new Vector<String>() );
               repeatedValues.get( mapping ).add(textBuffer.toString());
               mapping = null;
               }
            }

         // Collect any values that match a configured field
         else if ( valueMappings.containsKey( lastPath ) || ( valueMappings.containsKey( plainPath ) && ! indexedKeys.containsKey( plainPath ) )  )
            {
            String fieldName = (String)valueMappings.get( lastPath );
            if ( StringUtils2.isEmpty( fieldName ) )
               fieldName = (String)valueMappings.get( plainPath );

            if ( collectingRepeated )
               {
               if ( collectedRepeatedValues.containsKey( fieldName ) )
                  collectedRepeatedValues.get( fieldName ).append( separator ).append(textBuffer.toString());
                else
                  collectedRepeatedValues.put( fieldName, new StringBuilder( textBuffer.toString() ) );
               }
            else if ( collecting )
               {
               if ( collectedValues.containsKey( fieldName ) )
                  collectedValues.get( fieldName ).append( separator ).append(textBuffer.toString());
               else
                  collectedValues.put( fieldName, new StringBuilder( textBuffer.toString() ) );
               }
            else
               {
               if ( attributeValues.containsKey( fieldName ) )
                  attributeValues.get( fieldName ).append( separator ).append(textBuffer.toString());
               else
                  attributeValues.put( fieldName, new StringBuilder( textBuffer.toString() ) );
               }
            }

         // If there is no direct path mapping, then build a path using the reported name
         else if ( collectingRepeated && pathMappings.containsKey( plainPath ) )
            {
            mapping = (String)pathMappings.get( plainPath );
            }
         else if ( collecting && ! StringUtils2.isEmpty( wildcardMatch ) && pathMappings.containsKey( currentRawPath.toString() ) )
            {
            mapping = (String)pathMappings.get( currentRawPath.toString() );
            }
         else if ( retainOrder && collecting && ( ! skipDuplicates || ! skippedPaths.containsKey( path ) ) )
            { 
            mapping = buildPath("/");

            // Remove the index suffix for elements that have text
            if ( textBuffer.length() > 0 )
               {
               // Only the length of serial is used, so the cut also fits a pathSeparator other
               // than '_'. Example: "a_b_2" with index 2 becomes "a_b", so repeated text elements
               // share one field name.
               String serial = keepBrackets ? "[" + StringUtils2.intToString( index ) + "]" : "_" + StringUtils2.intToString( index );
               if ( index > 0 )
                  mapping = mapping.substring( 0, mapping.length()-serial.length() );
               }

            // Add the namespace prefix, if applicable
            if ( namespaced && ! StringUtils2.isEmpty( namespacePrefix ) )
               mapping = namespacePrefix + ":" + mapping;
            }

         // Process mapped values if a path mapping was found
         if ( capturing )
            {
            writeAttributeValue( captureBuffer.toString(), textBuffer.toString() );
            }
         else if ( mapping != null )
            {
            writeValue( qualify( mapping ), textBuffer.toString() );
            // Every written name is also added under "xml:repeatElementOrder", which records the
            // field order.
            if ( emitOrder )
               writeValue( "xml:repeatElementOrder", mapping );
            }

         // If we are at the root level, then add item(s) to the results
         if ( plainPath.equals(rootPath) )
            {
            // Transfer the collected top-level values
            if ( isEnabled() )
               collectedValues = ItemUtils.prepareCollected( collectedValues );
            Enumeration values = collectedValues.keys();
            String fieldName;
            while ( values.hasMoreElements() )
               {
               fieldName = (String)values.nextElement();
               writeValue( fieldName, collectedValues.get(fieldName).toString() );
               }
            collectedValues.clear();

            collecting = false;

            // Add root value batch before re-creating for a new one
            if ( pendingItems.size() > 0 )
               {
               ParamMap item;
               for (ParamMap pending : pendingItems)
                  {
                  item = ItemUtils.copyItem( context, rootItem, isEnabled() );
                  PathJoiner.copyValues( rootItem, item, false );
                  PathJoiner.copyValues( pending, item, false );
                  results.add( item );
                  }
               pendingItems = new ArrayList<ParamMap>();
               }
            else if ( StringUtils2.isEmpty( wildcardMatch ) || ! ( rootPath+"/*" ).equals( wildcardMatch ) )
               {
               results.add( rootItem );
               }

            // Re-create the root item(s)
            if ( results.size() > 0 )
               rootItem = ItemUtils.copyItem( context, results.get(0), isEnabled() );
            else
               rootItem = ItemUtils.copyItem( context, rootItem, isEnabled() );

            if ( ! StringUtils2.isEmpty( wildcardMatch ) )
               rootPath = wildcardMatch.substring(0,wildcardMatch.length()-2);
            }
         // If we're at the root of a block, save the current alternate item
         else if ( plainPath.equals(collectPath) )
            {
            // Transfer the collected top-level values
            if ( isEnabled() )
               collectedRepeatedValues = ItemUtils.prepareCollected( collectedRepeatedValues );
            // writeValue still targets alternateItem here, because collectingRepeated is cleared
            // only after these values are written.
            Enumeration values = collectedRepeatedValues.keys();
            String fieldName;
            while ( values.hasMoreElements() )
               {
               fieldName = (String)values.nextElement();
               writeValue( fieldName, collectedRepeatedValues.get(fieldName).toString() );
               }
            collectedRepeatedValues.clear();

            collectingRepeated = false;
            collectPath = "";

            // Add the completed item to the list of pending matches
            pendingItems.add(alternateItem);
            alternateItem = ItemUtils.copyItem( context, alternateItem, isEnabled() );
            }
         }
      catch ( Exception e )
         {
         parseError = e;
         }

      // Remove current path level from plain, raw, and stored paths
      i = plainPathLengths.size()-1;
      if ( currentPlainPath.substring(1+plainPathLengths.get(i)).equals( localName ) )
         {
         currentPlainPath.setLength(plainPathLengths.get(i));
         plainPathLengths.remove(i);
         }
      else
         parseError = new QbException3( "RSBXmlBaseFireEndElement", "Unbalanced element tag: " + localName );
      i = pathLengths.size()-1;
      currentPath.setLength(pathLengths.get(i));
      pathLengths.remove(i);
      i = rawPathLengths.size()-1;
      currentRawPath.setLength(rawPathLengths.get(i));
      rawPathLengths.remove(i);

      if ( capturing )
         {
         i = captureOffsets.size()-1;
         if ( i >= 0 )
            {
            captureBuffer.setLength(captureOffsets.get(i));
            captureOffsets.remove(i);
            }
         }
      lastPath = currentPath.toString();

      // namespacePrefix is set only at a start tag that has a prefix, so an unprefixed child
      // started before its parent ends keeps the parent's prefix.
      namespacePrefix = "";
      textBuffer.setLength(0);
      }

   /**
    * Appends text to the value of the current element.
    * @param name  Unused.
    * @param text  Text to append.
    */
   @Override
   public void recordPair( String name, String text )
      {
      if ( parseError != null )
         return;

      textBuffer.append( text );
      }

   // Callbacks that are ignored by this class

   @Override
   public void recordValue( String name, String value )
      {
      }

   @Override
   public void recordNote( String notes )
      {
      }

   @Override
   public void recordCode( int code, String msg )
      {
      }

   @Override
   public void recordList( String idName, String[] list )
      {
      }

   @Override
   public void recordWarning( String text )
      {
      }

   @Override
   public void recordError( String text )
      {
      }

   @Override
   public void recordStatus( String text )
      {
      }

   @Override
   public void exitScope( String scope )
      {
      }
 
   // methods to handle direct sharing of repeated values

   /**
    * Gets a list of mappings of a repeated XPath to a field whose name have been
    * defined in the callers Hashtable. Note that repeated elements with missing
    * mappings are not reported.
    * @return List of mappings of element values to field values
    */
   public Hashtable<String, Vector<String>> getRepeatedValues()
      {
      // Returns the live table. With full metadata, flushResults and collectResults replace it
      // with the prepared table.
      return repeatedValues;
      }

   /**
    * Writes a field value to the output item.
    * @param fieldName Name of the field
    * @param value     Value to be written
    * @throws QbException3 If an error occurs while writing the value
    */
   private void writeValue( String fieldName, String value ) throws QbException3
      {
      // Values go to alternateItem while a skip-path block is open, otherwise to rootItem.
      ParamMap item = rootItem;

      // Choose the appropriate item for output
      if ( collectingRepeated )
         item = alternateItem;

      // Write the value to the item
      if ( ! isEnabled() )
         {
         // Without full metadata, the name is passed through toFieldName. Around "@" each side is
         // converted separately and rejoined, so "a_b@id" keeps its "@". A leading "@" is not
         // split.
         if ( fieldName.indexOf('@') > 0 )
            {
            String[] tokens = StringUtils2.split( fieldName, "@" );
            StringBuilder compat = new StringBuilder();
            for ( int index=0; index < tokens.length; index++ )
               {
               compat.append( StringUtils2.toFieldName( tokens[index] ) );
               if ( index < tokens.length - 1 )
                  compat.append("@");
               }
            fieldName = compat.toString();
            }
         else
            fieldName = StringUtils2.toFieldName( fieldName );
         }
      item.addValue( fieldName, value );
      }

   /**
    * Writes or collects an attribute value to one of the ad hoc parameters.
    * @param fieldPath Path of the node
    * @param value     Value to be written
    * @throws QbException3 If an error occurs while writing the value
    */
   private void writeAttributeValue( String fieldPath, String value ) throws QbException3
      {
      String pathInside = fieldPath;
      // The captured element's own repeat index is dropped from the first step: "/b[1]/c" becomes
      // "/b/c", "/b[1]@id" becomes "/b@id" and "/b[1]" becomes "/b". Searching from 1 skips the
      // leading slash. Indexes on deeper steps, as in "/b/c[1]", are kept.
      int atted = fieldPath.indexOf('[',1);
      int slashed = fieldPath.indexOf('/',1);
      int attrPos = fieldPath.indexOf('@',1);
      if ( atted > 0 && ( slashed < 0 || atted < slashed ) )
         {
         if ( attrPos > 0 && slashed < 0 )
            pathInside = fieldPath.substring( 0, atted ) + fieldPath.substring( attrPos );
         else
            pathInside = fieldPath.substring( 0, atted ) + ( slashed > 0 ? fieldPath.substring( slashed ) : "" );

         }

      // Write nodes to the stream as they come
      if ( format.equals( XML_TYPE ) )
         xmlWriter.addPath( pathInside, value );
      else if ( format.equals( JSON_TYPE ) )
         jsonWriter.addPath( pathInside, value, XmlConstants.STRING_TYPE );

      String rawPath;
      String plainPath = currentPlainPath.toString();
      rawPath = currentRawPath.toString();

      // Write the entire value to the field when the object path is detected
      if ( collecting && ( fieldMap.containsKey( plainPath ) || fieldMap.containsKey( rawPath ) ) && attrPos < 0 )
         {
         if ( format.equals( XML_TYPE ) )
            {
            if ( fieldMap.containsKey( plainPath ) )
               writeValue( (String)fieldMap.get( plainPath ), xmlWriter.toString() );
            else
               writeValue( (String)fieldMap.get( rawPath ), xmlWriter.toString() );
            }
         else if ( format.equals( JSON_TYPE ) )
            {
            if ( fieldMap.containsKey( plainPath ) )
               writeValue( (String)fieldMap.get( plainPath ), jsonWriter.toString() );
            else
               writeValue( (String)fieldMap.get( rawPath ), jsonWriter.toString() );
            }
         capturing = false;
         }
      }
   } // end XmlBase class
