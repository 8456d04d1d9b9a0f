/*
 * Holds cache and replication settings, each with a default, and moves them between three forms: a
 * key-value row, a comma-separated option list and a connection string. parse starts from the
 * defaults and applies any row values. It then applies the option list found in the connection
 * string, so list entries override row values. toString writes the settings back as a comma list
 * in the syntax the list parser reads, and withOptions puts that list into a connection string as
 * its CacheOptions entry. The flags field records which identifier-case setters have been called,
 * apart from the values they set.
 */
package SelneNor;

import java.util.Hashtable;

public class ConnectionOptions {
	/**
	 * These two names are public and serve both as row keys and as bare option-list entries; the
	 * other key names stay private.
	 */
	public static final String STORES_UPPER_CASE_KEY = "StoresUpperCaseIdentifiers";
	public static final String STORES_LOWER_CASE_KEY = "StoresLowerCaseIdentifiers";

	private static final String USE_TEMP_TABLE_KEY = "UseTempTable";

	private static final String AUTO_TRUNCATE_STRINGS_KEY = "AutoTruncateStrings";
	private static final String CONTINUE_ON_ERROR_KEY = "ContinueOnError";
	private static final String AUTO_COMMIT_KEY = "AutoCommit";
	private static final String ALTER_SCHEMA_KEY = "AlterSchema";
	private static final String WITH_TRUNCATE_KEY = "WithTruncate";
	private static final String DROP_EXISTING_KEY = "DropExisting";
	private static final String COLUMN_NAME_INCLUDE_VOWELS_KEY = "ColumnNameIncludeVowels";
	private static final String COLUMN_NAME_MAX_SIZE_KEY = "ColumnNameMaxSize";
	private static final String REPLICATE_INTERVAL_KEY = "ReplicateInterval";

	private static final String TRUNCATE_TABLE_DATA_KEY = "TruncateTableData";
	private static final String DROP_TABLE_KEY = "DropTable";


	private static final String SKIP_DELETED_KEY = "SkipDeleted";
	private static final String REPLICATE_INTERVAL_UNIT_KEY = "ReplicateIntervalUnit";

	private static final String COMMAND_TIMEOUT_KEY = "CommandTimeout";

	private static final String TRANSACTION_SIZE_KEY = "TransactionSize";

	private static final String BATCH_SIZE_KEY = "BatchSize";

	private static final String ENFORCE_PRIMARY_KEYS_KEY = "EnforcePrimaryKeys";

	private static final String REPLACE_INVALID_DATES_KEY = "ReplaceInvalidDatesWithNull";

	/**
	 * Option-list entries are split on this. toString joins entries with a literal comma, which
	 * must stay equal to this separator for its output to parse back.
	 */
	private static final String LIST_SEPARATOR = ",";

	/**
	 * Bits kept in flags, one per identifier-case setter; a bit says the setter was called, not
	 * which value it set.
	 */
	public static final int FLAG_STORES_UPPER = 0x01;
	public static final int FLAG_STORES_LOWER = 0x02;

	private static final int NO_FLAG = 0x00;

	private boolean storesUpperCaseIdentifiers = false;
	private boolean storesLowerCaseIdentifiers = false;

	private boolean enforcePrimaryKeys = true;
	private boolean replaceInvalidDatesWithNull = false;

	private boolean autoCommit = false;
	private boolean skipDeleted = false;

	private boolean autoTruncateStrings = false;

	private boolean alterSchema = true;
	private boolean withTruncate = false;
	private boolean dropExisting = false;
	private boolean columnNameIncludeVowels = true;
	private boolean continueOnError = false;
	private boolean useTempTable = true;

	/**
	 * -1 works as the unset marker here and for the other int settings: toString leaves out any
	 * int that equals -1, and parseIntOption returns -1 for a missing, zero or unreadable number.
	 */
	private int columnNameMaxSize = -1;
	private int batchSize = 100;
	private int transactionSize = 50000;
	/**
	 * Filled only by parse, from the TransactionSize row key that also feeds transactionSize;
	 * toString never writes it.
	 */
	private int transactionRows = 0;

	private int commandTimeout = 300;
	/**
	 * The default is 180 with unit "days"; toString writes both unless the interval is -1 or the
	 * unit is empty.
	 */
	private int replicateInterval  = 180;
	private String replicateIntervalUnit = "days";

	/**
	 * Starts with no bits; the case setters only add bits, and nothing in this class clears them.
	 */
	private int flags = NO_FLAG;

 	/**
 	 * True when any bit of the given mask is set, so hasFlag(FLAG_STORES_UPPER |
 	 * FLAG_STORES_LOWER) is true after either setter ran. Example:
 	 * setStoresLowerCaseIdentifiers(false) still makes hasFlag(FLAG_STORES_LOWER) true, so callers
 	 * can tell a stated false from the untouched default.
 	 */
 	public boolean hasFlag(int flag) {
		return (this.flags & flag) != 0;
	}

	public boolean isStoresUpperCaseIdentifiers() {
		return this.storesUpperCaseIdentifiers;
	}

	public void setStoresUpperCaseIdentifiers(boolean value) {
		this.storesUpperCaseIdentifiers = value;
		// The bit is set whatever value arrives; parse calls both case setters for every non-null
		// row, so after such a parse both bits are set.
		this.flags |= FLAG_STORES_UPPER;
	}

	public boolean isStoresLowerCaseIdentifiers() {
		return this.storesLowerCaseIdentifiers;
	}

	public void setStoresLowerCaseIdentifiers(boolean value) {
		this.storesLowerCaseIdentifiers = value;
		this.flags |= FLAG_STORES_LOWER;
	}

	public boolean isAlterSchema()
	{
		return alterSchema;
	}

	public void setAlterSchema(boolean value)
	{
		this.alterSchema = value;
	}

	public boolean isSkipDeleted()
	{
		return skipDeleted;
	}

	public void setSkipDeleted(boolean value)
	{
		this.skipDeleted = value;
	}

	public boolean isAutoCommit()
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean value)
	{
		this.autoCommit = value;
	}

	public boolean isAutoTruncateStrings()
	{
		return autoTruncateStrings;
	}

	public void setAutoTruncateStrings(boolean value)
	{
		this.autoTruncateStrings = value;
	}

	public boolean isWithTruncate()
	{
		return withTruncate;
	}

	public void setWithTruncate(boolean value)
	{
		this.withTruncate = value;
	}

	public void setDropExisting(boolean value)
	{
		this.dropExisting = value;
	}

	public boolean isDropExisting()
	{
		return this.dropExisting;
	}

	public void setColumnNameIncludeVowels(boolean value) {
		this.columnNameIncludeVowels = value;
	}

	public boolean isColumnNameIncludeVowels()
	{
		return this.columnNameIncludeVowels ;
	}

	public void setColumnNameMaxSize(int value) {
		this.columnNameMaxSize = value;
	}

	public int getColumnNameMaxSize()
	{
		return this.columnNameMaxSize;
	}

	public void setBatchSize(int value) {
		this.batchSize = value;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setTransactionSize(int value) {
		this.transactionSize = value;
	}

	public int getTransactionSize()
	{
		return this.transactionSize;
	}

	public boolean isReplaceInvalidDatesWithNull() {
		return replaceInvalidDatesWithNull;
	}

	public void setReplaceInvalidDatesWithNull(boolean replaceInvalidDatesWithNull) {
		this.replaceInvalidDatesWithNull = replaceInvalidDatesWithNull;
	}

	public boolean isEnforcePrimaryKeys() {
		return enforcePrimaryKeys;
	}

	public void setEnforcePrimaryKeys(boolean enforcePrimaryKeys) {
		this.enforcePrimaryKeys = enforcePrimaryKeys;
	}

	public void setContinueOnError(boolean value) {
		this.continueOnError = value;
	}

	public int getReplicateInterval() {
		return this.replicateInterval ;
	}

	public void setReplicateInterval(int value) {
		this.replicateInterval = value;
	}

	public void setReplicateIntervalUnit(String value) {
		this.replicateIntervalUnit = value;
	}

	public String getReplicateIntervalUnit() {
		return this.replicateIntervalUnit;
	}

	public boolean isContinueOnError() {
		return continueOnError;
	}

	public void setUseTempTable(boolean value) {
		this.useTempTable = value;
	}

	public boolean isUseTempTable() {
		return useTempTable;
	}

	public int getTransactionRows()
	{
		return this.transactionRows;
	}

	public void setTransactionRows(int value)
	{
		this.transactionRows = value;
	}

	public int getCommandTimeout() {
		return this.commandTimeout;
	}

	public void setCommandTimeout(int transactionSize)
	{
		this.commandTimeout = transactionSize;
	}

	/**
	 * With a null row only the option list is read. When connectionString and row are both null,
	 * extractCacheOptions receives null and returns null, so the result keeps every default.
	 */
	public static ConnectionOptions parse(String connectionString, ParamMap row) throws QbException3
	{
		ConnectionOptions options = new ConnectionOptions();
		// The row's ConnectionString entry is used only when no connection string is passed in; a
		// passed string wins over the row.
		if (connectionString == null && row != null)
			connectionString = row.getValue("ConnectionString");
		// opts may be the whole connection string; its entries that match no option below are
		// ignored, because the branch chain has no final else.
		String opts = extractCacheOptions(connectionString);

		if (row != null)
		{
			// WithTruncate wins; TruncateTableData is read only when WithTruncate is absent from
			// the row, and DropExisting and DropTable pair the same way on the next line.
			String WithTruncate = row.getValue(WITH_TRUNCATE_KEY) != null ? row.getValue(WITH_TRUNCATE_KEY): row.getValue(TRUNCATE_TABLE_DATA_KEY);
			String dropTable = row.getValue(DROP_EXISTING_KEY) != null ? row.getValue(DROP_EXISTING_KEY) : row.getValue(DROP_TABLE_KEY);
			// Each setting passes its current default as the fallback to StringUtils2, so a key
			// missing from the row keeps the field initializer's value.
			options.setContinueOnError(StringUtils2.toBoolean(row.getValue(CONTINUE_ON_ERROR_KEY), options.isContinueOnError()));
			options.setAutoTruncateStrings(StringUtils2.toBoolean(row.getValue(AUTO_TRUNCATE_STRINGS_KEY), options.isAutoTruncateStrings()));
			options.setAutoCommit(StringUtils2.toBoolean(row.getValue(AUTO_COMMIT_KEY), options.isAutoCommit()));
			options.setDropExisting(StringUtils2.toBoolean(dropTable, options.isDropExisting()));
			options.setSkipDeleted(StringUtils2.toBoolean(row.getValue(SKIP_DELETED_KEY), options.isSkipDeleted()));
			options.setColumnNameIncludeVowels(StringUtils2.toBoolean(row.getValue(COLUMN_NAME_INCLUDE_VOWELS_KEY), options.isColumnNameIncludeVowels()));
			options.setColumnNameMaxSize(StringUtils2.toInt(row.getValue(COLUMN_NAME_MAX_SIZE_KEY), options.getColumnNameMaxSize()));
			options.setWithTruncate(StringUtils2.toBoolean(WithTruncate, options.isWithTruncate()));
			// These two calls run for every non-null row, so they set both flag bits even when the
			// row holds neither key.
			options.setStoresUpperCaseIdentifiers(StringUtils2.toBoolean(row.getValue(STORES_UPPER_CASE_KEY), options.isStoresUpperCaseIdentifiers()));
			options.setStoresLowerCaseIdentifiers(StringUtils2.toBoolean(row.getValue(STORES_LOWER_CASE_KEY), options.isStoresLowerCaseIdentifiers()));
			options.setEnforcePrimaryKeys(StringUtils2.toBoolean(row.getValue(ENFORCE_PRIMARY_KEYS_KEY), options.enforcePrimaryKeys));
			options.setReplaceInvalidDatesWithNull(StringUtils2.toBoolean(row.getValue(REPLACE_INVALID_DATES_KEY), options.isReplaceInvalidDatesWithNull()));
			options.setCommandTimeout(StringUtils2.toInt(row.getValue(COMMAND_TIMEOUT_KEY), options.getCommandTimeout()));
			// transactionRows and transactionSize both take the TransactionSize row value; only
			// transactionSize has an option-list entry and a place in toString.
			options.setTransactionRows(StringUtils2.toInt(row.getValue(TRANSACTION_SIZE_KEY), options.getTransactionRows()));
			options.setTransactionSize(StringUtils2.toInt(row.getValue(TRANSACTION_SIZE_KEY), options.getTransactionSize()));
			options.setBatchSize(StringUtils2.toInt(row.getValue(BATCH_SIZE_KEY), options.getBatchSize()));
			options.setAlterSchema(StringUtils2.toBoolean(row.getValue(ALTER_SCHEMA_KEY), options.isAlterSchema()));
			options.setUseTempTable(StringUtils2.toBoolean(row.getValue(USE_TEMP_TABLE_KEY), options.isUseTempTable()));
			options.setReplicateInterval(StringUtils2.toInt(row.getValue(REPLICATE_INTERVAL_KEY), options.getReplicateInterval()));
			// A unit given in the option list arrives lowercased by the loop below; one from the
			// row goes through valueOrDefault instead.
			options.setReplicateIntervalUnit(StringUtils2.valueOrDefault(row.getValue(REPLICATE_INTERVAL_UNIT_KEY), options.getReplicateIntervalUnit()));

		}

		if (opts != null && !opts.equals("") && opts.length() > 0)
		{
			// The \s+ pattern removes whitespace runs before splitting, so an entry such as
			// "BatchSize = 50" reaches the tests as "batchsize=50".
			opts = StringUtils2.replaceAll(opts, "\\s+", "");
			// Splitting on the comma also splits any value that itself holds a comma; empty pieces
			// from doubled commas match no test and are skipped.
			String[] works = opts.split(LIST_SEPARATOR);
			for (String opt : works)
			{
				// Lowercasing lets the startsWith tests, which compare against lowercased keys,
				// match any casing. The equalsIgnoreCase tests accept only a bare name, so
				// "AutoCommit=false" matches none of them and is ignored rather than turning
				// AutoCommit off.
				String option = opt.toLowerCase();
				// The first matching test wins, so order matters. The interval test requires
				// "replicateinterval=" so that "replicateintervalunit=hours" falls through to the
				// unit test. The "temp" prefix also covers "temporary" and any other entry
				// starting with those letters.
				if (option.equalsIgnoreCase(AUTO_COMMIT_KEY))
					options.setAutoCommit(true);
				else if (option.equalsIgnoreCase(AUTO_TRUNCATE_STRINGS_KEY))
					options.setAutoTruncateStrings(true);
				else if (option.startsWith(ALTER_SCHEMA_KEY.toLowerCase()))
					options.setAlterSchema(parseBoolOption(option));
				else if (option.equalsIgnoreCase(DROP_TABLE_KEY) || option.equalsIgnoreCase(DROP_EXISTING_KEY))
					options.setDropExisting(true);
				else if (option.equalsIgnoreCase(SKIP_DELETED_KEY))
					options.setSkipDeleted(true);
				else if (option.equalsIgnoreCase(WITH_TRUNCATE_KEY) || option.equalsIgnoreCase(TRUNCATE_TABLE_DATA_KEY))
					options.setWithTruncate(true);
				else if (option.equalsIgnoreCase(DROP_EXISTING_KEY))
					options.setDropExisting(true);
				else if (option.startsWith(ENFORCE_PRIMARY_KEYS_KEY.toLowerCase()))
					options.setEnforcePrimaryKeys(parseBoolOption(option));
				else if (option.startsWith(BATCH_SIZE_KEY.toLowerCase()))
					options.setBatchSize(parseIntOption(option));
				else if (option.startsWith(COLUMN_NAME_MAX_SIZE_KEY.toLowerCase()))
					options.setColumnNameMaxSize(parseIntOption(option));
				else if (option.startsWith(TRANSACTION_SIZE_KEY.toLowerCase()))
					options.setTransactionSize(parseIntOption(option));
				else if (option.startsWith(COLUMN_NAME_INCLUDE_VOWELS_KEY.toLowerCase()))
					options.setColumnNameIncludeVowels(parseBoolOption(option));
				else if (option.startsWith(COMMAND_TIMEOUT_KEY.toLowerCase()))
					options.setCommandTimeout(parseIntOption(option));
				else if (option.equalsIgnoreCase(REPLACE_INVALID_DATES_KEY))
					options.setReplaceInvalidDatesWithNull(true);				
				else if (option.equalsIgnoreCase(STORES_UPPER_CASE_KEY))
					options.setStoresUpperCaseIdentifiers(true);
				else if (option.equalsIgnoreCase(STORES_LOWER_CASE_KEY))
					options.setStoresLowerCaseIdentifiers(true);
				else if (option.equalsIgnoreCase(CONTINUE_ON_ERROR_KEY))
					options.setContinueOnError(true);
				else if (option.startsWith(REPLICATE_INTERVAL_KEY.toLowerCase() + "="))
					options.setReplicateInterval(parseIntOption(option));
				else if (option.startsWith(REPLICATE_INTERVAL_UNIT_KEY.toLowerCase()))
					options.setReplicateIntervalUnit(parseStringOption(option));
				else if (option.startsWith("temp") || option.startsWith("temporary") || option.startsWith(USE_TEMP_TABLE_KEY.toLowerCase()))
					options.setUseTempTable(parseBoolOption(option));
				else if (option.startsWith(WRITE_THROUGH_KEY.toLowerCase()))
					options.writeThrough = parseBoolOption(option);
				else if (option.startsWith(SUSPEND_ERRORS_KEY.toLowerCase()))
					options.suspendErrors = parseBoolOption(option);
				else if (option.startsWith(ALLOW_MISSING_PRIMARY_KEY_KEY.toLowerCase()))
					options.allowMissingPrimaryKey = parseBoolOption(option);
				else if (option.startsWith(CONVERT_TO_GMT_KEY.toLowerCase()))
					options.timezoneConversion = parseBoolOption(option);
				else if (option.startsWith(DISABLE_RECOVERY_KEY.toLowerCase()))
					options.recoveryDisabled = parseBoolOption(option);
				else if (option.startsWith(SKIP_RECOVERY_KEY.toLowerCase()))
					options.recoverySkipped = parseBoolOption(option);
				else if (option.startsWith(CHUNK_SIZE_KEY.toLowerCase()))
					options.chunkSize = parseIntOption(option);
				else if (option.startsWith(RETURN_FORWARD_KEY.toLowerCase()))
					options.returnForward = parseBoolOption(option);
				else if (option.startsWith(BASE64_KEY.toLowerCase()))
					options.base64 = parseBoolOption(option);
				else if (option.startsWith(CONVERT_TEXT_KEY.toLowerCase()))
					options.convertText = parseBoolOption(option);
				else if (option.startsWith(SCHEMA_ONLY_KEY.toLowerCase()))
					options.schemaOnly = parseBoolOption(option);
			}
		}
		return options;
	}

	/**
	 * Parses the piece after the first "=" as an int. "batchsize=50" gives 50. A bare "batchsize",
	 * or "batchsize=" whose empty tail split drops, has no second piece, so the index error is
	 * caught and -1 results. Since -1 is then stored, toString leaves that setting out.
	 */
	private static int parseIntOption(String opt)
	{
		int i = -1;
		String[] works = opt.split("=");
		try
		{
			i = StringUtils2.parseInt(works[1]);
		}
		catch (Exception e)
		{
			i =-1;
		}
		// Zero is folded into the -1 marker, so no int option can be set to 0 through the list.
		if (i == 0)
			i = -1;
		return i;
	}

	/**
	 * A bare name means true. Java's split drops trailing empty strings, so "alterschema=" also
	 * has one piece and returns true, while "alterschema=false" reads the second piece with a
	 * false fallback.
	 */
	private static boolean parseBoolOption(String opt)
	{
		boolean b = false;
		String[] works = opt.split("=");
		if (works.length == 1)
			return true;
		try
		{
			b = StringUtils2.toBoolean(works[1], false);
		}
		catch (Exception e)
		{
			b = false;
		}
		return b;
	}

	/**
	 * Returns "" for a bare name. The value arrives lowercased from parse, so
	 * "ReplicateIntervalUnit=Hours" yields "hours".
	 */
	private static String parseStringOption(String opt)
	{
		String s = "";
		String[] works = opt.split("=");
		if (works.length == 1)
			return s;
		return works[1];
	}

	// Falls back to the whole connection string when no CacheOptions entry is found.
	public static String extractCacheOptions(String connectionString)
	{
		// Key lookups use the lowercase name "cacheoptions"; a CacheOptions entry nested inside an
		// "other" entry is checked second and so replaces a top-level one.
		String cacheOptions = null;
		try
		{
			if (connectionString != null)
			{
				Hashtable<String, String> coll = QuickBooksUtil.parseKeyValues(connectionString);
				if (coll.containsKey("cacheoptions"))
					cacheOptions = coll.get("cacheoptions");
				if (coll.containsKey("other"))
				{
					Hashtable<String, String> other = QuickBooksUtil.parseKeyValues(coll.get("other"));
					if (other.containsKey("cacheoptions"))
						cacheOptions = other.get("cacheoptions");
				}
			}
		}
		catch (Exception ex)
		{
			// do nothing
		}
		finally
		{
			// The finally block also runs after a swallowed parse exception, so any failure
			// returns the whole connection string, and a null input returns null.
			if (cacheOptions == null)
				cacheOptions = connectionString;
		}
		return cacheOptions;
	}

	/**
	 * Four booleans are always written, as a bare name when true or with "=False" when false,
	 * which parseBoolOption reads back; other booleans appear only when true, ints only when not
	 * -1, the unit only when non-empty. All defaults give
	 * "UseTempTable,ColumnNameIncludeVowels,EnforcePrimaryKeys,AlterSchema,ReplicateInterval=180,ReplicateIntervalUnit=days,TransactionSize=50000,BatchSize=100,CommandTimeout=300,ChunkSize=300".
	 */
	@Override
	public String toString()
	{
		StringBuilder connectionStringBuilder = new StringBuilder();

		connectionStringBuilder.append(USE_TEMP_TABLE_KEY).append((useTempTable ? "" : "=False")).append(",");
		connectionStringBuilder.append(COLUMN_NAME_INCLUDE_VOWELS_KEY).append(columnNameIncludeVowels ? "" : "=False").append(",");
		connectionStringBuilder.append(ENFORCE_PRIMARY_KEYS_KEY).append(enforcePrimaryKeys ? "" : "=False").append(",");
		connectionStringBuilder.append(ALTER_SCHEMA_KEY).append(alterSchema ? "" : "=False").append(",");

		if (autoTruncateStrings)
		{
			connectionStringBuilder.append(AUTO_TRUNCATE_STRINGS_KEY).append(",");
		}

		if (autoCommit)
		{
			connectionStringBuilder.append(AUTO_COMMIT_KEY).append(",");
		}

		if (withTruncate)
		{
			connectionStringBuilder.append(WITH_TRUNCATE_KEY).append(",");
		}

		if (continueOnError)
		{
			connectionStringBuilder.append(CONTINUE_ON_ERROR_KEY).append(",");
		}

		if (replaceInvalidDatesWithNull)
		{
			connectionStringBuilder.append(REPLACE_INVALID_DATES_KEY).append(",");
		}

		if (dropExisting)
		{
			connectionStringBuilder.append(DROP_EXISTING_KEY).append(",");
		}

		if (storesUpperCaseIdentifiers)
		{
			connectionStringBuilder.append(STORES_UPPER_CASE_KEY).append(",");
		}

		if (storesLowerCaseIdentifiers)
		{
			connectionStringBuilder.append(STORES_LOWER_CASE_KEY).append(",");
		}

		if (columnNameMaxSize != -1)
		{
			connectionStringBuilder.append(COLUMN_NAME_MAX_SIZE_KEY).append("=").append(columnNameMaxSize).append(",");
		}

		if (replicateInterval != -1)
		{
			connectionStringBuilder.append(REPLICATE_INTERVAL_KEY).append("=").append(replicateInterval).append(",");
		}

		if (!StringUtils2.isNullOrEmpty(replicateIntervalUnit))
		{
			connectionStringBuilder.append(REPLICATE_INTERVAL_UNIT_KEY).append("=").append(replicateIntervalUnit).append(",");
		}

		if (transactionSize != -1)
		{
			connectionStringBuilder.append(TRANSACTION_SIZE_KEY).append("=").append(transactionSize).append(",");
		}

		if (batchSize != -1)
		{
			connectionStringBuilder.append(BATCH_SIZE_KEY).append("=").append(batchSize).append(",");
		}

		if (commandTimeout != -1)
		{
			connectionStringBuilder.append(COMMAND_TIMEOUT_KEY).append("=").append(commandTimeout).append(",");
		}

		if (skipDeleted) connectionStringBuilder.append(SKIP_DELETED_KEY).append(",");
		if (writeThrough) connectionStringBuilder.append(WRITE_THROUGH_KEY).append(",");
		if (suspendErrors) connectionStringBuilder.append(SUSPEND_ERRORS_KEY).append(",");
		if (allowMissingPrimaryKey) connectionStringBuilder.append(ALLOW_MISSING_PRIMARY_KEY_KEY).append(",");
		if (timezoneConversion) connectionStringBuilder.append(CONVERT_TO_GMT_KEY).append(",");
		if (recoveryDisabled) connectionStringBuilder.append(DISABLE_RECOVERY_KEY).append(",");
		if (recoverySkipped) connectionStringBuilder.append(SKIP_RECOVERY_KEY).append(",");
		if (chunkSize != -1) connectionStringBuilder.append(CHUNK_SIZE_KEY).append("=").append(chunkSize).append(",");
		if (returnForward) connectionStringBuilder.append(RETURN_FORWARD_KEY).append(",");
		if (base64) connectionStringBuilder.append(BASE64_KEY).append(",");
		if (convertText) connectionStringBuilder.append(CONVERT_TEXT_KEY).append(",");
		if (schemaOnly) connectionStringBuilder.append(SCHEMA_ONLY_KEY).append(",");

		// At least four entries are always appended, so this drops the comma after the last one.
		if (connectionStringBuilder.toString().endsWith(","))
		{
			connectionStringBuilder.delete(connectionStringBuilder.length() - 1, connectionStringBuilder.length());
		}

		return connectionStringBuilder.toString();
	}

	/**
	 * Returns a connection string whose CacheOptions entry holds toString's list. When a top-level
	 * CacheOptions entry exists, the string goes to SyncStatusTable.buildConnectionUrl with the
	 * new list. Otherwise any CacheOptions pair inside Other is removed and a top-level pair is
	 * appended. Any exception is swallowed and the string built so far is returned, which is the
	 * input when parsing fails.
	 */
	public static String withOptions(String connectionString, ConnectionOptions connectionOptions)
	{
		String newConnectionString = connectionString;
		try
		{
			Hashtable<String, String> coll = QuickBooksUtil.parseKeyValues(connectionString);
			if (coll.containsKey("cacheoptions"))
			{
				newConnectionString = SyncStatusTable.buildConnectionUrl(connectionString, "CacheOptions", connectionOptions.toString());
			}
			else
			{
				if (coll.containsKey("other"))
				{
					StringBuilder other = new StringBuilder();
					// Other is split on semicolons and rebuilt without its CacheOptions pairs.
					// Otherwise extractCacheOptions, which prefers a nested entry, would read the
					// old list back instead of the appended one.
					String[] works = StringUtils2.split(coll.get("other"), true, ";");
					String cacheOptionsKey = "";
					for (String w : works)
					{
						// Reassigning works does not disturb the loop, because the for-each took
						// the original array once, before the first pass.
						works = StringUtils2.splitOnce(w, "=");
						// Lowercasing the key drops CacheOptions pairs in any casing.
						cacheOptionsKey = works[0].toLowerCase();
						if (!cacheOptionsKey.equals("cacheoptions"))
						{
							// Semicolons go only between kept pairs, so dropping the first pair
							// leaves no leading separator.
							if (other.length() != 0)
								other.append(";");
							other.append(w);
						}
					}
					newConnectionString = SyncStatusTable.buildConnectionUrl(connectionString, "Other", other.toString());
					if (!newConnectionString.endsWith(";"))
						newConnectionString += ";";
					// The list, which holds commas and equals signs, is wrapped in double quotes.
					newConnectionString += "CacheOptions=\"" + connectionOptions.toString() + "\"";
				}
				else
				{
					// With neither entry present the pair is simply appended after a separator:
					// "A=1" becomes "A=1;CacheOptions=" followed by the quoted list.
					if (!newConnectionString.endsWith(";"))
						newConnectionString += ";";
					newConnectionString += "CacheOptions=\"" + connectionOptions.toString() + "\"";
				}
			}
		}
		catch (Exception ex)
		{
		}
		return newConnectionString;
	}

	/**
	 * Key names for the settings below; Java lets the parser and toString above use these static
	 * constants before their declaration.
	 */
	private static final String WRITE_THROUGH_KEY = "WriteThrough";
	private static final String SUSPEND_ERRORS_KEY = "SuspendErrors";
	private static final String ALLOW_MISSING_PRIMARY_KEY_KEY = "AllowMissingPrimaryKey";
	private static final String CONVERT_TO_GMT_KEY = "ConvertDateTimeToGMT";
	private static final String DISABLE_RECOVERY_KEY = "DisableRecovery";
	private static final String SKIP_RECOVERY_KEY = "SkipRecovery";
	private static final String CHUNK_SIZE_KEY = "ChunkSize";
	private static final String RETURN_FORWARD_KEY = "ReturnForward";
	private static final String BASE64_KEY = "Base64";
	private static final String CONVERT_TEXT_KEY = "ConvertText";
	private static final String SCHEMA_ONLY_KEY = "SchemaOnly";

	private boolean writeThrough = false;
	private boolean suspendErrors = false;
	private boolean allowMissingPrimaryKey = false;
	private boolean timezoneConversion = false;
	private boolean recoveryDisabled = false;
	private boolean recoverySkipped = false;
	/**
	 * The default is 300; parseIntOption can set it to -1, which toString then leaves out.
	 */
	private int chunkSize = 300;
	private boolean returnForward = false;
	private boolean base64 = false;
	private boolean convertText = false;
	private boolean schemaOnly = false;
	/**
	 * parse, toString and withOptions never touch this; only setEnabled changes it.
	 */
	private boolean enabled = true;

	/** Rows are written to the cache one by one as they are read, each committed at once. */
	public boolean isWriteThrough() {
		return writeThrough;
	}

	/** Rows that fail to cache are skipped and the cache operation goes on. */
	public boolean isSuspendErrors() {
		return suspendErrors;
	}

	/** Cached rows may be updated without a primary key to find them by. */
	public boolean isAllowMissingPrimaryKey() {
		return allowMissingPrimaryKey;
	}

	/** Timestamps are moved to GMT before they are cached. */
	public boolean isTimezoneConversionEnabled() {
		return timezoneConversion;
	}

	/** A batch table left by a failed run is dropped instead of merged into its target. */
	public boolean isRecoveryDisabled() {
		return recoveryDisabled;
	}

	public boolean isRecoverySkipped() {
		return recoverySkipped;
	}

	public int getChunkSize() {
		return chunkSize;
	}

	/** The cache table is emptied before a query result is cached in it. */
	public boolean isReturnForward() {
		return returnForward;
	}

	/** Binary columns are cached as Base64 text. */
	public boolean isBase64() {
		return base64;
	}

	/** Every column is cached as text. */
	public boolean isConvertText() {
		return convertText;
	}

	/** Only the table schema is cached, no rows. */
	public boolean isSchemaOnly() {
		return schemaOnly;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * From here down each getter is another name for an earlier getter and returns the same field;
	 * getDeleteAge, for one, returns replicateInterval.
	 */
	public boolean isUpperCase() {
		return isStoresUpperCaseIdentifiers();
	}

	public boolean isLowerCase() {
		return isStoresLowerCaseIdentifiers();
	}

	public boolean isTruncateEnabled() {
		return isAutoTruncateStrings();
	}

	public boolean isTruncateFirst() {
		return isWithTruncate();
	}

	public boolean isTruncate() {
		return isWithTruncate();
	}

	public boolean isTemp() {
		return isUseTempTable();
	}

	public boolean isKeepVowels() {
		return isColumnNameIncludeVowels();
	}

	public int getMaxNameLength() {
		return getColumnNameMaxSize();
	}

	public String getTimeUnit() {
		return getReplicateIntervalUnit();
	}

	public int getDeleteAge() {
		return getReplicateInterval();
	}

	/** Whether tables made by the batch merger get the PRIMARY KEY of their key columns. */
	public boolean getCreateTableFlag() {
		return isEnforcePrimaryKeys();
	}
}
