package SelneNor;

/**
 * Aging report type supported by QuickBooks.
 */
class AgingReportType extends EnumBase 
{

  private String reportName = "";

  public final static AgingReportType AP_AGING_DETAIL      = new AgingReportType("APAgingDetail");
  public final static AgingReportType AP_AGING_SUMMARY     = new AgingReportType("APAgingSummary");
  public final static AgingReportType AR_AGING_DETAIL      = new AgingReportType("ARAgingDetail");
  public final static AgingReportType AR_AGING_SUMMARY     = new AgingReportType("ARAgingSummary");
  public final static AgingReportType COLLECTIONS_REPORT   = new AgingReportType("CollectionsReport"); 

  /**
   * Must stay below the five constants. Static fields are set in textual order, so moving this up
   * would read the constants while they are still null. Names are upper-cased here even though
   * parse ignores case.
   */
  private static final String VALID_VALUES = AP_AGING_DETAIL.getReportName().toUpperCase() + ", " + 
                                             AP_AGING_SUMMARY.getReportName().toUpperCase() + ", " + 
                                             AR_AGING_DETAIL.getReportName().toUpperCase() + ", " +
                                             AR_AGING_SUMMARY.getReportName().toUpperCase() + ", " + 
                                             COLLECTIONS_REPORT.getReportName().toUpperCase();
  
  /**
   * Reports.
   *
   * @param reportName The report key.
   */
  private AgingReportType(String reportName) {
    
    // The constructor is private, so the five constants are the only instances and callers can
    // compare them by reference.
    super("AgingReportType", reportName);

    this.reportName = reportName;

  }

  /**
   * Retrieves the report name.
   *
   * @return The report name.
   */
  public String getReportName() {
    
    return reportName;
    
  }
  
  /**
   * Parses an aging report type.
   *
   * @param reportName The aging report type name.
   *
   * @return The aging report type.
   *
   * @exception QbException3 Thrown if the name is null or not recognized.
   */
  public static AgingReportType parse(String reportName)
    throws QbException3 {

    String compareReport;

    // A null name throws rather than falling through to the comparisons below.
    if (reportName == null)
      throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.",
        new Object[] { "AgingReportType" });
    // Matching ignores case: "arAgingSummary" and "ARAGINGSUMMARY" both return AR_AGING_SUMMARY.
    compareReport = reportName.toLowerCase();
    if (AP_AGING_DETAIL.getReportName().toLowerCase().equals(compareReport))
      return(AP_AGING_DETAIL);
    if (AP_AGING_SUMMARY.getReportName().toLowerCase().equals(compareReport))
      return(AP_AGING_SUMMARY);
    if (AR_AGING_DETAIL.getReportName().toLowerCase().equals(compareReport))
      return(AR_AGING_DETAIL);
    if (AR_AGING_SUMMARY.getReportName().toLowerCase().equals(compareReport))
      return(AR_AGING_SUMMARY);
    if (COLLECTIONS_REPORT.getReportName().toLowerCase().equals(compareReport))
      return(COLLECTIONS_REPORT);
    // Reached for any name, including the empty string, that matches none of the five.
    throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.",
        new Object[] { "AgingReportType", reportName });
      
  }
  
  /**
   * Retrieves the valid aging report types.
   *
   * @return A list of valid values.
   */
  public static String getValidValues() {

    return(VALID_VALUES);
    
  }
  

}
