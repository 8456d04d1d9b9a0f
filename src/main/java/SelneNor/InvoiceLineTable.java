/*
 * Invoice line-item table built on ItemLineDetail: it adds a LinkToTxn field, fixes the column
 * order for the line, and sets the element tags for lines, groups and their returned forms. The
 * link getters and setters read and write that field directly.
 */
package SelneNor;

/**
 * Line item in an Invoice document.
 */
public class InvoiceLineTable extends ItemLineDetail
{
  private LinkToTxnField linkToTxn;
  
  public InvoiceLineTable()
  {
    super.init("InvoiceLine", 1, 1, 2);
  }

  public InvoiceLineTable(String name)
  {
    super.init("InvoiceLine", 1, 1, 2);
    
    applyName(name);
    this.name = name;
  }

  public InvoiceLineTable(Object bc, String name, String displayName, int update, int isKey, int maxLength)
  {
    // This constructor passes everything to the superclass and does not call init itself.
    super(bc, name, displayName, update, isKey, maxLength);
  }

  @Override
  protected void initChildren()
  {
    // Runs the inherited setup before the inherited fields are placed in columns below.
    super.initChildren();

    linkToTxn = new LinkToTxnField(null, "LinkToTxn", "LinkToTxn", 1, 2, 1);
    linkToTxn.setMinVersion("6.0");
    
    columnCount = 0;
    // Sized for exactly the 22 entries assigned below; adding a column needs a larger array, or
    // the extra assignment throws ArrayIndexOutOfBoundsException.
    columns = new QbField[22];
    columns[columnCount++] = lineId;
    columns[columnCount++] = itemRef;
    
    columns[columnCount++] = description;
    columns[columnCount++] = quantity;
    columns[columnCount++] = unitOfMeasure;
    columns[columnCount++] = cost;
    columns[columnCount++] = overrideUomSet;
     
    columns[columnCount++] = rate;
    columns[columnCount++] = ratePercent;
    columns[columnCount++] = priceLevel;
    
    columns[columnCount++] = classRef;
    columns[columnCount++] = amount;
    columns[columnCount++] = inventorySite;
    columns[columnCount++] = serialNumber;
    
    columns[columnCount++] = lotNumber;
    columns[columnCount++] = serviceDate;
    columns[columnCount++] = taxCode;
    columns[columnCount++] = isTaxable;
    columns[columnCount++] = memo;
    
    columns[columnCount++] = other1;
    columns[columnCount++] = other2;
    
    // Added last, so linkToTxn is column index 21.
    columns[columnCount++] = linkToTxn;
    
    setTag("InvoiceLine");
    setGroupTag("InvoiceLineGroup");
    setRetTag("InvoiceLineRet");
    setGroupRetTag("InvoiceLineGroupRet");
  }
  
  /**
   * Returns the id of the transaction this line links to.
   */
  @Override
  public String getLinkToTxnId()
  {
    // linkToTxn is assigned only in initChildren, so these four accessors need initChildren to
    // have run first.
    return linkToTxn.getTxnId();
  }

  @Override
  public String getLinkToTxnLineId()
  {
    return linkToTxn.getTxnLineId();
  }
  
  @Override
  public void setLinkToTxnId(String linkToTxnId) throws EncodingException
  {
    linkToTxn.setTxnId(linkToTxnId);
  }

  @Override
  public void setLinkToTxnLineId(String linkToTxnLineId) throws EncodingException
  {
    linkToTxn.setTxnLineId(linkToTxnLineId);
  }
}
