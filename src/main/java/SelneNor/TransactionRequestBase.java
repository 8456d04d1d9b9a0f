/*
 * Builds the XML request fragments that transaction types share: query by TxnID, delete and void.
 * It also maps the TransactionId and ExchangeRate properties onto fields. Subclasses supply the
 * column indexes whose fields need escaping. cancel is allowed only for a fixed set of type names
 * and sends a void request under operation code 6.
 */
package SelneNor;

abstract class TransactionRequestBase 
  extends BaseRequest
{
  /**
   * Each returns an index into columns for a field that needs escaping, or -1 if there is none.
   */
  abstract int getPrimaryIndex();
  abstract int getSecondaryIndex();

  public boolean includeLinkedTxns = false;
  public boolean includeLineItems = true;
  protected BaseField extraFields;

  public AmountProperty amount;       
  public AmountProperty total;       
  public StringField2 memo;
  public RateProperty exchangeRate;


  public void setIncludeLinkedTxns(boolean b) throws EncodingException {
    includeLinkedTxns = b;
  }
  public boolean isIncludeLinkedTxns() {
    return(includeLinkedTxns);
  }

  public void setIncludeLineItems(boolean b) throws EncodingException {
    includeLineItems = b;
  }
  public boolean isIncludeLineItems() {
    return(includeLineItems);
  }



  /**
   * The void envelope carries the type name inside TxnVoidType.
   */
  String voidOpen()  { return( "<TxnVoidRq>"            + "<TxnVoidType>"+getTypeName()+"</TxnVoidType>"         ); }
  String voidClose() { return( "</TxnVoidRq>" ); }

  @Override
  String deleteOpen()  { return( "<TxnDelRq>"            + "<TxnDelType>"+getTypeName()+"</TxnDelType>"         ); }
  @Override
  String deleteClose() { return( "</TxnDelRq>" ); }

  @Override
  String queryOpen()  {
    // Leaves TxnID open, so the ID must be written between this and queryClose; for type Invoice
    // this gives "<InvoiceQueryRq><TxnID>".
    return( "<"+getTypeName()+"QueryRq><"+"TxnID>"); 
  }
  @Override
  String queryClose() { 
    String tail = "</"+"TxnID>";
    // Elements are appended in the order IncludeLineItems, IncludeLinkedTxns, query options,
    // OwnerID, and then the closing tag; point-of-sale requests omit both IncludeLineItems and
    // OwnerID.
    if(!isPointOfSale() && isIncludeLineItems() ) {
      tail += "<"+"IncludeLineItems>true</"+"IncludeLineItems>";
    }
    if(isIncludeLinkedTxns()) {
      tail += "<"+"IncludeLinkedTxns>true</"+"IncludeLinkedTxns>";
    }
    tail += queryOptions();
    if( supportsVersion("2.0") && !isPointOfSale() )
    {
      // Specify an OwnerID only for versions 2.0 and later.
      tail += "<OwnerID>0</OwnerID>";
    }
    tail += "</"+getTypeName()+"QueryRq>";
    return(tail);
  }


  public TransactionRequestBase(Object p) {
    super(p);
  }

  public void cancel() throws EncodingException {
    // The type name must equal one of these eleven names exactly, with case counted.
    if(     getTypeName().equals("Invoice") || getTypeName().equals("SalesReceipt") || getTypeName().equals("CreditMemo")
        || getTypeName().equals("Bill") || getTypeName().equals("VendorCredit") || getTypeName().equals("Check")
        || getTypeName().equals("CreditCardCharge") || getTypeName().equals("CreditCardCredit") || getTypeName().equals("JournalEntry")
        || getTypeName().equals("Deposit") || getTypeName().equals("InventoryAdjustment") ) {
      // The same code 6 is passed both to build the request and to send it.
      String request = buildRequest(6, voidOpen(), voidClose());
      sendRequest(request, 6);
    }else{
      throw new QbException(999, "Internal error: Cancel not supported for " + getTypeName());
    }
  }
  
  @Override
  protected void applyEscaper(XmlEscaper escaper) throws EncodingException {
      // An index of -1 means there is no field to escape at that position.
      if ( this.getPrimaryIndex() != -1 )
      {
          ((BaseField) this.columns[this.getPrimaryIndex()]).applyEscaper(escaper);
      }
      if ( this.getSecondaryIndex() != -1 )
      {
          ((BaseField) this.columns[this.getSecondaryIndex()]).applyEscaper(escaper);
      }
      if(extraFields != null) extraFields.applyEscaper(escaper);
  }

  @Override
  protected String handleProperty(PropertyRequest request) throws EncodingException {
    // TransactionId is an alias for Id and ro-TransactionId for ro-Id; a set request is rebuilt as
    // "Id=value" text and parsed again before it is handed to the base class.
    if (request.matches("TransactionId"))
    {
      if (request.isGet())
      {
        return super.handleProperty(PropertyRequest.parse("Id"));
      }
      else
      {
        return super.handleProperty(PropertyRequest.parse("Id=" + request.getValue()));
      }
    }
    else
    if (request.matches("ro-TransactionId"))
    {
      if (request.isGet())
      {
        return super.handleProperty(PropertyRequest.parse("ro-Id"));
      }
      else
      {
        return super.handleProperty(PropertyRequest.parse("ro-Id=" + request.getValue()));
      }
    }
    else
    if (request.matches("ExchangeRate"))
    {
      // ExchangeRate is served from the exchangeRate field without going to the base class, so
      // that field must be assigned first; a set returns an empty string.
      if (request.isGet())
      {
        return this.exchangeRate.getValue();
      }
      else
      {
        this.exchangeRate.setValue(request.getValue());
        return "";
      }
    }
    else
    {
      return super.handleProperty(request);
    }
  }

}
