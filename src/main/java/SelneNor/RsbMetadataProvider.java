/*
 * Answers catalog, table, view, column and procedure metadata, and runs queries, by reading script
 * (.rsb) and schema (.rsd) files from the connection location, from a jar, or embedded in the type
 * mapper, and falls back to an inherited parent executor when one is set. Listings come from
 * getTableEntries, which merges file entries (loadRsbEntries) with embedded ones (getEmbeddedInfo)
 * and classifies each by its declared methods. listTables and getProcedures then expand those
 * entries over the catalog/schema pairs from getCatalogSchemas and append the parent's results.
 * Columns and procedure parameters are built from per-file info rows. Queries are checked against
 * get-only schemas, bound, and run from a matching file inside the location, or else passed on to
 * the parent.
 */
package SelneNor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Every override consults the parent executor. Without one, lifecycle calls do nothing, catalog
 * and schema listing throw, and metadata comes only from local and embedded script files.
 */
public class RsbMetadataProvider extends AbstractQueryExecutor {

    public RsbMetadataProvider(QbSession qbSession) {
        super(qbSession);
    }

    @Override
    public boolean isConnected() throws Exception {
        // With no parent there is nothing that can lose contact, so the provider reports itself
        // connected.
        boolean result = true;

        if (parent != null)
            result = parent.isConnected();

        return result;
    }

    @Override
    public void setAutoCommit(boolean logging) throws Exception {
        // Only forwarded. Without a parent the flag is dropped and not kept here.
        if (parent != null)
            parent.setAutoCommit(logging);
    }

    @Override
    public void begin() throws Exception {
        if (parent != null)
            parent.begin();
    }

    @Override
    public void commit() throws Exception {
        if (parent != null)
            parent.commit();
    }

    @Override
    public void rollback() throws Exception {
        if (parent != null)
            parent.rollback();
    }

    @Override
    public int getTimeout() throws Exception {
        if (parent != null)
            return parent.getTimeout();

        // -1 is the value reported when no parent exists.
        return -1;
    }

    @Override
    public void setTimeout(int fetchSize) throws Exception {
        // The value goes to the parent unchanged. Without a parent it is discarded.
        if (parent != null)
            parent.setTimeout(fetchSize);
    }

    @Override
    public String[] getTableNames() throws Exception {
        String[] result = null;

        // Table names come only from the parent. Without one the call fails with a
        // ConnectionException that names the Catalog object.
        if (parent != null) {
            result = parent.getTableNames();
        } else
            throw ErrorFactory2.create("ConnectionException", "Invalid object name '{0}'.",
                    new Object[] { "Catalog" });

        return result;
    }

    @Override
    public NamedParameters[] getSchemas(String theCatalog) throws Exception {
        NamedParameters[] result = null;

        // As with table names, schemas come only from the parent. Without one a
        // ConnectionException names the Schema object.
        if (parent != null) {
            result = parent.getSchemas(theCatalog);
        } else
            throw ErrorFactory2.create("ConnectionException", "Invalid object name '{0}'.",
                    new Object[] { "Schema" });

        return result;
    }

    @Override
    public TableInfo[] getTables(String theCatalog, String theSchema) throws Exception {
        // Tables and views share listTables. The object type decides which schema files qualify,
        // based on their declared methods.
        return listTables(theCatalog, theSchema, ObjectType.ST_TABLE);
    }

    @Override
    public TableInfo[] getViews(String theCatalog, String theSchema) throws Exception {
        return listTables(theCatalog, theSchema, ObjectType.ST_VIEW);
    }

    @Override
    public ColumnInfo[] getColumns(String theCatalog, String theSchema,
            String theTableOrView) throws Exception {
        // This setting only controls timing. Any value other than Never (compared ignoring case)
        // wraps the column lookup in the schema trace, and a missing or empty value counts as
        // Never. For example, OnStart starts the trace, while never or an empty string does not.
        String mgtsSetting = this.connection.getProperty("GenerateSchemaFiles");

        if (StringUtils2.isNullOrEmpty(mgtsSetting))
            mgtsSetting = "Never";
        boolean enableTracing = !StringUtils2.equalsIgnoreCase("Never", mgtsSetting);
        if (enableTracing) {
            this.generateSchemaTrace.start();
        }
        // Only a FROM_SCRIPTINFO source is answered locally, from the table's script info rows.
        // Any other source falls through to the parent, or yields an empty array when there is
        // none.
        SourceType sourceType = MetadataUtils.resolveColumnSource(this.connection
                .getLocation(), getTypeMapper(), theTableOrView);

        try {
            if (sourceType == SourceType.FROM_SCRIPTINFO)
                return buildColumns(theTableOrView, getTableInfo(theTableOrView, true));
        } finally {
            // The finally stops the trace on the early return and also when building the columns
            // throws.
            if (enableTracing)
                this.generateSchemaTrace.stop();

        }
        if (parent != null)
            return parent.getColumns(theCatalog, theSchema, theTableOrView);

        return new ColumnInfo[0];
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalogName, String schemaName)
        throws Exception
    {
        // Procedure entries are the scripts that are not .rsd files, gathered with no name filter.
        // Each one is paired with every catalog/schema combination from getCatalogSchemas, so a
        // single script can yield several ProcedureInfo rows.
        List procs = new ArrayList();
        // Load procedures.
        List procEntries = getTableEntries(ObjectType.ST_STORED_PROCEDURE,
                null);

        // Iterate catalogs and schemas.
        NamedParameters[] ns = getCatalogSchemas(catalogName, schemaName);
        for (NamedParameters params : ns)
        {
            String paramCatalog = params.getNamespace();
            String paramSchema = params.getLocalName();

            // Iterate for ps.
            for (ParamMap props : (List<ParamMap>) procEntries)
            {
                // Get props.
                String baseCatalog = props.get("BaseCatalogName");
                // getTableEntries never sets BaseCatalogName or BaseSchemaName, so these always
                // fall back to the pair being iterated.
                if (StringUtils2.isNullOrEmpty(baseCatalog))
                    baseCatalog = paramCatalog;
                String baseSchema = props.get("BaseSchemaName");
                if (StringUtils2.isNullOrEmpty(baseSchema))
                    baseSchema = paramSchema;
                String tableName = props.get("TableName");
                String description = props.get("Description");

                Hashtable properties = new Hashtable();

                // Only the raw Properties string is carried, under the key Properties, into the
                // procedure's property table.
                properties.put("Properties", props.get("Properties"));

                boolean catalogMatch = true;
                // A filter excludes a row only when both sides are non-null and differ ignoring
                // case. A null filter matches everything. For example, filter Main against MAIN
                // matches, while Main against Other skips the row.
                if (catalogName != null && baseCatalog != null)
                    if (!catalogName.equalsIgnoreCase(baseCatalog))
                        catalogMatch = false;

                // If both schemas are NOT null and do not match, skip this
                // table.
                boolean schemaMatch = true;
                if (schemaName != null && baseSchema != null)
                    if (!schemaName.equalsIgnoreCase(baseSchema))
                        schemaMatch = false;

                // Check the filter.
                if (!catalogMatch || !schemaMatch)
                    continue;

                // Create and add the ti.
                ProcedureInfo ti = new ProcedureInfo(baseCatalog, baseSchema,
                        tableName, "PROCEDURE", description, properties);
                procs.add(ti);
            }
        }

        // Parent defined?
        if (parent != null)
        {
            // Get all parent procedures.
            ProcedureInfo[] parentProcs = parent.getProcedures(
                    catalogName, schemaName);

            // NULL not expected, but ...
            if (parentProcs != null)
                for (ProcedureInfo ti : parentProcs)
                    procs.add(ti);
        }

        return (ProcedureInfo[]) procs.toArray(new ProcedureInfo[procs
                .size()]);
    }

    @Override
    public ForeignKeyInfo[] getProcedureParameters(String catalogName,
            String schemaName, String procName)
        throws Exception
    {
      // Load procedures.
      List procEntries = getTableEntries(ObjectType.ST_STORED_PROCEDURE, null);

      // Load procedure tables into list.
      List procTableList = new ArrayList();
      // Names of known procedure scripts are stored upper-cased so that the membership test below
      // ignores case.
      for (ParamMap props : (List<ParamMap>) procEntries)
      {
          String tableName = props.get("TableName");
          if (!StringUtils2.isNullOrEmpty(tableName))
              procTableList.add(tableName.toUpperCase());
      }

      // Call can raise an exception, so we need to handle it.
      List description = null;
      // A name that matches a procedure script is described through its script info, and any other
      // name through getObjectInfo. A failure in either yields an empty description, which sends
      // the request on to the parent.
      try
      {
          // Known procedure scripts are described by their script info.
          if (procTableList.contains(procName.toUpperCase()))
              description = getTableInfo(procName, false);
          else
              description = getObjectInfo(procName);
      }
      catch (Exception ex)
      {
          description = new ArrayList();
      }

      // Need another list for the return description.
      List metadataInfo = new ArrayList();

      // Loop through the description, collecting the parameters.
      int position = 0;
      // Starts as the requested name. A summary row replaces it with its title, which then applies
      // to every parameter row that follows.
      String tableName = procName;

      // Loop.
      for (ParamMap props : (List<ParamMap>)description)
      {
          String catalog = catalogName;
          String schema = schemaName;
          String dataType = null;

          // Get the 'info:type' column.
          String type = props.get("info:type");

          // The summary row holds the procedure title.
          if (type != null && type.equalsIgnoreCase("summary"))
          {
              // This is the name of the stored procedure ...
              tableName = props.get("info:title");
              continue;
          }

          // It is a parameter.
          String colName = props.get("info:name");
          dataType = props.get("info:datatype");

          // Grab the description.
          String desc = props.get("info:description");

          // A row named '*' is skipped and takes no position.
          if (colName.equals("*"))
              continue;

          // Remove the trailing '#'.
          if (colName.endsWith("#"))
          {
              colName = colName.substring(0, colName.length() - 1 );
          }

          String pec = props.get("info:columnsize");
          // A missing or empty column size defaults to the string 2000.
          if ((pec == null) || (pec.length() <= 0))
              pec = "2000";

          if (type == null)
              type = "";
          else
              type = type.toUpperCase();

          // Only INPUT rows become IN. Every other type becomes OUT, including the empty type that
          // stands in for a missing one.
          String direction = type.equalsIgnoreCase("INPUT") ? "IN" : "OUT";

          Hashtable customTags = new Hashtable();

          // All other:* keys are copied verbatim. info:required is added under the shorter key
          // required.
          String[] otherKeys = props.getKeys("other:*");
          for (int i = 0; i < otherKeys.length; i++)
              customTags.put(otherKeys[i], props.get(otherKeys[i]));
          String required = props.get("info:required");
          if (required != null)
              customTags.put("required", required);

          // Positions count from 0 over emitted parameters only. Summary and '*' rows do not
          // advance them.
          int numPosition = position++;

          ForeignKeyInfo pi = MetadataUtils.newProcedureParamInfo (
                  catalog,
                  schema,
                  tableName,
                  colName,
                  direction,
                  dataType,
                  pec,
                  null, // defaultValue
                  desc,
                  numPosition,
                  customTags
                  );

          metadataInfo.add (pi);
      }

      // If we have it, send it now!
      if (metadataInfo.size() > 0)
          return (ForeignKeyInfo[]) metadataInfo
              .toArray(new ForeignKeyInfo[metadataInfo.size()]);

      if (parent != null)
      {
          // The parent is asked through getProcedureColumns, not getProcedureParameters.
          return parent.getProcedureColumns(catalogName, schemaName, procName);
      }

      return new ForeignKeyInfo[0];
    }

    @Override
    public ResultCursor executeQuery(PreparedQuery request, List<TypedParameter> parameters,
            int flags) throws Exception {
        Query query = request.getQuery();
        // The update check runs before binding, so a write against a get-only schema fails before
        // any parameter work is done.
        checkUpdatable(query);
        // The raw flag skips binding. Otherwise parameters are bound into the query using the
        // configured preferred date formats, or none when that setting is unset.
        if (!BehaviorFlags.isRaw(flags)) {
            QuickBooksUtil.bindParameters(query, parameters,
                    Config.current.getStringArray(ConnectionProperty.PreferredDateFormats,
                            new String[0]));
        }
        int statementType = request.getStatementType();
        // Paging state is reset on every execution, before the script is resolved.
        resetPagingState();
        String scriptName = getQueryName(query, statementType);
        // A quoted name is unquoted so that it can form a file name.
        if (MetadataUtils.isQuotedName(scriptName)) {
            scriptName = MetadataUtils.unquoteName(scriptName);
        }

        // Statement type 1 without a procedure runs the .rsd schema, anything else the .rsb script.
        boolean useSchema = statementType == 1 && query.getProcedure() == null;
        // For example, script Orders with statement type 1 and no procedure resolves to
        // Orders.rsd, while a procedure call resolves to Orders.rsb.
        String fileName = scriptName + "." + (useSchema ? "rsd" : "rsb");
        String filePath = StringUtils2.combinePath(this.connection.getLocation(), fileName);
        // The file runs only when its canonical path lies within the location and it exists on
        // disk or is embedded in the type mapper. The containment test comes first, so a name that
        // leaves the location, such as '../x', is never looked up.
        if (isInsideLocation(fileName, filePath)
                && (StringUtils2.fileExists(filePath) || getTypeMapper().hasEmbeddedFile(fileName))) {
            // The script receives parameters that ParamBuilder derives from the query for this
            // statement type.
            return super.executeScript(request, parameters, flags, filePath,
                    new ParamBuilder(this.connection).buildParams(query, statementType, parameters));
        }
        if (parent != null) {
            return parent.execute(request, parameters, flags);
        }
        // Returns null, not an empty cursor, when neither a local file nor a parent handles the
        // query.
        return null;
    }

    @Override
    public void testConnection() throws Exception {
        if (parent != null)
            parent.testConnection();
    }

    @Override
    public void disconnect() throws Exception {
        // Disconnecting closes the parent rather than forwarding a disconnect call.
        if (parent != null)
            parent.close();
    }

    @Override
    public void connect() throws Exception {
        if (parent != null)
            parent.connect();
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. An empty location uses the working directory as the base. A jar location also uses the
     * working directory, with the bare file name resolved against it. Path.startsWith matches
     * whole name elements, so /data/loc2/x is not inside /data/loc.
     */
    private boolean isInsideLocation(String fileName, String filePath) throws IOException {
        String location = this.connection.getLocation();
        boolean jar = !StringUtils2.isNullOrEmpty(location) && StringUtils2.isJarPath(location);
        File base = new File(StringUtils2.isNullOrEmpty(location) || jar ? "." : location)
                .getCanonicalFile();
        File target = (jar ? new File(base, fileName) : new File(filePath)).getCanonicalFile();
        return target.toPath().startsWith(base.toPath());
    }

    /**
     * Applies only to insert, update, delete and upsert queries. The table's .rsd info is read,
     * and the first row's info:methods is checked. A value of exactly get, ignoring case, refuses
     * the write. A list such as get,post passes, and any error while reading leaves methods empty
     * and lets the query continue.
     */
    private void checkUpdatable(Query query) throws Exception {
        if ((query.getInsertPart() != null) || (query.getUpdatePart() != null)
                || (query.getDeletePart() != null) || (query.getUpsertPart() != null)) {
            List description = null;
            String methods = "";
            try {
                String tName = query.getTable().getName();
                String fileName = tName + "." + "rsd";
                if (StringUtils2.fileExists(StringUtils2.combinePath(
                        this.connection.getLocation(), fileName))
                        || getTypeMapper().hasEmbeddedFile(fileName)) {
                    description = getTableInfo(fileName, true);

                    ParamMap props = (ParamMap) description.get(0);

                    methods = props.get("info:methods");
                }
            } catch (Exception method) {
            }

            if ((methods != null) && (methods.length() > 0)
                    && ("get".equals(methods.toLowerCase())))
                throw ErrorFactory2.create("ExecutionException",
                        "Views cannot be updated.", new Object[0]);
        }
    }

    /**
     * Turns a file's info rows into ColumnInfo in row order. Summary rows and rows with types
     * other than OUTPUT, DATA and INPUT are dropped. INPUT rows become pseudo columns tagged
     * IsPseudoColumn.
     */
    private ColumnInfo[] buildColumns(String table, List<ParamMap> description)
            throws QbException3 {
        List metadataInfo = new ArrayList();
        int position = 0;
        boolean checkNormalize = this.connection.getBooleanProperty(
                "Normalizeschema", false);
        boolean pseudo = false;

        for (int k = 0; k < description.size(); k++) {
            ParamMap props;

            pseudo = false;
            // Columns whose name ends in '#' are lists.
            String list = "false";
            boolean signed = false;

            props = description.get(k);
            // Each row is expected to carry info:type. Upper-casing it makes the comparisons below
            // ignore case.
            String type = props.get("info:type").toUpperCase();

            if (type.equals("SUMMARY"))
                continue;
            if ((type.equals("OUTPUT")) || (type.equals("DATA")))
                pseudo = false;
            else if (type.equals("INPUT")) {
                pseudo = true;
            } else {
                continue;
            }

            String colName = props.get("info:name");

            // The rows@next entry is left out of the column list.
            if (colName.equalsIgnoreCase("rows@next"))
                continue;
            // For example, 'Tags#' becomes column 'Tags' with islist set to true.
            if (colName.endsWith("#")) {
                colName = colName.substring(0, colName.length() - 1);

                list = "true";
            }

            String dataType = props.get("info:datatype");

            // A missing or empty datatype defaults to string before the ignore-types mapping is
            // applied.
            if ((dataType == null) || (dataType.equals(""))) {
                dataType = "string";
            }

            dataType = applyIgnoreTypes(dataType);

            boolean primarykey = StringUtils2.toBoolean(
                    props.get("info:iskey"), false);
            boolean readOnly = StringUtils2.toBoolean(
                    props.get("info:isreadonly"), false);

            String isNullable = props.get("info:isnullable");
            String desc = props.get("info:description");

            if ((desc == null) || (desc.length() <= 0)) {
                desc = colName;
            }

            String propertiesTag = props.get("info:properties");
            String length = props.get("info:columnsize");

            // The length is adjusted for the data type first, and that adjusted length then feeds
            // the scale limit.
            length = applyMaxPrecision(length, dataType);
            String precision = props.get("info:scale");

            precision = applyScaleLimit(length, precision, dataType);

            String isAutoIncremented = props.get("IsOwnedByDB");

            // This key has no info: prefix. Hidden columns are skipped entirely, so hiddenTag is
            // always false by the time a ColumnInfo is created.
            boolean hiddenTag = StringUtils2.toBoolean(
                    props.get("IsHidden"), false);

            if ((!hiddenTag) && (checkNormalize)) {
                String normalizedTag = props.get("info:normalized");

                // Only an explicit false-like info:normalized hides the column when
                // Normalizeschema is on. An unparseable value counts as true and keeps it.
                if ((!StringUtils2.isNullOrEmpty(normalizedTag))
                        && (!StringUtils2.toBoolean(normalizedTag,
                                true)))
                    hiddenTag = true;
            }
            if (hiddenTag) {
                continue;
            }

            // Upper-casing follows the hidden check and changes only the reported name.
            if (this.connection.isUpperCaseNames()) {
                colName = colName.toUpperCase();
            }
            boolean fixedLengthTag = false;

            Hashtable customTags = new Hashtable();

            customTags.put("islist", list);
            customTags.put("info:type", type);

            if (pseudo)
                customTags.put("IsPseudoColumn", "true");
            String other = props.get("info:other");

            if (other != null) {
                customTags.put("other", other);
            }
            String alias = props.get("info:alias");

            if (alias != null) {
                customTags.put("alias", alias);
            }
            String required = props.get("info:required");

            if (required != null) {
                customTags.put("required", required);
            }
            // Each info:* key is copied into the custom tags. Multi-valued keys are joined with
            // commas, so values a and b become 'a,b'. Null values are not stored.
            String[] procParams = props.getKeys("info:*");

            for (int i = 0; i < procParams.length; i++) {
                int numValues = props.getValueCount(procParams[i]);

                String theValue = null;

                if (numValues > 1) {
                    StringBuilder buffer = new StringBuilder();
                    for (int j = 0; j < numValues; j++) {
                        if (buffer.length() > 0)
                            buffer.append(",");

                        buffer.append(props.getValue(
                                procParams[i], j));
                    }
                    theValue = buffer.toString();
                } else {
                    theValue = props.get(procParams[i]);
                }

                if (theValue != null) customTags.put(procParams[i], theValue);
            }

            String[] otherKeys = props.getKeys("other:*");
            for (int i = 0; i < otherKeys.length; i++) {
                customTags.put(otherKeys[i], props
                        .get(otherKeys[i]));
            }

            String refs = props.get("info:references");
            // Positions count from 0 over emitted columns only, so skipped rows leave no gaps.
            int numPosition = position++;

            // Catalog and schema come from the connection, not from the request. signed and
            // fixedLengthTag are always false.
            metadataInfo.add(MetadataUtils
                    .newColumnInfo(this.connection.getCatalog(),
                            this.connection.getSchema(), table,
                            colName, length, numPosition, dataType,
                            primarykey, readOnly, isNullable, desc, propertiesTag,
                            precision, fixedLengthTag, isAutoIncremented,
                            hiddenTag, signed, refs, customTags));
        }

        return (ColumnInfo[]) metadataInfo.toArray(new ColumnInfo[metadataInfo.size()]);
    }

    /**
     * When no table .rsd exists on disk or embedded, and creation is requested for a location that
     * has a data source, the shared sys_data.rsd is returned and virtualSchemas[0] is set true.
     * Otherwise the flag is false and tablePath decides. The single-element array carries that
     * flag back to the caller.
     */
    private String resolveSchemaPath(String table, boolean create,
            Boolean[] virtualSchemas) throws Exception {
        String fileName = table + "." + "rsd";

        boolean foundSchema = (StringUtils2.fileExists(StringUtils2
                .combinePath(this.connection.getLocation(), fileName)))
                || (getTypeMapper().hasEmbeddedFile(fileName));

        if ((!foundSchema) && (create) && (MetadataUtils.hasDataSource
                (this.connection.getLocation(), getTypeMapper()))) {
            virtualSchemas[0] = true;

            return StringUtils2.combinePath(this.connection.getLocation(), "sys_data.rsd");
        }

        virtualSchemas[0] = false;

        return tablePath(table, create);
    }

    /**
     * The folder comes from the location when an rsb path is set, and otherwise from the virtual
     * script path. Every .rsb and .rsd file whose name does not start with sys_ (ignoring case)
     * becomes an entry. Each entry is then parsed, and its info's methods, properties and
     * description are copied onto it under rsb: keys. An empty folder yields an empty list.
     */
    private List<ParamMap> loadRsbEntries() throws Exception
    {
        String rsbPath = this.connection.getRsbPath();

        String resolvedFolder = "";
        if (!StringUtils2.isNullOrEmpty(rsbPath))
            resolvedFolder = StringUtils2.getFolder(this.connection.getLocation());
        else
            resolvedFolder = StringUtils2.getFolder(this.connection.getVirtualScriptPath());

        List entries = new ArrayList();

        if ((resolvedFolder != null) && (!resolvedFolder.equals(""))) {
            if (StringUtils2.isJarPath(resolvedFolder)) {
                for (String file : StringUtils2.listJarEntries(resolvedFolder))
                {
                    String lowerFile = file.toLowerCase();
                    if (((lowerFile.endsWith(".rsb")) || (lowerFile.endsWith(".rsd"))) &&
                            (!lowerFile.startsWith("sys_")))
                    {

                        ParamMap entry = PropertyBagFactory.create();

                        entry.set("rsb:fullpath", "jar://" + file);
                        entry.set("rsb:filename",
                                new File(file).getName());
                        entries.add(entry);
                    }
                }
            } else {
                File directory = new File(resolvedFolder);

                File[] files = directory.listFiles();

                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i].getName().toLowerCase();
                    if (((fileName.endsWith(".rsb")) || (fileName.endsWith(".rsd"))) &&
                            (!fileName.startsWith("sys_")))
                    {
                        ParamMap list = PropertyBagFactory.create();

                        list.set("rsb:fullpath", files[i]
                                .getAbsolutePath());
                        list.set("rsb:filename", files[i].getName());
                        entries.add(list);
                    }

                }

            }

            for (ParamMap f : (List<ParamMap>)entries) {
                String fullPath = f.get("rsb:fullpath");
                FileOperation operation;
                if (StringUtils2.isJarPath(fullPath))
                {
                    // Get the JAR file path without the "jar://" prefix.
                    String jarPath = StringUtils2.stripJarPrefix(fullPath);

                    // Initialize operation from the JAR entry.
                    operation = new FileOperation(null);
                    // Jar entries are parsed from a stream opened for the stripped path, with
                    // fromFile cleared, instead of being read as a file.
                    operation.fromFile = false;
                    operation.parseSource(null, jarPath, PathJoiner.openJarEntry(jarPath), null, null);
                }
                else
                {
                    operation = new FileOperation(fullPath);
                    operation.parse();
                }

                OperationInfo info = operation.script.getInfo();
                // A script without an info section keeps only its path and name. Its missing
                // rsb:methods is later treated as get-only by parseMethodType.
                if (info != null)
                {
                    f.set("rsb:methods", info.methods);
                    f.set("rsb:properties", info.properties);
                    f.set("rsb:description", info.description);
                }
            }
        }

        return entries;
    }

    private String stripExtension(String fileName) {
        // Cuts at the last occurrence of character code 46, but only when that occurrence is past
        // index 0. A name whose only such character is its first keeps its full text.
        int pos = fileName.lastIndexOf(46);
        if (pos > 0) {
            return fileName.substring(0, pos);
        }
        return fileName;
    }

    /**
     * Every entry of the requested type is emitted once per catalog/schema pair. getTableEntries
     * never sets IsHidden, so local tables report as not hidden.
     */
    private TableInfo[] listTables(String catalogName, String schemaName,
            ObjectType requestType)
        throws Exception
    {
        List tables = new ArrayList();
        // Load table entries.
        List tableEntries = getTableEntries(requestType, null);

        // Iterate catalogs and schemas.
        NamedParameters[] ns = getCatalogSchemas(catalogName, schemaName);
        for (NamedParameters params : ns)
        {
            String paramCatalog = params.getNamespace();
            String paramSchema = params.getLocalName();

            // Iterate for ps.
            for (ParamMap props : (List<ParamMap>) tableEntries)
            {
                // Get props.
                String baseCatalog = props.get("BaseCatalogName");
                if (StringUtils2.isNullOrEmpty(baseCatalog))
                    baseCatalog = paramCatalog;
                String baseSchema = props.get("BaseSchemaName");
                if (StringUtils2.isNullOrEmpty(baseSchema))
                    baseSchema = paramSchema;
                String tableName = props.get("TableName");
                String tableProperties = props.get("Properties");
                String description = props.get("Description");
                String isHiddenTag = props.get("IsHidden");
                boolean isHidden = StringUtils2.toBoolean(isHiddenTag, false);

                boolean catalogMatch = true;
                if (catalogName != null && baseCatalog != null)
                    if (!catalogName.equalsIgnoreCase(baseCatalog))
                        catalogMatch = false;

                // If both schemas are NOT null and do not match, skip this
                // table.
                boolean schemaMatch = true;
                if (schemaName != null && baseSchema != null)
                    if (!schemaName.equalsIgnoreCase(baseSchema))
                        schemaMatch = false;

                // Check the filter.
                if (!catalogMatch || !schemaMatch)
                    continue;

                // Only ST_TABLE is labelled TABLE, and every other request type is labelled VIEW.
                String theRequestType =
                    (requestType == ObjectType.ST_TABLE) ? "TABLE" : "VIEW";

                // Create and add the ti.
                TableInfo ti = new TableInfo(baseCatalog, baseSchema,
                        tableName, theRequestType, tableProperties,
                        description, isHidden, null);
                tables.add(ti);
            }
        }

        // Parent defined?
        if (parent != null)
        {
            TableInfo[] parentTables = null;

            // Get all table schemas.
            if (requestType == ObjectType.ST_VIEW)
                parentTables = parent.getViews(catalogName, schemaName);
            else
                parentTables = parent.getTables(catalogName, schemaName);

            // NULL not expected, but ...
            if (parentTables != null)
                for (TableInfo ti : parentTables)
                {
                    // A parent table is added only when no equal TableInfo is already present.
                    // Local entries come first and take precedence.
                    if (!tables.contains(ti))
                        tables.add(ti);
                }
        }

        return (TableInfo[]) tables.toArray(new TableInfo[tables.size()]);
    }

    /**
     * Returns the suffix from the last dot, dot included, so 'a.RSD' gives '.RSD'. A name with no
     * dot gives an empty string, and null gives null.
     */
    private static String getExtension(String f) {
        if (f == null)
            return null;
        int i = f.lastIndexOf('.');
        if (i == -1) {
            return "";
        }
        String ext = f.substring(i, f.length());
        return ext;
    }

    private static String getLowerExtension(String f) {
        String ext = null;
        ext = getExtension(f);
        if (ext != null)
            ext = ext.toLowerCase();
        return ext;
    }

    private static Boolean isRsdFile(String f) {
        // The comparison ignores case, so 'Orders.RSD' counts as an .rsd file.
        if (getLowerExtension(f).equals(".rsd")) {
            return true;
        }
        return false;
    }

    /**
     * Missing or empty methods, or exactly get, mean a view. A comma list containing GET plus
     * another method means a table. A list without GET, or a single method other than get, throws.
     * For example, 'get, post' splits on commas and spaces into GET and POST and gives a table,
     * while 'post' alone throws.
     */
    private static ObjectType parseMethodType(String methods) throws QbException3 {
        Vector methodList = new Vector();
        ObjectType t = null;

        if ((methods != null) && (methods.length() > 0)) {
            if (methods.contains(",")) {
                String[] mlist = StringUtils2.splitTokens(
                        methods, true, ", ");

                for (String s : mlist) {
                    methodList.add(s.toUpperCase());
                }

                if (methodList.contains("GET")) {
                    if (methodList.size() > 1) {
                        t = ObjectType.ST_TABLE;
                    } else
                        t = ObjectType.ST_VIEW;
                } else
                    throw ErrorFactory2
                            .create("ConnectionException",
                                    "Invalid method {0} found in the script.",
                                    new Object[] { methods });
            } else if (methods.equalsIgnoreCase("GET")) {
                t = ObjectType.ST_VIEW;
            } else {
                throw ErrorFactory2
                        .create("ConnectionException",
                                "Invalid method {0} found in the script.",
                                new Object[] { methods });
            }
        } else
            t = ObjectType.ST_VIEW;

        return t;
    }

    /**
     * Builds the catalog/schema pairs used to expand entries, according to which multiple-catalog
     * and multiple-schema settings are enabled. With both, catalogs are filtered by name but
     * schemas are not. With catalogs only, each matching catalog is paired with the default
     * schema. With schemas only, the matching schemas of the default catalog are used. With
     * neither, one unfiltered default pair is returned.
     */
    private NamedParameters[] getCatalogSchemas(String catalogName,
            String schemaName)
    {
        List catschList = new ArrayList();

        // We might take the defaults:
        String catalogDefault = connection.getCatalog();
        String schemaDefault = connection.getSchema();
        Locale locale = connection.getSettings().getLocale();

        // Both are enabled.
        if (Config.current.isEnabled (ConnectionProperty.SupportsMultipleCatalogs) &&
                Config.current.isEnabled (ConnectionProperty.SupportsMultipleSchemas))
        {
            String catalog = catalogDefault;
            String[] catalogs = connection.getCatalogs();
            if (catalogs != null)
            {
                for (int i = 0; i < catalogs.length; i++)
                {
                    // Get the catalog.
                    catalog = catalogs[i];

                    // Match the catalog name.
                    if (catalogName != null &&
                            ! StringUtils2.namesMatch(catalogName, catalog, locale))
                        continue;

                    // Iterate for schemas.
                    NamedParameters[] schemas = connection.getSchemas(catalog);
                    for (int j = 0; schemas != null && j < schemas.length; j++)
                    {
                        NamedParameters schema = schemas[j];

                        // Fall back to "default" catalog.
                        if (schema.getNamespace() == null)
                            schema = new NamedParameters(catalog,
                                    schema.getLocalName(), schema.copyAttributes());

                        // ok, accept it.
                        catschList.add(schema);
                    }
                }
            }
        }
        // If only  catalogs are enabled.
        else if (Config.current.isEnabled (ConnectionProperty.SupportsMultipleCatalogs))
        {
            String[] catalogs = connection.getCatalogs();
            if (catalogs != null && catalogs.length > 0)
            {
                for (String catalog : catalogs)
                {
                    if (catalogName == null ||
                            StringUtils2.namesMatch(catalogName, catalog, locale))
                        catschList.add(new NamedParameters(catalog, schemaDefault, null));
                }
            }
        }
        // If only schemas are enabled.
        else if (Config.current.isEnabled (ConnectionProperty.SupportsMultipleSchemas))
        {
            String catalog = catalogDefault;
            NamedParameters[] schemas = connection.getSchemas(catalogDefault);
            for (int i = 0; schemas != null && i < schemas.length; i++) {
                NamedParameters schema = schemas[i];

                // Fall back to "default" catalog.
                if (schema.getNamespace() == null)
                    schema = new NamedParameters(catalog,
                            schema.getLocalName(), schema.copyAttributes());

                if (schemaName == null ||
                        StringUtils2.namesMatch(schemaName, schema.getLocalName(), locale)) {

                    catschList.add(schema);
                }
            }
        }
        // Single cat & schema. Add one with defaults.
        else
        {
            catschList.add(new NamedParameters(catalogDefault, schemaDefault, null));
        }

        // Convert result to array.
        NamedParameters[] result = (NamedParameters[])
            catschList.toArray(new NamedParameters[catschList.size()]);

        return result;
    }

    private List<ParamMap> getEmbeddedInfo(String filename) throws Exception {
        Hashtable browseSettings = new Hashtable();

        Session embeddedHandle = getTypeMapper();

        List realDescription = new ArrayList();

        String[] embeddedFiles = embeddedHandle.getEmbeddedFiles();

        browseSettings.put("@info", "1");

        boolean filterType = !StringUtils2.isNullOrEmpty(filename);

        for (String l : embeddedFiles) {
            String methodUrl = stripExtension(l);
            boolean createTunnel = true;
            List description = null;
            if (filterType) {
                if (!methodUrl.toLowerCase().equals(filename.toLowerCase())) {
                    createTunnel = false;
                    continue;
                }
            }
            if (createTunnel) {
                if (null == null)
                    description = invokeScript(l, browseSettings,
                            1, CallType.CALL_INFO);
                else {
                    description = invokeScriptWithContext(null, null, 0, l,
                            browseSettings, 1, CallType.CALL_INFO);
                }

                if (description.size() <= 0) {
                    throw ErrorFactory2.create("ConnectionException",
                            "Unable to get the info item.", new Object[0]);
                }

                ParamMap rsbEmbeddedProps = (ParamMap) description.get(0);

                String embeddedName = rsbEmbeddedProps.get("info:name").replace(" ", "");
                String embeddedType = "";
                if (l.toUpperCase().endsWith(".RSD"))
                    embeddedType = embeddedName + ".RSD";
                else
                    embeddedType = embeddedName + ".RSB";

                rsbEmbeddedProps.set("embeddedname", embeddedType);
                realDescription.add(rsbEmbeddedProps);
                if (filterType) {
                    return realDescription;
                }
            }
        }

        return realDescription;
    }


    /**
     * Gathers entries from disk or jar scripts, then from embedded ones. For tables and views,
     * only .rsd files whose methods map to the requested type qualify. For procedures, only
     * scripts that are not .rsd qualify. Each entry carries TableName and Properties, and file
     * entries also carry Description.
     */
    private List<ParamMap> getTableEntries(ObjectType t, String filename)
            throws Exception {
        boolean filterType = false;
        boolean filtertableType = t != ObjectType.ST_STORED_PROCEDURE;

        List tableName = new ArrayList();

        List finalTableEntries = new ArrayList();

        List tableEntries = new ArrayList();

        // Disk and jar scripts are read only when a virtual script path is configured.
        if (!StringUtils2.isNullOrEmpty(this.connection.getVirtualScriptPath())) {
            tableEntries = loadRsbEntries();
        }

        boolean foundEntry = false;
        filterType = !StringUtils2.isNullOrEmpty(filename);

        for (int k = 0; k < tableEntries.size(); k++) {
            boolean createTunnel = true;
            ParamMap current = (ParamMap) tableEntries.get(k);
            String methodUrl = stripExtension(current
                    .get("rsb:filename"));

            if (filterType) {
                if (!methodUrl.toLowerCase().equals(
                        filename.toLowerCase())) {
                    createTunnel = false;
                    continue;
                }

            }

            // Reported names follow the connection's upper-case setting, while tableName collects
            // upper-cased names for the duplicate check against embedded entries.
            if ((createTunnel) && (methodUrl != null)
                    && (this.connection.isUpperCaseNames()) ) {
                methodUrl = methodUrl.toUpperCase();
            }
            if (createTunnel) {
                boolean isRsd = isRsdFile(
                        current.get("rsb:filename")).booleanValue();

                if ((filtertableType) && (isRsd)) {
                    ObjectType g = parseMethodType(
                            current.get("rsb:methods"));

                    ParamMap temp = PropertyBagFactory.create();

                    if (t == g) {
                        tableName.add(methodUrl.toUpperCase());
                        temp.set("TableName", methodUrl);
                        temp.set("Properties", current
                                .get("rsb:properties"));
                        temp.set("Description", current
                                .get("rsb:description"));
                        finalTableEntries.add(temp);
                    }
                } else if ((!filtertableType) && (!isRsd)) {
                    ParamMap temp = PropertyBagFactory.create();
                    tableName.add(methodUrl.toUpperCase());
                    temp.set("TableName", methodUrl);
                    temp.set("Properties", current
                            .get("rsb:properties"));
                    temp.set("Description", current
                            .get("rsb:description"));
                    finalTableEntries.add(temp);
                }

                // With a filename, the first entry whose name matches ends the scan, even if its
                // type did not qualify, and the embedded lookup is then skipped.
                if (filterType) {
                    foundEntry = true;
                    break;
                }
            }
        }
        // Embedded entries are added unless a filtered match was already found or
        // ExcludeEmbeddedSchemas is set.
        if (!foundEntry && !connection.getBooleanProperty("ExcludeEmbeddedSchemas", false))
        {

            List embeddedTableEntries = getEmbeddedInfo(filename);
            for (int k = 0; k < embeddedTableEntries.size(); k++) {
                String et_methodUrl = (((ParamMap) embeddedTableEntries
                        .get(k)).get("embeddedname"));
                String et_methodUrl2 = stripExtension(et_methodUrl);
                if (et_methodUrl2 != null && this.connection.isUpperCaseNames()) {
                    et_methodUrl2 = et_methodUrl2.toUpperCase();
                }
                // Skips a name already taken by a qualifying disk entry, and any name starting
                // with SYS_. For example, 'Orders.RSD' reduces to 'ORDERS', so a disk Orders entry
                // hides it.
                if ((tableName.contains(stripExtension(et_methodUrl
                        .toUpperCase())))
                        || (et_methodUrl.toUpperCase().startsWith("SYS_"))) {
                    continue;
                }

                // The type check relies on the upper-case .RSD suffix that getEmbeddedInfo
                // appended. Embedded entries carry Properties from info:properties but no
                // Description.
                if ((filtertableType) && (et_methodUrl.endsWith(".RSD"))) {
                    ParamMap temp = PropertyBagFactory.create();

                    ObjectType temp_methods = parseMethodType(
                            ((ParamMap) embeddedTableEntries
                                    .get(k)).get("info:methods"));
                    if (t == temp_methods) {
                        tableName.add(stripExtension(et_methodUrl)
                                .toUpperCase());
                        temp.set("TableName", et_methodUrl2);
                        temp.set("Properties",
                                (((ParamMap) embeddedTableEntries
                                        .get(k))).get(
                                        "info:properties"));
                        finalTableEntries.add(temp);
                    }
                } else if ((!filtertableType) && (!et_methodUrl.endsWith(".RSD"))) {
                    ParamMap temp = PropertyBagFactory.create();
                    tableName.add(stripExtension(et_methodUrl)
                            .toUpperCase());
                    temp.set("TableName", et_methodUrl2);
                    temp.set("Properties", (((ParamMap) embeddedTableEntries
                            .get(k))).get("info:properties"));
                    finalTableEntries.add(temp);
                }
            }
        }
        return finalTableEntries;
    }
}
