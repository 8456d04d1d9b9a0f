/*
 * Defines a fixed set of detail report types, each a singleton holding its report name. fromString
 * maps text to one of these constants by comparing it, ignoring case, against each name in turn,
 * and throws a "500" error for null or unmatched text. getAllNames returns a precomputed list of
 * every name in upper case. The constructor is private, so the constants are the only instances
 * and can be compared by identity.
 */
package SelneNor;

class GeneralDetailReportType extends EnumBase {
    /**
     * Each constant's string is passed to EnumBase and also kept in reportName; it is the exact
     * text that fromString and getAllNames use. A Java identifier cannot start with a digit, so
     * this constant's name differs from its string.
     */
    public static final GeneralDetailReportType AUDIT_TRAIL_1099_DETAIL = new GeneralDetailReportType("1099Detail");
    public static final GeneralDetailReportType AUDIT_TRAIL = new GeneralDetailReportType("AuditTrail");
    public static final GeneralDetailReportType BALANCE_SHEET_DETAIL = new GeneralDetailReportType("BalanceSheetDetail");
    public static final GeneralDetailReportType CHECK_DETAIL = new GeneralDetailReportType("CheckDetail");
    public static final GeneralDetailReportType CUSTOMER_BALANCE_DETAIL = new GeneralDetailReportType("CustomerBalanceDetail");
    public static final GeneralDetailReportType DEPOSIT_DETAIL = new GeneralDetailReportType("DepositDetail");
    public static final GeneralDetailReportType ESTIMATES_BY_JOB = new GeneralDetailReportType("EstimatesByJob");
    public static final GeneralDetailReportType EXPENSE_BY_VENDOR_DETAIL = new GeneralDetailReportType("ExpenseByVendorDetail");
    public static final GeneralDetailReportType GENERAL_LEDGER = new GeneralDetailReportType("GeneralLedger");
    public static final GeneralDetailReportType INCOME_BY_CUSTOMER_DETAIL = new GeneralDetailReportType("IncomeByCustomerDetail");
    public static final GeneralDetailReportType INCOME_TAX_DETAIL = new GeneralDetailReportType("IncomeTaxDetail");
    public static final GeneralDetailReportType INVENTORY_VALUATION_DETAIL = new GeneralDetailReportType("InventoryValuationDetail");
    public static final GeneralDetailReportType JOB_PROGRESS_INVOICES_VS_ESTIMATES = new GeneralDetailReportType("JobProgressInvoicesVsEstimates");
    public static final GeneralDetailReportType JOURNAL = new GeneralDetailReportType("Journal");
    public static final GeneralDetailReportType MISSING_CHECKS = new GeneralDetailReportType("MissingChecks");
    public static final GeneralDetailReportType OPEN_INVOICES = new GeneralDetailReportType("OpenInvoices");
    public static final GeneralDetailReportType OPEN_POS = new GeneralDetailReportType("OpenPOs");
    public static final GeneralDetailReportType OPEN_POS_BY_JOB = new GeneralDetailReportType("OpenPOsByJob");
    public static final GeneralDetailReportType OPEN_SALES_ORDER_BY_CUSTOMER = new GeneralDetailReportType("OpenSalesOrderByCustomer");
    public static final GeneralDetailReportType   OPEN_SALES_ORDER_BY_ITEM = new GeneralDetailReportType("OpenSalesOrderByItem");
    public static final GeneralDetailReportType PENDING_SALES = new GeneralDetailReportType("PendingSales");
    public static final GeneralDetailReportType PROFIT_AND_LOSS_DETAIL = new GeneralDetailReportType("ProfitAndLossDetail");
    public static final GeneralDetailReportType PURCHASE_BY_ITEM_DETAIL = new GeneralDetailReportType("PurchaseByItemDetail");
    public static final GeneralDetailReportType PURCHASE_BY_VENDOR_DETAIL = new GeneralDetailReportType("PurchaseByVendorDetail");
    public static final GeneralDetailReportType SALES_BY_CUSTOMER_DETAIL = new GeneralDetailReportType("SalesByCustomerDetail");
    public static final GeneralDetailReportType SALES_BY_ITEM_DETAIL = new GeneralDetailReportType("SalesByItemDetail");
    public static final GeneralDetailReportType SALES_BY_REP_DETAIL = new GeneralDetailReportType("SalesByRepDetail");
    public static final GeneralDetailReportType TXN_DETAIL_BY_ACCOUNT = new GeneralDetailReportType("TxnDetailByAccount");
    public static final GeneralDetailReportType TXN_LIST_BY_CUSTOMER = new GeneralDetailReportType("TxnListByCustomer");
    public static final GeneralDetailReportType TXN_LIST_BY_DATE = new GeneralDetailReportType("TxnListByDate");
    public static final GeneralDetailReportType TXN_LIST_BY_VENDOR = new GeneralDetailReportType("TxnListByVendor");
    public static final GeneralDetailReportType UNPAID_BILLS_DETAIL = new GeneralDetailReportType("UnpaidBillsDetail");
    public static final GeneralDetailReportType UNBILLED_COSTS_BY_JOB = new GeneralDetailReportType("UnbilledCostsByJob");
    public static final GeneralDetailReportType VENDOR_BALANCE_DETAIL = new GeneralDetailReportType("VendorBalanceDetail");

    /**
     * Built once in the static block. It holds the names in declaration order, upper-cased and
     * joined with ", ", beginning "1099DETAIL, AUDITTRAIL, BALANCESHEETDETAIL".
     */
    private static final String ALL_NAMES_UPPER;

    static {
        // Static initializers run in textual order, so this block sees every constant already
        // constructed. Moving it above the declarations would dereference null and fail class
        // initialization. A new constant must be appended here as well as in fromString.
        ALL_NAMES_UPPER = AUDIT_TRAIL_1099_DETAIL.getName().toUpperCase()
                + ", " + AUDIT_TRAIL.getName().toUpperCase()
                + ", " + BALANCE_SHEET_DETAIL.getName().toUpperCase()
                + ", " + CHECK_DETAIL.getName().toUpperCase()
                + ", " + CUSTOMER_BALANCE_DETAIL.getName().toUpperCase()
                + ", " + DEPOSIT_DETAIL.getName().toUpperCase()
                + ", " + ESTIMATES_BY_JOB.getName().toUpperCase()
                + ", " + EXPENSE_BY_VENDOR_DETAIL.getName().toUpperCase()
                + ", " + GENERAL_LEDGER.getName().toUpperCase()
                + ", " + INCOME_BY_CUSTOMER_DETAIL.getName().toUpperCase()
                + ", " + INCOME_TAX_DETAIL.getName().toUpperCase()
                + ", " + INVENTORY_VALUATION_DETAIL.getName().toUpperCase()
                + ", " + JOB_PROGRESS_INVOICES_VS_ESTIMATES.getName().toUpperCase()
                + ", " + JOURNAL.getName().toUpperCase()
                + ", " + MISSING_CHECKS.getName().toUpperCase()
                + ", " + OPEN_INVOICES.getName().toUpperCase()
                + ", " + OPEN_POS.getName().toUpperCase()
                + ", " + OPEN_POS_BY_JOB.getName().toUpperCase()
                + ", " + OPEN_SALES_ORDER_BY_CUSTOMER.getName().toUpperCase()
                + ", " + OPEN_SALES_ORDER_BY_ITEM.getName().toUpperCase()
                + ", " + PENDING_SALES.getName().toUpperCase()
                + ", " + PROFIT_AND_LOSS_DETAIL.getName().toUpperCase()
                + ", " + PURCHASE_BY_ITEM_DETAIL.getName().toUpperCase()
                + ", " + PURCHASE_BY_VENDOR_DETAIL.getName().toUpperCase()
                + ", " + SALES_BY_CUSTOMER_DETAIL.getName().toUpperCase()
                + ", " + SALES_BY_ITEM_DETAIL.getName().toUpperCase()
                + ", " + SALES_BY_REP_DETAIL.getName().toUpperCase()
                + ", " + TXN_DETAIL_BY_ACCOUNT.getName().toUpperCase()
                + ", " + TXN_LIST_BY_CUSTOMER.getName().toUpperCase()
                + ", " + TXN_LIST_BY_DATE.getName().toUpperCase()
                + ", " + TXN_LIST_BY_VENDOR.getName().toUpperCase()
                + ", " + UNPAID_BILLS_DETAIL.getName().toUpperCase()
                + ", " + UNBILLED_COSTS_BY_JOB.getName().toUpperCase()
                + ", " + VENDOR_BALANCE_DETAIL.getName().toUpperCase();
    }

    /**
     * The "" initializer runs before the constructor body, which then overwrites it, so each
     * instance ends up holding its constructor argument.
     */
    private String reportName = "";

    /**
     * The constructor is private, so no instances exist beyond the constants above. EnumBase
     * receives the type label and the value.
     */
    private GeneralDetailReportType(String reportType) {
        super("GeneralDetailReportType", reportType);
        reportName = reportType;
    }

    public String getName() {
        return reportName;
    }

    /**
     * Both sides are lower-cased before comparing, so "auditTrail", "AUDITTRAIL" and "AuditTrail"
     * all return AUDIT_TRAIL. Checks run in declaration order and return the first match. Every
     * name differs from the others after lower-casing, so the order does not change the result. No
     * trimming is done, so " Journal" with a leading space is rejected.
     */
    public static GeneralDetailReportType fromString(String value)
            throws QbException3              {
        // Null gets its own message. An empty string passes this check and falls through to the
        // unrecognized-value error.
        if (value == null)
            throw ErrorFactory2.formatException("500",
                    "{0} parsing error. The value cannot be null.",
                    new Object[] { "QBENGeneralDetailReportTypeType" });

        // Matching compares whole strings, never prefixes. For example, "OpenPOsByJob" becomes
        // "openposbyjob", which is not equal to "openpos", so OPEN_POS is skipped and
        // OPEN_POS_BY_JOB matches.
        String s = value.toLowerCase();
        // "1099Detail" lower-cases to "1099detail"; the digits are unchanged by case conversion.
        if (AUDIT_TRAIL_1099_DETAIL.getName().toLowerCase().equals(s))
            return AUDIT_TRAIL_1099_DETAIL;
        if (AUDIT_TRAIL.getName().toLowerCase().equals(s))
            return AUDIT_TRAIL;
        if (BALANCE_SHEET_DETAIL.getName().toLowerCase().equals(s))
            return BALANCE_SHEET_DETAIL;
        if (CHECK_DETAIL.getName().toLowerCase().equals(s))
            return CHECK_DETAIL;
        if (CUSTOMER_BALANCE_DETAIL.getName().toLowerCase().equals(s))
            return CUSTOMER_BALANCE_DETAIL;
        if (DEPOSIT_DETAIL.getName().toLowerCase().equals(s))
            return DEPOSIT_DETAIL;
        if (ESTIMATES_BY_JOB.getName().toLowerCase().equals(s))
            return ESTIMATES_BY_JOB;

        if(EXPENSE_BY_VENDOR_DETAIL.getName().toLowerCase().equals(s))
            return EXPENSE_BY_VENDOR_DETAIL;

        if(GENERAL_LEDGER.getName().toLowerCase().equals(s))
            return GENERAL_LEDGER;

        if(INCOME_BY_CUSTOMER_DETAIL.getName().toLowerCase().equals(s))
            return INCOME_BY_CUSTOMER_DETAIL;

        if(INCOME_TAX_DETAIL.getName().toLowerCase().equals(s))
            return INCOME_TAX_DETAIL;

        if(INVENTORY_VALUATION_DETAIL.getName().toLowerCase().equals(s))
            return INVENTORY_VALUATION_DETAIL;

        if(JOB_PROGRESS_INVOICES_VS_ESTIMATES.getName().toLowerCase().equals(s))
            return JOB_PROGRESS_INVOICES_VS_ESTIMATES;

        if(JOURNAL.getName().toLowerCase().equals(s))
            return JOURNAL;

        if(MISSING_CHECKS.getName().toLowerCase().equals(s))
            return MISSING_CHECKS;

        if(OPEN_INVOICES.getName().toLowerCase().equals(s))
            return OPEN_INVOICES;

        if(OPEN_POS.getName().toLowerCase().equals(s))
            return OPEN_POS;

        if(OPEN_POS_BY_JOB.getName().toLowerCase().equals(s))
            return OPEN_POS_BY_JOB;

        if(GeneralDetailReportType.OPEN_SALES_ORDER_BY_CUSTOMER.getName().toLowerCase().equals(s))
            return GeneralDetailReportType.OPEN_SALES_ORDER_BY_CUSTOMER;

        if (OPEN_SALES_ORDER_BY_ITEM.getName().toLowerCase().equals(s))
            return OPEN_SALES_ORDER_BY_ITEM;

        if (PENDING_SALES.getName().toLowerCase().equals(s))
            return PENDING_SALES;

        if(PROFIT_AND_LOSS_DETAIL.getName().toLowerCase().equals(s))
            return PROFIT_AND_LOSS_DETAIL;

        if (PURCHASE_BY_ITEM_DETAIL.getName().toLowerCase().equals(s))
            return PURCHASE_BY_ITEM_DETAIL;

        if (PURCHASE_BY_VENDOR_DETAIL.getName().toLowerCase().equals(s))
            return PURCHASE_BY_VENDOR_DETAIL;

        if (SALES_BY_CUSTOMER_DETAIL.getName().toLowerCase().equals(s))
            return SALES_BY_CUSTOMER_DETAIL;

        if(SALES_BY_ITEM_DETAIL.getName().toLowerCase().equals(s))
            return SALES_BY_ITEM_DETAIL;

        if(SALES_BY_REP_DETAIL.getName().toLowerCase().equals(s))
            return SALES_BY_REP_DETAIL;

        if(TXN_DETAIL_BY_ACCOUNT.getName().toLowerCase().equals(s))
            return TXN_DETAIL_BY_ACCOUNT;

        if(TXN_LIST_BY_CUSTOMER.getName().toLowerCase().equals(s))
            return TXN_LIST_BY_CUSTOMER;

        if(TXN_LIST_BY_DATE.getName().toLowerCase().equals(s))
            return TXN_LIST_BY_DATE;

        if(TXN_LIST_BY_VENDOR.getName().toLowerCase().equals(s))
            return TXN_LIST_BY_VENDOR;

        if(UNPAID_BILLS_DETAIL.getName().toLowerCase().equals(s))
            return UNPAID_BILLS_DETAIL;

        if(UNBILLED_COSTS_BY_JOB.getName().toLowerCase().equals(s))
            return UNBILLED_COSTS_BY_JOB;

        if(VENDOR_BALANCE_DETAIL.getName().toLowerCase().equals(s))
            return VENDOR_BALANCE_DETAIL;

        // Reached only when no name matches. The message shows the caller's original text, not the
        // lower-cased copy.
        throw ErrorFactory2.formatException("500",
                "{0} parsing error. The value [{1}] is not recognized as a valid value.",
                new Object[] { "QBENGeneralDetailReportTypeType", value });
    }

    /**
     * Returns the string cached during class initialization, so no work is done per call.
     */
    public static String getAllNames()      {
        return ALL_NAMES_UPPER;
    }
}
