/*
 * Converts billable-status text to the int codes 0 to 3 and back. Anything else is rejected
 * through ErrorFactory2.formatException with code "500". Parsing ignores case and formatting gives
 * upper case, so a formatted name parses back to the same code.
 */
package SelneNor;

class BillableStatusConverter
{
  public static int parseBillableStatus(String bs) throws QbException3 
  {
    // Stays -1 unless one name matches. For example, "NotBillable" lowercases to "notbillable" and
    // gives 2. A null argument fails at toLowerCase with NullPointerException before the check
    // below is reached.
    int billableStatus = -1;
    if (bs.toLowerCase().equals("empty"))
      billableStatus = 0;
    else if (bs.toLowerCase().equals("billable"))
      billableStatus = 1;
    else if (bs.toLowerCase().equals("notbillable"))
      billableStatus = 2;
    else if (bs.toLowerCase().equals("hasbeenbilled"))
      billableStatus = 3;
    
    if (billableStatus == -1)
      throw ErrorFactory2.formatException("500", "Invalid BillableStatus value [{0}].",  new Object[] { bs });
    return billableStatus;
  }

  public static int parse(String bs) throws QbException3
  {
    return parseBillableStatus(bs);
  }

  public static String formatBillableStatus(int status) throws QbException3
  {
    String billableStatus = "";
    if (status == 0)
      billableStatus = "EMPTY";
    else if (status == 1)
      billableStatus = "BILLABLE";
    else if (status == 2)
      billableStatus = "NOTBILLABLE";
    else if (status == 3)
      billableStatus = "HASBEENBILLED";
    
    // The empty string means no code matched. For example, 5 leaves it empty and is reported with
    // 5 as the message argument.
    if (billableStatus.equals(""))
      throw ErrorFactory2.formatException("500", "Invalid BillableStatus value [{0}].",  new Object[] { Integer.valueOf(status) });
    return billableStatus;
  }
}
