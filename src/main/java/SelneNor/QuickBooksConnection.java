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
			connection.initActive(false);
			connection.setBillAddress("");
			connection.setCustomerId("");
			connection.setCustomerMessageId("");
			connection.setCustomerMessageName("");
			connection.setCustomerName("");
			connection.setDueDate("");
			connection.setActive(true);
			connection.setMemo("");
			connection.setPONumber("");
			connection.setConnectionString("");
			connection.setRequestMode(0);
			connection.setRefNumber("");
			connection.setSalesRepId("");
			connection.setSalesRepName("");
			connection.setItemSalesTaxId("");
			connection.setItemSalesTaxName("");
			connection.setTermsId("");
			connection.setTermsName("");
			connection.setTxnDate("");
		} catch (EncodingException e) { }
		connection.initializing = false;
	}
	
	public void setListener(MessageSink outputStream) {
		listener = outputStream;
	}
	
	public String getTotalAmount() {
		return connection.getTotalAmount();
	}
	
	public String getBillAddress() {
		return connection.getBillAddress();
	}
	
	public void setBillAddress(String billAddress) {
		try {
			connection.setBillAddress(billAddress);
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public String getCustomerId() {
		return connection.getCustomerId();
	}
	
	public void setCustomerId(String customerId) {
		try {
			connection.setCustomerId(customerId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCustomerMessageId() {
		return connection.getCustomerMessageId();
	}
	
	public void setCustomerMessageId(String customerMessageId) {
		try {
			connection.setCustomerMessageId(customerMessageId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCustomerMessageName() {
		return connection.getCustomerMessageName();
	}
	
	public void setCustomerMessageName(String customerMessageName) {
		try {
			connection.setCustomerMessageName(customerMessageName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCustomerName() {
		return connection.getCustomerName();
	}
	
	public void setCustomerName(String customerName) {
		try {
			connection.setCustomerName(customerName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getDueDate() {
		return connection.getDueDate();
	}
	
	public void setDueDate(String dueDate) {
		try {
			connection.setDueDate(dueDate);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public boolean isActive() {
		return connection.isActive();
	}
	
	public void setActive(boolean active) {
		try {
			connection.setActive(active);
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
	
	public String getMemo() {
		return connection.getMemo();
	}
	
	public void setMemo(String memo) {
		try {
			connection.setMemo(memo);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getPONumber() {
		return connection.getPONumber();
	}
	
	public void setPONumber(String poNumber) {
		try {
			connection.setPONumber(poNumber);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getConnectionString() {
		return connection.getConnectionString();
	}
	
	public void setConnectionString(String connectionString) {
		try {
			connection.setConnectionString(connectionString);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getRequestAggregate() {
		return connection.getRequestAggregate();
	}
	
	public void setRequestAggregate(String requestAggregate) {
		try {
			connection.setRequestAggregate(requestAggregate);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getRequestId() {
		return connection.getRequestId();
	}
	
	public void setRequestId(String requestId) {
		try {
			connection.setRequestId(requestId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public int getRequestMode() {
		return connection.getRequestMode();
	}
	
	public String getRequestModeName() {
		try {
			int requestMode = getRequestMode();
			switch (requestMode) {
			case 0: return "ONLINE";
			case 1: return "OFFLINE";
			default: throw new EncodingException("The Enum value '" + requestMode + "' is invalid.");
			}
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public void setRequestMode(int requestMode) {
		try {
			connection.setRequestMode(requestMode);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setRequestModeName(String requestMode) {
		try {
			if (requestMode == null) { throw new EncodingException("The Enum string value can't be null.");
			} else if (requestMode.equalsIgnoreCase("ONLINE")) {
				this.setRequestMode(ONLINE);
			} else if (requestMode.equalsIgnoreCase("OFFLINE")) {
				this.setRequestMode(OFFLINE);
			} else {
				throw new EncodingException("The Enum string value '" + requestMode + "' is invalid.");
			}
		} catch (EncodingException e) { throw new WrappedException(e); }
	}
	
	public String getResponseAggregate() {
		return connection.getResponseXml();
	}
	
	public void setResponseAggregate(String responseAggregate) {
		try {
			connection.setResponseAggregate(responseAggregate);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getQbxmlVersion() {
		return connection.getQbxmlVersion();
	}
	
	public void setQbxmlVersion(String qbxmlVersion) {
		try {
			connection.setQbxmlVersion(qbxmlVersion);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getTxnId() {
		return connection.getTxnId();
	}
	
	public String getRefNumber() {
		return connection.getRefNumber();
	}
	
	public void setRefNumber(String refNumber) {
		try {
			connection.setRefNumber(refNumber);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getSalesRepId() {
		return connection.getSalesRepId();
	}
	
	public void setSalesRepId(String salesRepId) {
		try {
			connection.setSalesRepId(salesRepId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getSalesRepName() {
		return connection.getSalesRepName();
	}
	
	public void setSalesRepName(String salesRepName) {
		try {
			connection.setSalesRepName(salesRepName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getSalesTaxTotal() {
		return connection.getSalesTaxTotal();
	}
	
	public String getSubtotal() {
		return connection.getSubtotal();
	}
	
	public String getItemSalesTaxId() {
		return connection.getItemSalesTaxId();
	}
	
	public void setItemSalesTaxId(String itemSalesTaxId) {
		try {
			connection.setItemSalesTaxId(itemSalesTaxId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getItemSalesTaxName() {
		return connection.getItemSalesTaxName();
	}
	
	public void setItemSalesTaxName(String itemSalesTaxName) {
		try {
			connection.setItemSalesTaxName(itemSalesTaxName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getTermsId() {
		return connection.getTermsId();
	}
	
	public void setTermsId(String termsId) {
		try {
			connection.setTermsId(termsId);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getTermsName() {
		return connection.getTermsName();
	}
	
	public void setTermsName(String termsName) {
		try {
			connection.setTermsName(termsName);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getTxnDate() {
		return connection.getTxnDate();
	}
	
	public void setTxnDate(String txnDate) {
		try {
			connection.setTxnDate(txnDate);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void add() {
		try {
			connection.add();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getResponseField(String name) {
		try {
			return connection.getResponseField(name);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void closeConnection() {
		try {
			connection.closeConnection();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String config(String setting) {
		try {
			return connection.config(setting);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void delete() {
		try {
			connection.delete();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void get(String id) {
		try {
			connection.get(id);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public String getCustomField(String name) {
		try {
			return connection.getCustomField(name);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void load(String xml) {
		try {
			connection.load(xml);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void openConnection() {
		try {
			connection.openConnection();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void reset() {
		try {
			connection.reset();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setCustomField(String paramName, String paramValue) {
		try {
			connection.setCustomField(paramName, paramValue);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void update() {
		try {
			connection.update();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void dispose() {
		try {
			if (connection != null) {
				connection.closeConnection();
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
}
