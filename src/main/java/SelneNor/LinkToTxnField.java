package SelneNor;

/** The LinkToTxn aggregate of a line: the TxnID and TxnLineID of the transaction line it links to. */
class LinkToTxnField extends BaseColumn
{
  private String txnId = "";
  private String txnLineId = "";

  LinkToTxnField(Object owner, String fieldName, String tagName, int addUsage, int modUsage, int flags)
  {
    super(owner, fieldName, tagName, addUsage, modUsage, flags);
  }

  @Override
  String getValue()
  {
    return txnId;
  }

  /** The linked TxnID. */
  String getTxnId()
  {
    return txnId;
  }

  /** The linked TxnLineID. */
  String getTxnLineId()
  {
    return txnLineId;
  }

  void setTxnId(String id) throws EncodingException
  {
    txnId = id == null ? "" : id.trim();
    setAssigned(true);
  }

  void setTxnLineId(String lineId) throws EncodingException
  {
    txnLineId = lineId == null ? "" : lineId.trim();
    setAssigned(true);
  }

  @Override
  void load(XmlEscaper element) throws EncodingException
  {
    txnId = element.getChildText("TxnID");
    txnLineId = element.getChildText("TxnLineID");
    assigned = false;
    modified = false;
  }

  @Override
  void setFromXml(String text) throws EncodingException
  {
    txnId = text == null ? "" : text.trim();
  }

  @Override
  String getAutoApplyXml()
  {
    if (txnId.length() == 0)
      return "";
    return "<" + getTagName() + "><TxnID>" + XmlEscaper.escape(txnId) + "</TxnID>"
        + (txnLineId.length() > 0 ? "<TxnLineID>" + XmlEscaper.escape(txnLineId) + "</TxnLineID>" : "")
        + "</" + getTagName() + ">";
  }
}
