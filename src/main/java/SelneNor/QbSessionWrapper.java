package SelneNor;

/** 
 * Wraps a QuickBooks session: exposes its properties and methods and
 * forwards the session's notifications to a listener.
 */
public class QbSessionWrapper implements QbSessionApi
{
	/**
	 * Close status not set.
	 */
	public static final int CLOSE_NOT_SET = 0;

	/**
	 * Close status manually closed.
	 */
	public static final int CLOSE_MANUALLY_CLOSED = 1;

	/**
	 * Close status not manually closed.
	 */
	public static final int CLOSE_NOT_MANUALLY_CLOSED = 2;

	/**
	 * Connection state online.
	 */
	public static final int CONNECTION_ONLINE = 0;

	/**
	 * Connection state offline.
	 */
	public static final int CONNECTION_OFFLINE = 1;

	/**
	 * The wrapped session.
	 */
	private PurchaseOrderRecord session = null;

	/**
	 * Receives the forwarded notifications.
	 */
	private QbListener listener = null;



	/**
	 * QbSessionWrapper constructor
	 */
	public QbSessionWrapper()
	{
		// A wrapper made without a listener drops every notification until setListener is called.
		this(null);
	}




	/**
	 * QbSessionWrapper constructor with a listener
	 * @param listener QbListener The listener that receives the notifications.
	 */
	public QbSessionWrapper(QbListener listener)
	{
		// The listener is stored before the session is built, because the session is given this
		// wrapper.
		this.listener = listener;
		try 
		{
			// This wrapper is passed to the session in both constructor arguments.
			this.session = new PurchaseOrderRecord(this, this);
			// initializing stays true while the defaults below are applied.
			this.session.initializing = true;
			this.session.setToBeEmailed(false);
			this.session.setDueDate("");
			this.session.setExpectedDate("");
			this.session.setIncludeLinkedTxns(false);
			// Defaults: empty strings, not emailed, printed, linked transactions not included,
			// close status NOT_SET, connection ONLINE.
			this.session.setToBePrinted(true);
			this.session.setCloseStatus(CLOSE_NOT_SET);
			this.session.setMemo("");
			this.session.setOther1("");
			this.session.setOther2("");
			this.session.setConnectionString("");
			this.session.setConnectionState(CONNECTION_ONLINE);
			this.session.setRefNumber("");
			this.session.setShipMethodId("");
			this.session.setShipMethodName("");
			this.session.setShipAddress("");
			this.session.setShipToEntityId("");
			this.session.setShipToEntityName("");
			this.session.setTermsId("");
			this.session.setTermsName("");
			this.session.setTxnDate("");
			this.session.setVendorAddress("");
			this.session.setVendorId("");
			this.session.setVendorMessage("");
			this.session.setVendorName("");
		}
		catch (EncodingException e)
		{
		}			
		// This runs after the try, so initializing is cleared even when a default setter throws.
		this.session.initializing = false;		
	}




	/**
	 * Sets the QbListener listener.
	 * @param listener QbListener
	 */
	public void setListener(QbListener listener)
	{
		// May be null; the notify methods then do nothing.
		this.listener = listener;
	}




	// ------------------------------------------------------------
	// Common properties and methods
	// ------------------------------------------------------------




	/**
	 * Returns the due date.
	 * @return String The due date.
	 */
	public String getDueDate()
	{
		return this.session.getDueDate();
	}




	/**
	 * Sets the due date.
	 * @param value String The due date.
	 */
	public void setDueDate(String value)
	{
		// Every setter here turns the checked EncodingException into an unchecked
		// WrappedException.
		try 
		{
			this.session.setDueDate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the expected date.
	 * @return String The expected date.
	 */
	public String getExpectedDate()
	{
		return this.session.getExpectedDate();
	}




	/**
	 * Sets the expected date.
	 * @param value String The expected date.
	 */
	public void setExpectedDate(String value)
	{
		try 
		{
			this.session.setExpectedDate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns whether reads include the linked transactions.
	 * @return boolean Whether reads include the linked transactions.
	 */
	public boolean isIncludeLinkedTxns()
	{
		return this.session.isIncludeLinkedTxns();
	}




	/**
	 * Sets whether reads include the linked transactions.
	 * @param value boolean Whether reads include the linked transactions.
	 */
	public void setIncludeLinkedTxns(boolean value)
	{
		try 
		{
			this.session.setIncludeLinkedTxns(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns whether the purchase order is fully received.
	 * @return boolean Whether the purchase order is fully received.
	 */
	public boolean isFullyReceived()
	{
		return this.session.isFullyReceived();
	}




	/**
	 * Returns whether the purchase order is to be printed.
	 * @return boolean Whether the purchase order is to be printed.
	 */
	public boolean isToBePrinted()
	{
		return this.session.isToBePrinted();
	}




	/**
	 * Sets whether the purchase order is to be printed.
	 * @param value boolean Whether the purchase order is to be printed.
	 */
	public void setToBePrinted(boolean value)
	{
		try 
		{
			this.session.setToBePrinted(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	// ------------------------------------------------------------
	// Item array properties and methods
	// ------------------------------------------------------------




	/**
	 * Removes the item at the index.
	 * @param itemIndex int The index of the item.
	 */
	public void removeItem(int itemIndex)
	{
		// Items after this index each move down by one, so an index held for a later item changes.
		this.session.getItems().removeElementAt(itemIndex);
	}




	/**
	 * Remove all items.
	 */
	public void clearItems()
	{
		// Only the items are cleared; header fields and linked transactions stay as they are.
		this.session.getItems().clear();
	}




	/**
	 * Adds a new item at the end of the collection.
	 */
	public void addItem()
	{
		// The new blank item is appended, so its index is getItemCount() - 1.
		this.session.getItems().add(new ItemRecord());
	}




	/**
	 * Returns the number of items.
	 * @return int The number of items.
	 */
	public int getItemCount()
	{
		return this.session.getItems().size();
	}




	/**
	 * Gets the item line id.
	 * @param itemIndex int The index of the item.
	 * @return String The item line id.
	 */
	public String getItemLineId(int itemIndex)
	{
		// Item accessors use the index as given and cast the element to ItemRecord; an
		// out-of-range index fails in the item list.
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getLineId();
	}




	/**
	 * Sets the item line id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item line id.
	 */
	public void setItemLineId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setLineId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item XML.
	 * @param itemIndex int The index of the item.
	 * @return String The item XML.
	 */
	public String getItemXml(int itemIndex)
	{
		// The item XML is held in the record's Name property; setLineXml writes the same property.
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getName();
	}




	/**
	 * Sets the item XML.
	 * @param itemIndex int The index of the item.
	 * @param value String The item XML.
	 */
	public void setItemXml(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item name.
	 * @param itemIndex int The index of the item.
	 * @return String The item name.
	 */
	public String getItemName(int itemIndex)
	{
		// Unlike getItemXml, this reads ItemName rather than Name.
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getItemName();
	}




	/**
	 * Sets the item name.
	 * @param itemIndex int The index of the item.
	 * @param value String The item name.
	 */
	public void setItemName(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setItemName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item id.
	 * @param itemIndex int The index of the item.
	 * @return String The item id.
	 */
	public String getItemId(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getItemId();
	}




	/**
	 * Sets the item id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item id.
	 */
	public void setItemId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setItemId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item description.
	 * @param itemIndex int The index of the item.
	 * @return String The item description.
	 */
	public String getItemDescription(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getDescription();
	}




	/**
	 * Sets the item description.
	 * @param itemIndex int The index of the item.
	 * @param value String The item description.
	 */
	public void setItemDescription(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setDescription(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item quantity.
	 * @param itemIndex int The index of the item.
	 * @return String The item quantity.
	 */
	public String getItemQuantity(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getQuantity();
	}




	/**
	 * Sets the item quantity.
	 * @param itemIndex int The index of the item.
	 * @param value String The item quantity.
	 */
	public void setItemQuantity(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setQuantity(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item unit of measure.
	 * @param itemIndex int The index of the item.
	 * @return String The item unit of measure.
	 */
	public String getItemUnitOfMeasure(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getUnitOfMeasure();
	}




	/**
	 * Sets the item unit of measure.
	 * @param itemIndex int The index of the item.
	 * @param value String The item unit of measure.
	 */
	public void setItemUnitOfMeasure(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setUnitOfMeasure(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item rate.
	 * @param itemIndex int The index of the item.
	 * @return String The item rate.
	 */
	public String getItemRate(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getRate();
	}




	/**
	 * Sets the item rate.
	 * @param itemIndex int The index of the item.
	 * @param value String The item rate.
	 */
	public void setItemRate(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setRate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item class name.
	 * @param itemIndex int The index of the item.
	 * @return String The item class name.
	 */
	public String getItemClassName(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getClassName();
	}




	/**
	 * Sets the item class name.
	 * @param itemIndex int The index of the item.
	 * @param value String The item class name.
	 */
	public void setItemClassName(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setClassName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item class id.
	 * @param itemIndex int The index of the item.
	 * @return String The item class id.
	 */
	public String getItemClassId(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getClassId();
	}




	/**
	 * Sets the item class id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item class id.
	 */
	public void setItemClassId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setClassId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item amount.
	 * @param itemIndex int The index of the item.
	 * @return String The item amount.
	 */
	public String getItemAmount(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getAmount();
	}




	/**
	 * Sets the item amount.
	 * @param itemIndex int The index of the item.
	 * @param value String The item amount.
	 */
	public void setItemAmount(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setAmount(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item customer name.
	 * @param itemIndex int The index of the item.
	 * @return String The item customer name.
	 */
	public String getItemCustomerName(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getCustomerName();
	}




	/**
	 * Sets the item customer name.
	 * @param itemIndex int The index of the item.
	 * @param value String The item customer name.
	 */
	public void setItemCustomerName(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setCustomerName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item customer id.
	 * @param itemIndex int The index of the item.
	 * @return String The item customer id.
	 */
	public String getItemCustomerId(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getCustomerId();
	}




	/**
	 * Sets the item customer id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item customer id.
	 */
	public void setItemCustomerId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setCustomerId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item service date.
	 * @param itemIndex int The index of the item.
	 * @return String The item service date.
	 */
	public String getItemServiceDate(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getServiceDate();
	}




	/**
	 * Sets the item service date.
	 * @param itemIndex int The index of the item.
	 * @param value String The item service date.
	 */
	public void setItemServiceDate(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setServiceDate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item override account name.
	 * @param itemIndex int The index of the item.
	 * @return String The item override account name.
	 */
	public String getItemOverrideAccountName(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getOverrideAccountName();
	}




	/**
	 * Sets the item override account name.
	 * @param itemIndex int The index of the item.
	 * @param value String The item override account name.
	 */
	public void setItemOverrideAccountName(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setOverrideAccountName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item override account id.
	 * @param itemIndex int The index of the item.
	 * @return String The item override account id.
	 */
	public String getItemOverrideAccountId(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getOverrideAccountId();
	}




	/**
	 * Sets the item override account id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item override account id.
	 */
	public void setItemOverrideAccountId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setOverrideAccountId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item Other1 field.
	 * @param itemIndex int The index of the item.
	 * @return String The item Other1 field.
	 */
	public String getItemOther1(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getOther1();
	}




	/**
	 * Sets the item Other1 field.
	 * @param itemIndex int The index of the item.
	 * @param value String The item Other1 field.
	 */
	public void setItemOther1(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setOther1(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item Other2 field.
	 * @param itemIndex int The index of the item.
	 * @return String The item Other2 field.
	 */
	public String getItemOther2(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getOther2();
	}




	/**
	 * Sets the item Other2 field.
	 * @param itemIndex int The index of the item.
	 * @param value String The item Other2 field.
	 */
	public void setItemOther2(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setOther2(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item group name.
	 * @param itemIndex int The index of the item.
	 * @return String The item group name.
	 */
	public String getItemGroupName(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getGroupName();
	}




	/**
	 * Sets the item group name.
	 * @param itemIndex int The index of the item.
	 * @param value String The item group name.
	 */
	public void setItemGroupName(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setGroupName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item group id.
	 * @param itemIndex int The index of the item.
	 * @return String The item group id.
	 */
	public String getItemGroupId(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getGroupId();
	}




	/**
	 * Sets the item group id.
	 * @param itemIndex int The index of the item.
	 * @param value String The item group id.
	 */
	public void setItemGroupId(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setGroupId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item manually closed state.
	 * @param itemIndex int The index of the item.
	 * @return int The item manually closed state.
	 */
	public int getItemManuallyClosed(int itemIndex)
	{
		// Values match CLOSE_MANUALLY_CLOSED (1) and CLOSE_NOT_MANUALLY_CLOSED (2); the setter
		// below does not check the range.
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getManuallyClosed();
	}




	/**
	 * Sets the item manually closed state.
	 * @param itemIndex int The index of the item.
	 * @param value int The item manually closed state.
	 */
	public void setItemManuallyClosed(int itemIndex, int value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setManuallyClosed(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Gets the item part number.
	 * @param itemIndex int The index of the item.
	 * @return String The item part number.
	 */
	public String getItemPartNumber(int itemIndex)
	{
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getPartNumber();
	}




	/**
	 * Sets the item part number.
	 * @param itemIndex int The index of the item.
	 * @param value String The item part number.
	 */
	public void setItemPartNumber(int itemIndex, String value)
	{
		try 
		{
			((ItemRecord)this.session.getItems().elementAt(itemIndex)).setPartNumber(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the item received quantity.
	 * @param itemIndex int The index of the item.
	 * @return String The item received quantity.
	 */
	public String getItemReceivedQuantity(int itemIndex)
	{
		// Read only; there is no setter for the received quantity.
		return ((ItemRecord)this.session.getItems().elementAt(itemIndex)).getReceivedQuantity();
	}




	/**
	 * Returns the number of linked transactions.
	 * @return int The number of linked transactions.
	 */
	public int getLinkedTxnCount()
	{
		// Linked transactions can only be read through this wrapper; there are no setters or add
		// methods for them.
		return this.session.getLinkedTxns().size();
	}




	// ------------------------------------------------------------
	// LinkedTxn array properties and methods
	// ------------------------------------------------------------




	/**
	 * Gets the link amount.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link amount.
	 */
	public String getLinkedTxnAmount(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getAmount();
	}




	/**
	 * Gets the link txn date.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link txn date.
	 */
	public String getLinkedTxnDate(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getTxnDate();
	}




	/**
	 * Gets the link type.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link type.
	 */
	public String getLinkedTxnLinkType(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getLinkType();
	}




	/**
	 * Gets the link ref number.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link ref number.
	 */
	public String getLinkedTxnRefNumber(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getRefNumber();
	}




	/**
	 * Gets the link txn id.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link txn id.
	 */
	public String getLinkedTxnId(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getTxnId();
	}




	/**
	 * Gets the link txn type.
	 * @param linkIndex int The index of the linked transaction.
	 * @return String The link txn type.
	 */
	public String getLinkedTxnType(int linkIndex)
	{
		return ((LinkedTxn)this.session.getLinkedTxns().elementAt(linkIndex)).getTxnType();
	}




	/**
	 * Gets the close status.
	 * @return int The close status.
	 */
	public int getCloseStatus()
	{
		return this.session.getCloseStatus();
	}




	/**
	 * Returns the name of the close status.
	 * @return String The name of the close status.
	 */
	public String getCloseStatusName()
	{
		try 
		{
			// Only 0, 1 and 2 have names; any other stored value makes this method throw instead
			// of returning.
			int enumValue = getCloseStatus();

			switch (enumValue)
			{
			case CLOSE_NOT_SET:
			{
				return "NOT_SET";
			}
			case CLOSE_MANUALLY_CLOSED:
			{
				return "MANUALLY_CLOSED";
			}
			case CLOSE_NOT_MANUALLY_CLOSED:
			{
				return "NOT_MANUALLY_CLOSED";
			}
			// An unknown value fails as EncodingException, which is wrapped the same way as setter
			// failures.
			default: throw new EncodingException("The Enum value '" + enumValue + "' is invalid.");
			}
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}





	/**
	 * Sets the close status.
	 * @param value int The close status.
	 */
	public void setCloseStatus(int value)
	{
		try 
		{
			// The value goes through without a range check; getCloseStatusName throws later for
			// anything other than 0, 1 or 2.
			this.session.setCloseStatus(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sets the close status by its name.
	 * @param value String The name of the close status.
	 */
	public void setCloseStatusName(String value)
	{
		try 
		{
			// Null is rejected first, because equalsIgnoreCase would throw NullPointerException on
			// it.
			if (value == null)
			{
				throw new EncodingException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("NOT_SET"))
			{
				setCloseStatus(CLOSE_NOT_SET);
			}
			else if (value.equalsIgnoreCase("MANUALLY_CLOSED"))
			{
				// Names match regardless of case, so "manually_closed" sets 1.
				setCloseStatus(CLOSE_MANUALLY_CLOSED);
			}
			else if (value.equalsIgnoreCase("NOT_MANUALLY_CLOSED"))
			{
				setCloseStatus(CLOSE_NOT_MANUALLY_CLOSED);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the memo.
	 * @return String The memo.
	 */
	public String getMemo()
	{
		return this.session.getMemo();
	}




	/**
	 * Sets the memo.
	 * @param value String The memo.
	 */
	public void setMemo(String value)
	{
		try 
		{
			this.session.setMemo(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the Other1 field.
	 * @return String The Other1 field.
	 */
	public String getOther1()
	{
		return this.session.getOther1();
	}





	/**
	 * Sets the Other1 field.
	 * @param value String The Other1 field.
	 */
	public void setOther1(String value)
	{
		try 
		{
			this.session.setOther1(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the Other2 field.
	 * @return String The Other2 field.
	 */
	public String getOther2()
	{
		return this.session.getOther2();
	}




	/**
	 * Sets the Other2 field.
	 * @param value String The Other2 field.
	 */
	public void setOther2(String value)
	{
		try 
		{
			this.session.setOther2(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the connection string.
	 * @return String The connection string.
	 */
	public String getConnectionString()
	{
		return this.session.getConnectionString();
	}




	/**
	 * Sets the connection string.
	 * @param value String The connection string.
	 */
	public void setConnectionString(String value)
	{
		try 
		{
			this.session.setConnectionString(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the request aggregate.
	 * @return String The request aggregate.
	 */
	public String getRequestAggregate()
	{
		return this.session.getRequestAggregate();
	}





	/**
	 * Sets the request aggregate.
	 * @param value String The request aggregate.
	 */
	public void setRequestAggregate(String value)
	{
		try 
		{
			this.session.setRequestAggregate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the request id.
	 * @return String The request id.
	 */
	public String getRequestId()
	{
		return this.session.getRequestId();
	}





	/**
	 * Sets the request id.
	 * @param value String The request id.
	 */
	public void setRequestId(String value)
	{
		try 
		{
			this.session.setRequestId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the state of the connection.
	 * @return int The state of the connection.
	 */
	public int getConnectionState()
	{
		return this.session.getConnectionState();
	}





	/**
	 * Returns the name of the connection state.
	 * @return String The name of the connection state.
	 */
	public String getConnectionStateName()
	{
		try 
		{
			// Only 0 (ONLINE) and 1 (OFFLINE) have names; other values throw.
			int enumValue = getConnectionState();

			switch (enumValue)
			{
			case CONNECTION_ONLINE:
			{
				return "ONLINE";
			}
			case CONNECTION_OFFLINE:
			{
				return "OFFLINE";
			}
			default: throw new EncodingException("The Enum value '" + enumValue + "' is invalid.");
			}
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sets the state of the connection.
	 * @param value int The state of the connection.
	 */
	public void setConnectionState(int value)
	{
		try 
		{
			// The value goes through without a range check; getConnectionStateName throws later
			// for anything other than 0 or 1.
			this.session.setConnectionState(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sets the state of the connection by its name.
	 * @param value String The name of the connection state.
	 */
	public void setConnectionStateName(String value)
	{
		try 
		{
			// Null is rejected before the case-insensitive comparisons.
			if (value == null)
			{
				throw new EncodingException("The Enum string value can't be null.");
			}
			else if (value.equalsIgnoreCase("ONLINE"))
			{
				setConnectionState(CONNECTION_ONLINE);
			}
			else if (value.equalsIgnoreCase("OFFLINE"))
			{
				setConnectionState(CONNECTION_OFFLINE);
			}
			else throw new EncodingException("The Enum string value '" + value + "' is invalid.");
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the response aggregate.
	 * @return String The response aggregate.
	 */
	public String getResponseAggregate()
	{
		return this.session.getResponseXml();
	}




	/**
	 * Sets the response aggregate.
	 * @param value String The response aggregate.
	 */
	public void setResponseAggregate(String value)
	{
		try 
		{
			this.session.setResponseAggregate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the QBXML version.
	 * @return String The QBXML version.
	 */
	public String getQbxmlVersion()
	{
		return this.session.getQbxmlVersion();
	}




	/**
	 * Sets the QBXML version.
	 * @param value String The QBXML version.
	 */
	public void setQbxmlVersion(String value)
	{
		try 
		{
			this.session.setQbxmlVersion(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the transaction id.
	 * @return String The transaction id.
	 */
	public String getTxnId()
	{
		return this.session.getTxnId();
	}




	/**
	 * Sets the reference number.
	 * @param value String The reference number.
	 */
	public void setRefNumber(String value)
	{
		try 
		{
			this.session.setRefNumber(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the reference number.
	 * @return String The reference number.
	 */
	public String getRefNumber()
	{
		return this.session.getRefNumber();
	}




	/**
	 * Returns the ship method id.
	 * @return String The ship method id.
	 */
	public String getShipMethodId()
	{
		return this.session.getShipMethodId();
	}




	/**
	 * Sets the ship method id.
	 * @param value String The ship method id.
	 */
	public void setShipMethodId(String value)
	{
		try 
		{
			this.session.setShipMethodId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the ship method name.
	 * @return String The ship method name.
	 */
	public String getShipMethodName()
	{
		return this.session.getShipMethodName();
	}





	/**
	 * Sets the ship method name.
	 * @param value String The ship method name.
	 */
	public void setShipMethodName(String value)
	{
		try 
		{
			this.session.setShipMethodName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the ship address.
	 * @return String The ship address.
	 */
	public String getShipAddress()
	{
		return this.session.getShipAddress();
	}




	/**
	 * Sets the ship address.
	 * @param value String The ship address.
	 */
	public void setShipAddress(String value)
	{
		try 
		{
			this.session.setShipAddress(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the ship-to entity id.
	 * @return String The ship-to entity id.
	 */
	public String getShipToEntityId()
	{
		return this.session.getShipToEntityId();
	}




	/**
	 * Sets the ship-to entity id.
	 * @param value String The ship-to entity id.
	 */
	public void setShipToEntityId(String value)
	{
		try 
		{
			this.session.setShipToEntityId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the ship-to entity name.
	 * @return String The ship-to entity name.
	 */
	public String getShipToEntityName()
	{
		return this.session.getShipToEntityName();
	}




	/**
	 * Sets the ship-to entity name.
	 * @param value String The ship-to entity name.
	 */
	public void setShipToEntityName(String value)
	{
		try 
		{
			this.session.setShipToEntityName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the terms id.
	 * @return String The terms id.
	 */
	public String getTermsId()
	{
		return this.session.getTermsId();
	}




	/**
	 * Sets the terms id.
	 * @param value String The terms id.
	 */
	public void setTermsId(String value)
	{
		try 
		{
			this.session.setTermsId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the terms name.
	 * @return String The terms name.
	 */
	public String getTermsName()
	{
		return this.session.getTermsName();
	}




	/**
	 * Sets the terms name.
	 * @param value String The terms name.
	 */
	public void setTermsName(String value)
	{
		try 
		{
			this.session.setTermsName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the total amount.
	 * @return String The total amount.
	 */
	public String getTotalAmount()
	{
		return this.session.getTotalAmount();
	}




	/**
	 * Returns the transaction date.
	 * @return String The transaction date.
	 */
	public String getTxnDate()
	{
		return this.session.getTxnDate();
	}




	/**
	 * Sets the transaction date.
	 * @param value String The transaction date.
	 */
	public void setTxnDate(String value)
	{
		try 
		{
			this.session.setTxnDate(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the vendor address.
	 * @return String The vendor address.
	 */
	public String getVendorAddress()
	{
		return this.session.getVendorAddress();
	}




	/**
	 * Sets the vendor address.
	 * @param value String The vendor address.
	 */
	public void setVendorAddress(String value)
	{
		try 
		{
			this.session.setVendorAddress(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the vendor id.
	 * @return String The vendor id.
	 */
	public String getVendorId()
	{
		return this.session.getVendorId();
	}




	/**
	 * Sets the vendor id.
	 * @param value String The vendor id.
	 */
	public void setVendorId(String value)
	{
		try 
		{
			this.session.setVendorId(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the vendor message.
	 * @return String The vendor message.
	 */
	public String getVendorMessage()
	{
		return this.session.getVendorMessage();
	}




	/**
	 * Sets the vendor message.
	 * @param value String The vendor message.
	 */
	public void setVendorMessage(String value)
	{
		try 
		{
			this.session.setVendorMessage(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the vendor name.
	 * @return String The vendor name.
	 */
	public String getVendorName()
	{
		return this.session.getVendorName();
	}




	/**
	 * Sets the vendor name.
	 * @param value String The vendor name.
	 */
	public void setVendorName(String value)
	{
		try 
		{
			this.session.setVendorName(value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Adds the purchase order.
	 */
	public void add()
	{
		try 
		{
			this.session.add();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Resets the session.
	 */
	public void reset()
	{
		try 
		{
			this.session.reset();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Opens the session.
	 */
	public void open()
	{
		try 
		{
			this.session.open();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Closes the session.
	 */
	public void close()
	{
		try 
		{
			this.session.close();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sends the changes of the purchase order.
	 */
	public void update()
	{
		try 
		{
			this.session.update();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Connects the session.
	 */
	public void connect()
	{
		try 
		{
			this.session.connect();
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Disconnects the session, if there is one.
	 */
	public void disconnect()
	{
		try 
		{
			if (this.session != null)
			{
				this.session.disconnect();
			}
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Reads the purchase order with the given transaction id.
	 * @param id String The transaction id.
	 */
	public void get(String id)
	{
		try 
		{
			this.session.get(id);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns a custom field of the purchase order as last read.
	 * @param name String The custom field name.
	 * @return String The custom field value.
	 */
	public String getCustomField(String name)
	{
		try 
		{
			return this.session.getCustomField(name);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Reads the purchase order from a reply or PurchaseOrderRet aggregate.
	 * @param xml String The reply or aggregate.
	 */
	public void load(String xml)
	{
		try 
		{
			this.session.load(xml);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sets a configuration setting ("Name=Value") or reads one ("Name").
	 * @param setting String The setting.
	 * @return String The value read, or "" when setting one.
	 */
	public String config(String setting)
	{
		try 
		{
			return this.session.config(setting);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Returns the text of an element of the purchase order as last read.
	 * @param name String The element name.
	 * @return String The element text.
	 */
	public String getResponseField(String name)
	{
		try 
		{
			return this.session.getResponseField(name);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Sets a custom field of the purchase order.
	 * @param name String The custom field name.
	 * @param value String The custom field value.
	 */
	public void setCustomField(String name, String value)
	{
		try 
		{
			this.session.setCustomField(name, value);
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}			
	}




	/**
	 * Notify a message about the SSL connection.
	 * @param message String The notification message.
	 */
	public void notifySslStatus(String message)
	{
		// Each notify method drops the message while no listener is set.
		if (this.listener != null)
		{
			this.listener.notifySslStatus(message);
		}
	}




	/**
	 * Notify the status.
	 * @param message String The notification message.
	 */
	public void notifyStatus(String message)
	{
		if (this.listener != null)
		{
			this.listener.notifyStatus(message);
		}
	}




	/**
	 * Notify the error.
	 * @param errorCode int The error code.
	 * @param errorMessage String The error text message.
	 */
	public void notifyError(int errorCode, String errorMessage)
	{
		if (this.listener != null)
		{
			this.listener.notifyError(errorCode, errorMessage);
		}
	}




	/**
	 * Notify the warning.
	 * @param warningCode int The warning code.
	 * @param warningMessage String The warning text message.
	 */
	public void notifyWarning(int warningCode, String warningMessage)
	{
		if (this.listener != null)
		{
			this.listener.notifyWarning(warningCode, warningMessage);
		}
	}




	/**
	 * Notify the server certificate of an SSL connection, to accept or not.
	 * @param certificate byte[] The server certificate.
	 * @param subject String The certificate subject.
	 * @param issuer String The certificate issuer.
	 * @param status String The certificate status.
	 * @param accept boolean[] Whether to accept the certificate.
	 */
	public void notifySslServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean accept[])
	{
		if (this.listener != null)
		{
			// accept is an array, so any change the listener makes to its elements is visible to
			// the caller after this returns.
			this.listener.notifySslServerAuthentication(certificate, subject, issuer, status, accept);
		}
	}

	// Properties and methods as the purchase order operations name them.

	private ItemRecord line(int index)
	{
		// Shared cast for the line-named methods below; an out-of-range index fails in the item
		// list.
		return (ItemRecord)this.session.getItems().elementAt(index);
	}

	/**
	 * The ItemRecord setters throw the checked EncodingException, which the java.util.function
	 * interfaces cannot declare, so this interface is needed for the lambdas below.
	 */
	private interface LineSetter
	{
		void set(ItemRecord line) throws EncodingException;
	}

	/**
	 * EncodingException from the setter is wrapped in WrappedException, the same as in the item
	 * setters above.
	 */
	private void setLine(int index, LineSetter setter)
	{
		try
		{
			setter.set(line(index));
		}
		catch (EncodingException e)
		{
			throw new WrappedException(e);
		}
	}

	/**
	 * These act on the same item list as getItemCount, addItem, removeItem and clearItems.
	 */
	public int getLineItemCount() { return getItemCount(); }
	public void addLineItem() { addItem(); }
	public void removeLineItem(int index) { removeItem(index); }
	public void resetLineItems() { clearItems(); }

	public void setLineId(int index, String value) { setLine(index, l -> l.setLineId(value)); }
	public void setLineQuantity(int index, String value) { setLine(index, l -> l.setQuantity(value)); }
	public void setLineUnitOfMeasure(int index, String value) { setLine(index, l -> l.setUnitOfMeasure(value)); }
	public void setLineGroupName(int index, String value) { setLine(index, l -> l.setGroupName(value)); }
	public void setLineGroupId(int index, String value) { setLine(index, l -> l.setGroupId(value)); }
	public void setLineItemName(int index, String value) { setLine(index, l -> l.setItemName(value)); }
	public void setLineItemId(int index, String value) { setLine(index, l -> l.setItemId(value)); }
	public void setLineItemDescription(int index, String value) { setLine(index, l -> l.setDescription(value)); }
	public void setLineClassName(int index, String value) { setLine(index, l -> l.setClassName(value)); }
	public void setLineClassId(int index, String value) { setLine(index, l -> l.setClassId(value)); }
	/**
	 * Sets the override account name; setLineOverrideAccountId sets the id.
	 */
	public void setLineOverrideAccount(int index, String value) { setLine(index, l -> l.setOverrideAccountName(value)); }
	public void setLineOverrideAccountId(int index, String value) { setLine(index, l -> l.setOverrideAccountId(value)); }
	public void setLinePartNumber(int index, String value) { setLine(index, l -> l.setPartNumber(value)); }
	public void setLineRate(int index, String value) { setLine(index, l -> l.setRate(value)); }
	/**
	 * Sets the Amount property of the line.
	 */
	public void setLineItemAmount(int index, String value) { setLine(index, l -> l.setAmount(value)); }
	public void setLineServiceDate(int index, String value) { setLine(index, l -> l.setServiceDate(value)); }
	public void setLineOther1(int index, String value) { setLine(index, l -> l.setOther1(value)); }
	public void setLineOther2(int index, String value) { setLine(index, l -> l.setOther2(value)); }
	/** 1 closed by hand, 2 not closed. */
	public void setLineManuallyClosed(int index, int state) { setLine(index, l -> l.setManuallyClosed(state)); }
	/**
	 * Sets the customer name; setLineCustomerId sets the id.
	 */
	public void setLineCustomer(int index, String value) { setLine(index, l -> l.setCustomerName(value)); }
	public void setLineCustomerId(int index, String value) { setLine(index, l -> l.setCustomerId(value)); }
	/** Sets a line from XML: a request aggregate is sent as it is. */
	public void setLineXml(int index, String xml) { setLine(index, l -> l.setName(xml)); }

	/**
	 * addConfig and addOption both call config, so a setting without "=" reads a value instead of
	 * adding one.
	 */
	public String addConfig(String setting) { return config(setting); }
	public String addOption(String setting) { return config(setting); }
	/**
	 * Same as setCustomField.
	 */
	public void addCustomField(String name, String value) { setCustomField(name, value); }

	/** The request the purchase order would send now (the whole document with FullRequest=True). */
	public String getRequest() { return getRequestAggregate(); }

	/** The settings given through addConfig, one a line: their count, each, and removing one. */
	public int getConfigCount() { return this.session.settings.size(); }

	/**
	 * Counts entries in the map's iteration order. For entries A=1 then B=2 in that order,
	 * getConfig(1) returns "B=2".
	 */
	public String getConfig(int index)
	{
		int i = 0;
		for (java.util.Map.Entry<String, String> e : this.session.settings.entrySet())
			if (i++ == index)
				return e.getKey() + "=" + e.getValue();
		// A negative index or one at or past getConfigCount() fails with code 302.
		throw new WrappedException(new QbException(302, "Setting index " + index + " out of bounds."));
	}

	public void removeConfig(int index)
	{
		// getConfig runs first, so a bad index throws before anything is removed.
		String setting = getConfig(index);
		// The key is the text before the first '='; for "A=1", key "A" is removed.
		this.session.settings.remove(setting.substring(0, setting.indexOf('=')));
	}
}
