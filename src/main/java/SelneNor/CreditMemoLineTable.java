package SelneNor;

public class CreditMemoLineTable extends ItemLineDetail
{
  
	public CreditMemoLineTable() {
    super.init("CreditMemoLine", 1, 1, 2);
  }
  
  
  public CreditMemoLineTable(String name) {
	    super.init("CreditMemoLine", 1, 1, 2);
    setName(name);
    this.tag = name;
  }
  
  public CreditMemoLineTable(Object owner, String name, String group, int min, int max, int updateMode) {
    super(owner, name, group, min, max, updateMode);
  }
  
  @Override
  protected void initChildren()
  {
    super.initChildren();
    setTag("CreditMemoLine");
    setGroupTag("CreditMemoLineGroup");
    setRetTag("CreditMemoLineRet");
    setGroupRetTag("CreditMemoLineGroupRet");
  }
}
