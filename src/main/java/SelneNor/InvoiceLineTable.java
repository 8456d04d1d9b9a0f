package SelneNor;

/**
 * Line item in an Invoice document.
 */
public class InvoiceLineTable extends ItemLineDetail
{
  private LinkToTxnField linkToTxn;
  
  public InvoiceLineTable()
  {
    super.a ("InvoiceLine", 1, 1, 2);
  }

  public InvoiceLineTable(String name)
  {
    super.a ("InvoiceLine", 1, 1, 2);
    
    c(name);
    b = name;
  }

  public InvoiceLineTable(Object bc, String name, String displayName, int update, int isKey, int maxLength)
  {
    super(bc, name, displayName, update, isKey, maxLength);
  }

  @Override
  protected void h()
  {
    super.h();

    linkToTxn = new LinkToTxnField(null, "LinkToTxn", "LinkToTxn", 1, 2, 1);
    linkToTxn.f("6.0");
    
    x = 0;
    w = new QbField[22];
    w[x++] = d;
    w[x++] = y;
    
    w[x++] = c;
    w[x++] = D;
    w[x++] = r;
    w[x++] = e;
    w[x++] = T;
     
    w[x++] = V;
    w[x++] = W;
    w[x++] = R;
    
    w[x++] = A;
    w[x++] = G;
    w[x++] = S;
    w[x++] = E;
    
    w[x++] = F;
    w[x++] = X;
    w[x++] = B;
    w[x++] = U;
    w[x++] = C;
    
    w[x++] = Y;
    w[x++] = Z;
    
    w[x++] = linkToTxn;
    
    b("InvoiceLine");
    k("InvoiceLineGroup");
    j("InvoiceLineRet");
    l("InvoiceLineGroupRet");
  }
  
  /**
   * Returns the id of the transaction this line links to.
   */
  @Override
  public String getLinkToTxnId()
  {
    return linkToTxn.h();
  }

  @Override
  public String getLinkToTxnLineId()
  {
    return linkToTxn.i();
  }
  
  @Override
  public void setLinkToTxnId(String linkToTxnId) throws EncodingException
  {
    linkToTxn.a(linkToTxnId);
  }

  @Override
  public void setLinkToTxnLineId(String linkToTxnLineId) throws EncodingException
  {
    linkToTxn.b(linkToTxnLineId);
  }
}
