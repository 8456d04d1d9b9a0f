package SelneNor;

/**
 * A sales receipt (QBXML SalesReceipt): customer, dates, addresses, check number, payment method,
 * the account the money is deposited to, sales tax item and the sales receipt lines (also item
 * group lines); QuickBooks returns its subtotal, sales tax and total.
 */
public class SalesReceiptRequest extends SalesTransaction
{
  StringField2 checkNumber;
  FieldValue paymentMethod;
  FieldValue depositToAccount;
  AmountProperty totalAmount;

  public SalesReceiptRequest()
  {
    initFields();
  }

  @Override
  String getTypeName()
  {
    return "SalesReceipt";
  }

  @Override
  ItemLineDetail newLine()
  {
    return new Line("SalesReceiptLine");
  }

  @Override
  protected void initFields()
  {
    super.initFields();
    checkNumber = new StringField2(this, "", "CheckNumber", "CheckNumber", 1, 1, 2, 25);
    paymentMethod = new FieldValue(this, "", "PaymentMethod", "PaymentMethodRef", 1, 1, 2);
    depositToAccount = new FieldValue(this, "", "DepositToAccount", "DepositToAccountRef", 1, 1, 2);
    totalAmount = new AmountProperty(this, "", "TotalAmount", "TotalAmount", 2, 2, 0);
    lines = lineList("SalesReceiptLine");
    columns = new QbField[] { txnId, timeCreated, timeModified, editSequence, txnNumber, customer, classRef, template, txnDate,
        refNumber, billAddress, billAddressBlock, shipAddress, shipAddressBlock, isPending, checkNumber, paymentMethod, dueDate,
        salesRep, shipDate, shipMethod, fob, subtotal, itemSalesTax, salesTaxPercentage, salesTaxTotal, totalAmount, currency, memo,
        customerMsg, isToBePrinted, isToBeEmailed, isTaxIncluded, customerSalesTaxCode, depositToAccount, other, exchangeRate,
        externalGuid, lines, homeCurrencyAmount, customFields };
    columnCount = columns.length;
  }

  public String getCheckNumber() { return checkNumber.getValue(); }
  public void setCheckNumber(String number) throws EncodingException { checkNumber.setValueModified(number); }

  public String getPaymentMethodName() { return paymentMethod.getFullName(); }
  public String getPaymentMethodId() { return paymentMethod.getListId(); }
  public void setPaymentMethodName(String name) throws EncodingException { paymentMethod.setFullName(name); }
  public void setPaymentMethodId(String id) throws EncodingException { paymentMethod.setListId(id); }

  /** The account the payment is deposited to. */
  public String getDepositAccountName() { return depositToAccount.getFullName(); }
  public String getDepositAccountId() { return depositToAccount.getListId(); }
  public void setDepositAccountName(String name) throws EncodingException { depositToAccount.setFullName(name); }
  public void setDepositAccountId(String id) throws EncodingException { depositToAccount.setListId(id); }

  /** The sales tax item (ItemSalesTaxRef). */
  public String getTaxItemName() { return getItemSalesTaxName(); }
  public String getTaxItemId() { return getItemSalesTaxId(); }
  public void setTaxItemName(String name) throws EncodingException { setItemSalesTaxName(name); }
  public void setTaxItemId(String id) throws EncodingException { setItemSalesTaxId(id); }

  public String getTotalAmount() { return totalAmount.getValue(); }

  /** A line as XML (see getItemAggregate). */
  public String getItemXml(int i) throws EncodingException { return getItemAggregate(i); }
  public void setItemXml(int i, String xml) throws EncodingException { setItemAggregate(i, xml); }
}
