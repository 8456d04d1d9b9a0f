package SelneNor;

public class QuickBooksConnection implements ConnectionEventHandler {
	
	public final static int ONLINE = 0;
	public final static int OFFLINE = 1;
	private ConnectionCore connection = null;
	private MessageSink listener = null;
	
	public QuickBooksConnection() {
		this(null);
	}
	
	public QuickBooksConnection(MessageSink outputStream) {
		// Assignment of MessageSink Listener
		this.listener = outputStream;
		
		// Initialization of the private connection with default property values
		try {
			connection = new ConnectionCore(this, this);
			connection.initializing = true;
			connection.setActive(false);
			connection.setHost("");
			connection.setDatabase("");
			connection.setUserName("");
			connection.setPassword("");
			connection.setCompanyName("");
			connection.setCompanyFile("");
			connection.setAutoCommit(true);
			connection.setLogPath("");
			connection.setDsnValue("");
			connection.setRequestTimeout("");
			connection.setStatus(0);
			connection.setEncoding("");
			connection.setVersion("");
			connection.setSchema("");
			connection.setServer("");
			connection.setPath("");
			connection.setLanguage("");
			connection.setCharset("");
			connection.setOptions("");
		} catch (EncodingException e) { }
		connection.initializing = false;
	}
	
	public void setListener(MessageSink outputStream) {
		listener = outputStream;
	}
	
	public String getHost() {
		return connection.getHost();
	}
	
	public String getDatabase() {
		return connection.getDatabase();
	}
	
	public void setHost(String host) {
		try {
			connection.setHost(host);
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public String getUserName() {
		return connection.getUserName();
	}
	
	public void setDatabase(String database) {
		try {
			connection.setDatabase(database);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getPassword() {
		return connection.getPassword();
	}
	
	public void setUserName(String userName) {
		try {
			connection.setUserName(userName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCompanyName() {
		return connection.getCompanyName();
	}
	
	public void setPassword(String password) {
		try {
			connection.setPassword(password);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCompanyFile() {
		return connection.getCompanyFile();
	}
	
	public void setCompanyName(String companyName) {
		try {
			connection.setCompanyName(companyName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getAppName() {
		return connection.getAppName();
	}
	
	public void setCompanyFile(String companyFile) {
		try {
			connection.setCompanyFile(companyFile);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public boolean isConnected() {
		return connection.isConnected();
	}
	
	public void setAutoCommit(boolean autoCommit) {
		try {
			connection.setAutoCommit(autoCommit);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void removeItem(int index) {
		connection.getItems().removeElementAt(index);
	}

	public void clearItems() {
		connection.getItems().clear();
	}

	public void addItem() {
		connection.getItems().add(new MarkupRateItem());
	}
	
	public int getItemCount() {
		return connection.getItems().size();
	}
	
	public String getItemValue(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getValue();
	}
	
	public void setItemValue(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setValue(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getName();
	}
	
	public void setItemName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemType(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getType();
	}
	
	public void setItemType(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setType(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemLength(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getLength();
	}
	
	public void setItemLength(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setLength(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemScale(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getScale();
	}
	
	public void setItemScale(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setScale(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemPrecision(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getPrecision();
	}
	
	public void setItemPrecision(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setPrecision(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemNullable(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getNullable();
	}
	
	public void setItemNullable(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setNullable(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemDefault(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getRate();
	}
	
	public void setItemDefault(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setRate(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemDescription(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getRatePercent();
	}
	
	public void setItemDescription(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setRatePercent(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemFlags(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getFlags();
	}
	
	public void setItemFlags(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setFlags(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemOrdinal(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getOrdinal();
	}
	
	public void setItemOrdinal(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setOrdinal(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemSource(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getSource();
	}
	
	public void setItemSource(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setSource(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemTarget(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getTarget();
	}
	
	public void setItemTarget(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setTarget(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemKind(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getKind();
	}
	
	public void setItemKind(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setKind(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemMode(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getMode();
	}
	
	public void setItemMode(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setMode(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemStatus(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getStatus();
	}
	
	public void setItemStatus(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setStatus(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemLabel(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getLabel();
	}
	
	public void setItemLabel(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setLabel(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemAlias(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getAlias();
	}
	
	public void setItemAlias(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setAlias(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemTable(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getTable();
	}
	
	public void setItemTable(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setTable(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemColumn(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getColumn();
	}
	
	public void setItemColumn(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setColumn(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemIndex(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getIndex();
	}
	
	public void setItemIndex(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setIndex(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemSchema(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getMarkupRate();
	}
	
	public void setItemSchema(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setMarkupRate(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemCatalog(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getMarkupRatePercent();
	}
	
	public void setItemCatalog(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setMarkupRatePercent(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public int getTableCount() {
		return connection.getTables().size();
	}
	
	public String getTableName(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getTxnDate();
	}
	
	public String getTableAlias(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getTxnDate();
	}
	
	public String getTableSchema(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getLinkType();
	}
	
	public String getTableCatalog(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getRefNumber();
	}
	
	public String getTableType(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getTxnId();
	}
	
	public String getTableRemarks(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getTxnType();
	}
	
	public String getStatusText() {
		return connection.getStatusText();
	}
	
	public void setLogPath(String logPath) {
		try {
			connection.setLogPath(logPath);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getDsn() {
		return connection.getDsn();
	}
	
	public void setDsnValue(String dsn) {
		try {
			connection.setDsnValue(dsn);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getRequestTimeout() {
		return connection.getRequestTimeout();
	}
	
	public void setRequestTimeout(String timeout) {
		try {
			connection.setRequestTimeout(timeout);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getRetryCount() {
		return connection.getRetryCount();
	}
	
	public void setRetryCount(String retryCount) {
		try {
			connection.setRetryCount(retryCount);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getHeader() {
		return connection.getHeader();
	}
	
	public void setHeader(String header) {
		try {
			connection.setHeader(header);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public int getStatus() {
		return connection.getStatus();
	}
	
	public String getStatusName() {
		try {
			int statusType = getStatus();
			switch (statusType) {
			case 0: return "ONLINE";
			case 1: return "OFFLINE";
			default: throw new EncodingException("The Enum value '" + statusType + "' is invalid.");
			}
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public void setStatus(int status) {
		try {
			connection.setStatus(status);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setStatusName(String statusType) {
		try {
			if (statusType == null) { throw new EncodingException("The Enum string value can't be null.");
			} else if (statusType.equalsIgnoreCase("ONLINE")) {
				this.setStatus(ONLINE);
			} else if (statusType.equalsIgnoreCase("OFFLINE")) {
				this.setStatus(OFFLINE);
			} else {
				throw new EncodingException("The Enum string value '" + statusType + "' is invalid.");
			}
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public String getTimeZone() {
		return connection.getTimeZone();
	}
	
	public void setTimeZone(String timeZone) {
		try {
			connection.setTimeZone(timeZone);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getLocale() {
		return connection.getLocale();
	}
	
	public void setLocale(String locale) {
		try {
			connection.setLocale(locale);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getEncoding() {
		return connection.getEncoding();
	}
	
	public String getMode() {
		return connection.getMode();
	}
	
	public void setEncoding(String encoding) {
		try {
			connection.setEncoding(encoding);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getVersion() {
		return connection.getVersion();
	}
	
	public void setVersion(String version) {
		try {
			connection.setVersion(version);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getSchema() {
		return connection.getSchema();
	}
	
	public void setSchema(String schema) {
		try {
			connection.setSchema(schema);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCatalog() {
		return connection.getCatalog();
	}
	
	public String getRole() {
		return connection.getRole();
	}
	
	public String getServer() {
		return connection.getServer();
	}
	
	public void setServer(String server) {
		try {
			connection.setServer(server);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getPath() {
		return connection.getPath();
	}
	
	public void setPath(String path) {
		try {
			connection.setPath(path);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getLanguage() {
		return connection.getLanguage();
	}
	
	public void setLanguage(String language) {
		try {
			connection.setLanguage(language);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCharset() {
		return connection.getCharset();
	}
	
	public void setCharset(String charset) {
		try {
			connection.setCharset(charset);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getOptions() {
		return connection.getOptions();
	}
	
	public void setOptions(String options) {
		try {
			connection.setOptions(options);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void reset() {
		try {
			connection.reset();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getNamedValue(String name) {
		try {
			return connection.getNamedValue(name);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void connect() {
		try {
			connection.connect();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getDecodedValue(String value) {
		try {
			return connection.getDecodedValue(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void flush() {
		try {
			connection.flush();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setCommandText(String commandText) {
		try {
			connection.setCommandText(commandText);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getResolvedValue(String value) {
		try {
			return connection.getResolvedValue(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setBaseUrl(String baseUrl) {
		try {
			connection.setBaseUrl(baseUrl);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void commit() {
		try {
			connection.commit();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void rollback() {
		try {
			connection.rollback();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setParameter(String paramName, String paramValue) {
		try {
			connection.setParameter(paramName, paramValue);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void close() {
		try {
			connection.close();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void dispose() {
		try {
			if (connection != null) {
				connection.dispose();
			}
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void notifyItemChanged(int index, String value) {
		if (listener != null) {
			listener.logError(index, value);
		}
	}

	@Override
	public void notifyDataReceived(byte[] data, String type, String mimeType,
			String name, boolean[] cancel) {
		if (listener != null) {
			listener.saveFile(data, type, mimeType, name, cancel);
		}
	}

	@Override
	public void notifyMessage(String message) {
		if (listener != null) {
			listener.logInfo(message);
		}
	}

	@Override
	public void notifyWarning(String warning) {
		if (listener != null) {
			listener.logWarning(warning);
		}
	}

	@Override
	public void notifyIndexedChange(int code, String message) {
		if (listener != null) {
			listener.logWarningCode(code, message);
		}
	}

	// Methods as the estimate operations name them.

	public String getTableAmount(int index) {
		return ((LinkedTxn)connection.getTables().elementAt(index)).getAmount();
	}

	public String getItemAmount(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getAmount();
	}

	public int getLineItemCount() {
		return getItemCount();
	}

	public int getLinkedTxnCount() {
		return getTableCount();
	}

	public String config(String setting) {
		return getDecodedValue(setting);
	}

	/** Reads the estimate from an EstimateRet aggregate (e.g. a search result). */
	public void load(String xml) {
		try {
			connection.load(xml);
		} catch (EncodingException e) { throw new WrappedException(e); }
	}

	public String getConnectionString() {
		return connection.getConnectionString();
	}

	public void setConnectionString(String value) {
		connection.setConnectionString(value);
	}

	public String getQbxmlVersion() {
		return connection.getQbxmlVersion();
	}

	public void setQbxmlVersion(String value) {
		try {
			connection.setQbxmlVersion(value);
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
}
