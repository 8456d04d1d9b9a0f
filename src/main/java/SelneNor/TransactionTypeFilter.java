package SelneNor;

import java.util.Vector;

/** The ReportTxnTypeFilter of a report: the transaction types it covers. */
class TransactionTypeFilter extends EnumBase
{
  private final Vector<TransactionType> types = new Vector<TransactionType>();

  TransactionTypeFilter()
  {
    super("ReportTxnTypeFilter");
  }

  /** Adds a type to the filter (None adds nothing). */
  public void setTransactionType(TransactionType type)
  {
    if (type != null && type != TransactionType.NONE && !types.contains(type))
      types.add(type);
  }

  @Override
  protected void writeXml(StringBuffer sb)
  {
    for (TransactionType t : types)
      t.appendTo(sb);
  }

  @Override
  public boolean hasValues()
  {
    return types.size() > 0;
  }
}
