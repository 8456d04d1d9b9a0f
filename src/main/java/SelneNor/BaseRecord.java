package SelneNor;

import java.util.Vector;

/** Base of the purchase transactions with item and expense lines (bills, checks, credit card charges...). */
public abstract class BaseRecord extends QbEntity
{
  protected ValueList expenseLines;
  protected AmountProperty tax1Total;
  protected AmountProperty tax2Total;
  protected RateProperty exchangeRateProperty;

  public BaseRecord(Object root)
  {
    super(root);
  }

  /** The item lines. */
  public abstract Vector getItemLines();

  /** The expense lines (ExpenseLineRet). */
  public Vector getExpenseLines()
  {
    return expenseLines == null ? null : expenseLines.getValue();
  }
}
