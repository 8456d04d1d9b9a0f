/*
 * Public facade over a ConnectionCore that holds one transaction: header fields such as customer,
 * dates, memo and terms, an indexed list of line items, and a list of linked transactions. Getters
 * and setters forward to the core. Calls that declare the checked EncodingException rethrow it as
 * WrappedException, which needs no throws clause, so callers deal with one unchecked failure type.
 * Operations such as add, get, update, delete, load and openConnection run in the core as well.
 * Events the core reports arrive through the notify methods and are passed on to an optional
 * MessageSink.
 */
package SelneNor;

public class QuickBooksConnection implements ConnectionEventHandler {
	
	/**
	 * Request mode codes stored in the core. getRequestModeName and setRequestModeName translate
	 * between these codes and the strings ONLINE and OFFLINE.
	 */
	public final static int ONLINE = 0;
	public final static int OFFLINE = 1;
	/**
	 * Holds all transaction state. It is created once in the constructor, and this wrapper keeps
	 * no copies of its values.
	 */
	private ConnectionCore connection = null;
	/**
	 * Optional event receiver. While it is null, every notify method returns without doing
	 * anything.
	 */
	private MessageSink listener = null;
	
	public QuickBooksConnection() {
		// Starts with no sink, so events are dropped until setListener supplies one.
		this(null);
	}
	
	public QuickBooksConnection(MessageSink outputStream) {
		// Assignment of MessageSink Listener
		this.listener = outputStream;
		
		// Initialization of the private connection with default property values
		try {
			connection = new ConnectionCore(this, this);
			// initializing stays true while the defaults below are applied. It is reset after the
			// try block, so it returns to false even when one of these setters throws.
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
			// Mode 0 is ONLINE.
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
		// Any EncodingException from the defaults is swallowed by the empty catch above, so
		// construction finishes and this reset still runs.
		connection.initializing = false;
	}
	
	/**
	 * Can be called at any time. Later events go to the new sink, and null turns notifications
	 * off.
	 */
	public void setListener(MessageSink outputStream) {
		listener = outputStream;
	}
	
	/**
	 * Read-only here: the core keeps the total, and this class has no setter for it.
	 */
	public String getTotalAmount() {
		return connection.getTotalAmount();
	}
	
	public String getBillAddress() {
		return connection.getBillAddress();
	}
	
	public void setBillAddress(String billAddress) {
		// The value is forwarded unchanged, and a checked EncodingException from the core becomes
		// an unchecked WrappedException; the field setters below follow the same pattern.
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
	
	/**
	 * Removes through the core's list directly. The index is not checked here, and any exception
	 * the list throws passes on unwrapped rather than as WrappedException.
	 */
	public void removeItem(int index) {
		connection.getItems().removeElementAt(index);
	}

	public void clearItems() {
		// Empties only the item list; linked transactions are untouched.
		connection.getItems().clear();
	}

	/**
	 * Appends a blank MarkupRateItem that is filled afterwards through the indexed setters at
	 * getItemCount() - 1. For example, the third call on an empty list creates index 2.
	 */
	public void addItem() {
		connection.getItems().add(new MarkupRateItem());
	}
	
	public int getItemCount() {
		// Size of the core's item list. Valid indexes for the item accessors run from 0 to this
		// value minus 1.
		return connection.getItems().size();
	}
	
	public String getItemLineId(int index) {
		// Each item accessor fetches the element at index and casts it to MarkupRateItem, so the
		// list must hold only that type; items added through addItem are of that type.
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getLineId();
	}
	
	/**
	 * Item setters wrap EncodingException like the header setters do, but a bad index or a failed
	 * cast is not wrapped.
	 */
	public void setItemLineId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setLineId(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	/**
	 * The Aggregate property reads and writes the item's name field, which is separate from the
	 * ItemName property below.
	 */
	public String getItemAggregate(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getName();
	}
	
	public void setItemAggregate(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getItemName();
	}
	
	public void setItemName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setItemName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemId(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getItemId();
	}
	
	public void setItemId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setItemId(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemDescription(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getDescription();
	}
	
	public void setItemDescription(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setDescription(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	/**
	 * Quantity, rate and amount travel as strings, and this class does no numeric parsing on them.
	 */
	public String getItemQuantity(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getQuantity();
	}
	
	public void setItemQuantity(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setQuantity(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemUnitOfMeasure(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getUnitOfMeasure();
	}
	
	public void setItemUnitOfMeasure(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setUnitOfMeasure(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemRate(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getRate();
	}
	
	public void setItemRate(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setRate(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	/**
	 * RatePercent is its own string property, read and written separately from Rate.
	 */
	public String getItemRatePercent(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getRatePercent();
	}
	
	public void setItemRatePercent(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setRatePercent(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemClassName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getClassName();
	}
	
	public void setItemClassName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setClassName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemClassId(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getClassId();
	}
	
	public void setItemClassId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setClassId(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemAmount(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getAmount();
	}
	
	public void setItemAmount(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setAmount(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemServiceDate(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getServiceDate();
	}
	
	public void setItemServiceDate(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setServiceDate(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemTaxCodeName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getTaxCodeName();
	}
	
	public void setItemTaxCodeName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setTaxCodeName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemTaxCodeId(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getTaxCodeId();
	}
	
	public void setItemTaxCodeId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setTaxCodeId(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemOverrideAccountName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getOverrideAccountName();
	}
	
	public void setItemOverrideAccountName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setOverrideAccountName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemOverrideAccountId(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getOverrideAccountId();
	}
	
	public void setItemOverrideAccountId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setLabel(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemOther1(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getOther1();
	}
	
	public void setItemOther1(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setOther1(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemOther2(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getOther2();
	}
	
	public void setItemOther2(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setOther2(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemGroupName(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getGroupName();
	}
	
	public void setItemGroupName(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setGroupName(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemGroupId(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getGroupId();
	}
	
	public void setItemGroupId(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setGroupId(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	/**
	 * Markup rate and markup rate percent are two separate string properties of the item, and
	 * nothing here links them.
	 */
	public String getItemMarkupRate(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getMarkupRate();
	}
	
	public void setItemMarkupRate(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setMarkupRate(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	public String getItemMarkupRatePercent(int index) {
		return ((MarkupRateItem)connection.getItems().elementAt(index)).getMarkupRatePercent();
	}
	
	public void setItemMarkupRatePercent(int index, String value) {
		try {
			 ((MarkupRateItem)connection.getItems().elementAt(index)).setMarkupRatePercent(value);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}

	/**
	 * Linked transactions have only a count and getters here. This class offers no way to add,
	 * remove or change them.
	 */
	public int getLinkedTxnCount() {
		return connection.getLinkedTxns().size();
	}
	
	public String getLinkedTxnDate(int index) {
		// Each linked-transaction getter casts the element at index to LinkedTxn and returns one
		// of its string fields.
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getTxnDate();
	}
	
	public String getTableAlias(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getTxnDate();
	}
	
	public String getLinkedTxnLinkType(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getLinkType();
	}
	
	public String getLinkedTxnRefNumber(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getRefNumber();
	}
	
	public String getLinkedTxnId(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getTxnId();
	}
	
	public String getLinkedTxnType(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getTxnType();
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
		// Request aggregate and request id are free-form strings passed straight to the core.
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
	
	/**
	 * Returns the raw mode code; getRequestModeName gives its name.
	 */
	public int getRequestMode() {
		return connection.getRequestMode();
	}
	
	/**
	 * Maps 0 to ONLINE and 1 to OFFLINE. Any other code, for example 2, throws an
	 * EncodingException that is rethrown as WrappedException.
	 */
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
	
	/**
	 * Passes the code to the core without checking it here, so any rejection of values other than
	 * 0 and 1 comes from the core.
	 */
	public void setRequestMode(int requestMode) {
		try {
			connection.setRequestMode(requestMode);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Compares without regard to case, so 'offline' sets mode 1. Null or an unknown string such as
	 * 'batch' throws WrappedException before anything is set, leaving the mode unchanged.
	 */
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
	
	/**
	 * Forwarded to the core. The constructor sets no default for this field, nor for RequestId,
	 * RequestAggregate or ResponseAggregate.
	 */
	public void setQbxmlVersion(String qbxmlVersion) {
		try {
			connection.setQbxmlVersion(qbxmlVersion);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Read-only: this class has no setter for the transaction id.
	 */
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
	
	/**
	 * Sales tax total and subtotal are read-only values that come from the core.
	 */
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
	
	/**
	 * add, update, delete and get run in the core; this class only wraps their EncodingException.
	 */
	public void add() {
		try {
			connection.add();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Asks the core for the named response field, and failures come back as WrappedException.
	 */
	public String getResponseField(String name) {
		try {
			return connection.getResponseField(name);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void closeConnection() {
		try {
			// Unlike dispose, this assumes the core exists.
			connection.closeConnection();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Passes a setting string to the core and returns the core's answer.
	 */
	public String config(String setting) {
		try {
			return connection.config(setting);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void delete() {
		try {
			// Forwards to the core, which decides which record is affected.
			connection.delete();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void get(String id) {
		try {
			connection.get(id);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Custom fields are read and written by name through the core.
	 */
	public String getCustomField(String name) {
		try {
			return connection.getCustomField(name);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Passes the string to the core's load, and any EncodingException surfaces as
	 * WrappedException.
	 */
	public void load(String xml) {
		try {
			connection.load(xml);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Opening is an explicit call, because the constructor never opens the connection on its own.
	 */
	public void openConnection() {
		try {
			connection.openConnection();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Forwards to the core's reset. The listener held by this wrapper is kept.
	 */
	public void reset() {
		try {
			connection.reset();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void setCustomField(String paramName, String paramValue) {
		// Stores a value under a name, which getCustomField reads back by the same name.
		try {
			connection.setCustomField(paramName, paramValue);
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	public void update() {
		try {
			connection.update();
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Same as closeConnection, but checks for a null core first, so it does nothing when no core
	 * exists.
	 */
	public void dispose() {
		try {
			if (connection != null) {
				connection.closeConnection();
			}
		} catch (EncodingException e) { throw new WrappedException(e); }		
	}
	
	/**
	 * Not an interface override. It sends the error code and description to the sink's logError
	 * when a sink is set.
	 */
	public void notifyError(int code, String description) {
		if (listener != null) {
			listener.logError(code, description);
		}
	}

	@Override
	public void notifySslServerAuthentication(byte[] certificate, String subject, String issuer,
			String status, boolean[] accept) {
		// Forwards the certificate details and the accept array to the sink's saveFile. With no
		// sink, the array is not touched here and keeps whatever the caller put in it.
		if (listener != null) {
			listener.saveFile(certificate, subject, issuer, status, accept);
		}
	}

	@Override
	public void notifySslStatus(String message) {
		// SSL status text goes to the sink's info log.
		if (listener != null) {
			listener.logInfo(message);
		}
	}

	@Override
	public void notifyStatus(String message) {
		// Plain status text goes to the sink's warning log, not to its info log.
		if (listener != null) {
			listener.logWarning(message);
		}
	}

	@Override
	public void notifyWarning(int code, String message) {
		// Warnings keep their code and go to logWarningCode.
		if (listener != null) {
			listener.logWarningCode(code, message);
		}
	}

	// Methods as the estimate operations name them.

	public String getLinkedTxnAmount(int index) {
		return ((LinkedTxn)connection.getLinkedTxns().elementAt(index)).getAmount();
	}

	/**
	 * Returns the same count as getItemCount.
	 */
	public int getLineItemCount() {
		return getItemCount();
	}
}
