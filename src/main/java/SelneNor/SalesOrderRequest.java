package SelneNor;

/**
 * A sales order (QBXML SalesOrder): customer, dates, addresses, PO number, terms, whether it is
 * closed by hand, and the sales order lines (also item group lines), each with the amount invoiced
 * so far and its own closed flag; QuickBooks returns its totals and whether it is fully invoiced.
 */
public class SalesOrderRequest extends SalesTransaction
{
  /** 0 unset, 1 closed by hand, 2 not closed. */
  BooleanField isManuallyClosed;
  BooleanField isFullyInvoiced;
  AmountProperty totalAmount;

  public SalesOrderRequest()
  {
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "SalesOrder";
  }

  /** A sales order line: the item line fields, its closed flag, and the amount invoiced (read). */
  static class OrderLine extends Line
  {
    BooleanField lineClosed;
    AmountProperty invoiced;

    OrderLine()
    {
      super("SalesOrderLine");
    }

    @Override
    protected void initChildren()
    {
      super.initChildren();
      lineClosed = new BooleanField(null, 0, "IsManuallyClosed", "IsManuallyClosed", 1, 1, 2);
      invoiced = new AmountProperty(null, "", "Invoiced", "Invoiced", 2, 2, 0);
      columns = insertBefore(insertBefore(columns, invoiced, "Other1"), lineClosed, "Other1");
      columnCount = columns.length;
    }
  }

  @Override
  ItemLineDetail newLine()
  {
    return new OrderLine();
  }

  @Override
  protected void initFields()
  {
    super.initFields();
    isManuallyClosed = new BooleanField(this, 0, "IsManuallyClosed", "IsManuallyClosed", 1, 1, 2);
    isFullyInvoiced = new BooleanField(this, 0, "IsFullyInvoiced", "IsFullyInvoiced", 2, 2, 0);
    totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 2, 2, 0);
    lines = lineList("SalesOrderLine");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, customer, classRef, template, txnDate,
        refNumber, billAddress, billAddressBlock, shipAddress, shipAddressBlock, poNumber, terms, dueDate, salesRep, fob, shipDate,
        shipMethod, subtotal, itemSalesTax, salesTaxPercentage, salesTaxTotal, totalAmount, currency, isManuallyClosed,
        isFullyInvoiced, memo, customerMsg, isToBePrinted, isToBeEmailed, isTaxIncluded, customerSalesTaxCode, other, exchangeRate,
        externalGuid, lines, linkedTxns, homeCurrencyAmount, customFields };
    columnCount = columns.length;
  }

  public String getTotalAmount() { return totalAmount.getValue(); }
  public boolean isFullyInvoiced() { return isFullyInvoiced.getValue(); }

  /** 0 unset, 1 closed by hand, 2 not closed. */
  public int getManuallyClosed() { return isManuallyClosed.getState(); }
  public void setManuallyClosed(int state) throws EncodingException { isManuallyClosed.setState(state); }

  private OrderLine orderLine(int i) throws EncodingException
  {
    return (OrderLine)line(i);
  }

  public String getItemInvoicedAmount(int i) throws EncodingException { return orderLine(i).invoiced.getValue(); }
  public int getItemManuallyClosed(int i) throws EncodingException { return orderLine(i).lineClosed.getState(); }

  public void setItemManuallyClosed(int i, int state) throws EncodingException
  {
    OrderLine l = orderLine(i);
    l.beginEdit();
    l.lineClosed.setState(state);
  }

  /** A line as XML (see getItemAggregate). */
  public String getLineItemAggregate(int i) throws EncodingException { return getItemAggregate(i); }
  public void setLineItemAggregate(int i, String xml) throws EncodingException { setItemAggregate(i, xml); }
}
