/*
 * Defines a closed set of account-type filter values as shared singleton instances, each carrying
 * a mixed-case string that is also passed with a fixed category label to EnumBase. fromValue turns
 * an incoming string into one of those instances by lower-casing both sides and testing each
 * constant in turn, so callers get the same object back and can compare results by reference.
 * getAllValues returns a comma-separated upper-case listing built once when the class loads, and
 * toString returns the same string as getValue. Adding a constant means adding it to the field
 * list, to ALL_VALUES and to the fromValue chain, because none of the three is derived from the
 * others.
 */
package SelneNor;

/**
 * The constructor is private, so the static fields below are the only instances that can ever
 * exist, and fromValue can only return one of them.
 */
class AccountTypeFilterType extends EnumBase {

    /**
     * Each constant keeps its mixed-case string exactly as written here; getValue and toString
     * return it unchanged, while fromValue ignores case, so "accountspayable" and
     * "ACCOUNTSPAYABLE" both resolve to ACCOUNTS_PAYABLE.
     */
    public static final AccountTypeFilterType ACCOUNTS_PAYABLE = new AccountTypeFilterType("AccountsPayable");
    public static final AccountTypeFilterType ACCOUNTS_RECEIVABLE = new AccountTypeFilterType("AccountsReceivable");
    public static final AccountTypeFilterType ALLOWED_FOR_1099 = new AccountTypeFilterType("AllowedFor1099");
    public static final AccountTypeFilterType AP_AND_SALES_TAX = new AccountTypeFilterType("APAndSalesTax");
    public static final AccountTypeFilterType AP_OR_CREDIT_CARD = new AccountTypeFilterType("APOrCreditCard");
    public static final AccountTypeFilterType AR_AND_AP = new AccountTypeFilterType("ARAndAP");
    public static final AccountTypeFilterType ASSET = new AccountTypeFilterType("Asset");
    public static final AccountTypeFilterType BALANCE_SHEET = new AccountTypeFilterType("BalanceSheet");
    public static final AccountTypeFilterType BANK = new AccountTypeFilterType("Bank");
    public static final AccountTypeFilterType BANK_AND_AR_AND_AP_AND_UF = new AccountTypeFilterType("BankAndARAndAPAndUF");
    public static final AccountTypeFilterType BANK_AND_UF = new AccountTypeFilterType("BankAndUF");
    public static final AccountTypeFilterType COST_OF_SALES = new AccountTypeFilterType("CostOfSales");
    public static final AccountTypeFilterType CREDIT_CARD = new AccountTypeFilterType("CreditCard");
    public static final AccountTypeFilterType CURRENT_ASSET = new AccountTypeFilterType("CurrentAsset");
    public static final AccountTypeFilterType CURRENT_ASSET_AND_EXPENSE = new AccountTypeFilterType("CurrentAssetAndExpense");
    public static final AccountTypeFilterType CURRENT_LIABILITY = new AccountTypeFilterType("CurrentLiability");
    public static final AccountTypeFilterType EQUITY = new AccountTypeFilterType("Equity");
    public static final AccountTypeFilterType EQUITY_AND_INCOME_AND_EXPENSE = new AccountTypeFilterType("EquityAndIncomeAndExpense");
    public static final AccountTypeFilterType EXPENSE_AND_OTHER_EXPENSE = new AccountTypeFilterType("ExpenseAndOtherExpense");
    public static final AccountTypeFilterType FIXED_ASSET = new AccountTypeFilterType("FixedAsset");
    public static final AccountTypeFilterType INCOME_AND_EXPENSE = new AccountTypeFilterType("IncomeAndExpense");
    public static final AccountTypeFilterType INCOME_AND_OTHER_INCOME = new AccountTypeFilterType("IncomeAndOtherIncome");
    public static final AccountTypeFilterType LIABILITY = new AccountTypeFilterType("Liability");
    public static final AccountTypeFilterType LIABILITY_AND_EQUITY = new AccountTypeFilterType("LiabilityAndEquity");
    public static final AccountTypeFilterType LONG_TERM_LIABILITY = new AccountTypeFilterType("LongTermLiability");
    public static final AccountTypeFilterType NON_POSTING = new AccountTypeFilterType("NonPosting");
    public static final AccountTypeFilterType ORDINARY_EXPENSE = new AccountTypeFilterType("OrdinaryExpense");
    public static final AccountTypeFilterType ORDINARY_INCOME = new AccountTypeFilterType("OrdinaryIncome");
    public static final AccountTypeFilterType ORDINARY_INCOME_AND_COGS = new AccountTypeFilterType("OrdinaryIncomeAndCOGS");
    public static final AccountTypeFilterType ORDINARY_INCOME_AND_EXPENSE = new AccountTypeFilterType("OrdinaryIncomeAndExpense");
    public static final AccountTypeFilterType OTHER_ASSET = new AccountTypeFilterType("OtherAsset");
    public static final AccountTypeFilterType OTHER_CURRENT_ASSET = new AccountTypeFilterType("OtherCurrentAsset");
    public static final AccountTypeFilterType OTHER_CURRENT_LIABILITY = new AccountTypeFilterType("OtherCurrentLiability");
    public static final AccountTypeFilterType OTHER_EXPENSE = new AccountTypeFilterType("OtherExpense");
    public static final AccountTypeFilterType OTHER_INCOME = new AccountTypeFilterType("OtherIncome");
    public static final AccountTypeFilterType OTHER_INCOME_OR_EXPENSE = new AccountTypeFilterType("OtherIncomeOrExpense");
    /**
     * NONE is declared last, yet it is listed first in ALL_VALUES and tested first in fromValue,
     * so declaration order does not set the order of the listing.
     */
    public static final AccountTypeFilterType NONE = new AccountTypeFilterType("None");

    /**
     * Static initializers run in textual order, so this concatenation must stay below all 37
     * constant fields; if it were moved above them, those fields would still be null when it ran
     * and class loading would fail. The result starts "NONE, ACCOUNTSPAYABLE, ACCOUNTSRECEIVABLE,
     * ALLOWEDFOR1099, ..." and ends with "OTHERINCOMEOREXPENSE", with no trailing separator.
     */
    private static final String ALL_VALUES = 
        AccountTypeFilterType.NONE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ACCOUNTS_PAYABLE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ACCOUNTS_RECEIVABLE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ALLOWED_FOR_1099.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.AP_AND_SALES_TAX.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.AP_OR_CREDIT_CARD.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.AR_AND_AP.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ASSET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.BALANCE_SHEET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.BANK.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.BANK_AND_AR_AND_AP_AND_UF.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.BANK_AND_UF.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.COST_OF_SALES.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.CREDIT_CARD.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.CURRENT_ASSET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.CURRENT_ASSET_AND_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.CURRENT_LIABILITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.EQUITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.EQUITY_AND_INCOME_AND_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.EXPENSE_AND_OTHER_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.FIXED_ASSET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.INCOME_AND_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.INCOME_AND_OTHER_INCOME.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.LIABILITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.LIABILITY_AND_EQUITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.LONG_TERM_LIABILITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.NON_POSTING.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ORDINARY_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ORDINARY_INCOME.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ORDINARY_INCOME_AND_COGS.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.ORDINARY_INCOME_AND_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_ASSET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_CURRENT_ASSET.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_CURRENT_LIABILITY.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_EXPENSE.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_INCOME.getValue().toUpperCase() + ", " + 
        AccountTypeFilterType.OTHER_INCOME_OR_EXPENSE.getValue().toUpperCase();

    /**
     * Holds the string that getValue returns. The empty default is replaced in the constructor, so
     * every constant carries its own non-empty string.
     */
    private String value = "";

    /**
     * Passes the fixed label "AccountTypeFilter" together with the value to the base class, then
     * keeps its own copy of the value for getValue.
     */
    private AccountTypeFilterType(String value) {
        super("AccountTypeFilter", value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Resolves a string to its constant through a linear chain of exact, case-insensitive equality
     * tests; the first match is returned, and since all 37 lower-cased strings differ, at most one
     * branch can match. For example, "BANK" becomes "bank", fails every test before BANK, then
     * equals "bank" and returns BANK rather than BANK_AND_UF, because whole strings are compared,
     * not prefixes. A null, an empty string or any unknown text ends in an exception.
     */
    public static AccountTypeFilterType fromValue(final String value) throws QbException3 {
        // The null check has to come before toLowerCase so that a null produces this formatted
        // parsing error instead of a NullPointerException.
        if (value == null)
            throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[] {"AccountTypeFilterType"});

        // The input is lowered once here and each constant's value is lowered inside every test,
        // which is what makes the whole comparison case-insensitive.
        String newValue = value.toLowerCase();

        if (AccountTypeFilterType.NONE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.NONE;
        } else if (AccountTypeFilterType.ACCOUNTS_PAYABLE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ACCOUNTS_PAYABLE;
        } else if (AccountTypeFilterType.ACCOUNTS_RECEIVABLE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ACCOUNTS_RECEIVABLE;
        } else if (AccountTypeFilterType.ALLOWED_FOR_1099.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ALLOWED_FOR_1099;
        } else if (AccountTypeFilterType.AP_AND_SALES_TAX.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.AP_AND_SALES_TAX;
        } else if (AccountTypeFilterType.AP_OR_CREDIT_CARD.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.AP_OR_CREDIT_CARD;
        } else if (AccountTypeFilterType.AR_AND_AP.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.AR_AND_AP;
        } else if (AccountTypeFilterType.ASSET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ASSET;
        } else if (AccountTypeFilterType.BALANCE_SHEET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.BALANCE_SHEET;
        } else if (AccountTypeFilterType.BANK.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.BANK;
        } else if (AccountTypeFilterType.BANK_AND_AR_AND_AP_AND_UF.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.BANK_AND_AR_AND_AP_AND_UF;
        } else if (AccountTypeFilterType.BANK_AND_UF.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.BANK_AND_UF;
        } else if (AccountTypeFilterType.COST_OF_SALES.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.COST_OF_SALES;
        } else if (AccountTypeFilterType.CREDIT_CARD.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.CREDIT_CARD;
        } else if (AccountTypeFilterType.CURRENT_ASSET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.CURRENT_ASSET;
        } else if (AccountTypeFilterType.CURRENT_ASSET_AND_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.CURRENT_ASSET_AND_EXPENSE;
        } else if (AccountTypeFilterType.CURRENT_LIABILITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.CURRENT_LIABILITY;
        } else if (AccountTypeFilterType.EQUITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.EQUITY;
        } else if (AccountTypeFilterType.EQUITY_AND_INCOME_AND_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.EQUITY_AND_INCOME_AND_EXPENSE;
        } else if (AccountTypeFilterType.EXPENSE_AND_OTHER_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.EXPENSE_AND_OTHER_EXPENSE;
        } else if (AccountTypeFilterType.FIXED_ASSET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.FIXED_ASSET;
        } else if (AccountTypeFilterType.INCOME_AND_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.INCOME_AND_EXPENSE;
        } else if (AccountTypeFilterType.INCOME_AND_OTHER_INCOME.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.INCOME_AND_OTHER_INCOME;
        } else if (AccountTypeFilterType.LIABILITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.LIABILITY;
        } else if (AccountTypeFilterType.LIABILITY_AND_EQUITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.LIABILITY_AND_EQUITY;
        } else if (AccountTypeFilterType.LONG_TERM_LIABILITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.LONG_TERM_LIABILITY;
        } else if (AccountTypeFilterType.NON_POSTING.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.NON_POSTING;
        } else if (AccountTypeFilterType.ORDINARY_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ORDINARY_EXPENSE;
        } else if (AccountTypeFilterType.ORDINARY_INCOME.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ORDINARY_INCOME;
        } else if (AccountTypeFilterType.ORDINARY_INCOME_AND_COGS.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ORDINARY_INCOME_AND_COGS;
        } else if (AccountTypeFilterType.ORDINARY_INCOME_AND_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.ORDINARY_INCOME_AND_EXPENSE;
        } else if (AccountTypeFilterType.OTHER_ASSET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_ASSET;
        } else if (AccountTypeFilterType.OTHER_CURRENT_ASSET.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_CURRENT_ASSET;
        } else if (AccountTypeFilterType.OTHER_CURRENT_LIABILITY.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_CURRENT_LIABILITY;
        } else if (AccountTypeFilterType.OTHER_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_EXPENSE;
        } else if (AccountTypeFilterType.OTHER_INCOME.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_INCOME;
        } else if (AccountTypeFilterType.OTHER_INCOME_OR_EXPENSE.getValue().toLowerCase().equals(newValue)) {
            return AccountTypeFilterType.OTHER_INCOME_OR_EXPENSE;
        }

        // Reached when no branch matched, including for the empty string. The message carries the
        // caller's original text, not the lower-cased copy, so the error shows exactly what was
        // passed in.
        throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[] {"AccountTypeFilterType", value});
    }
    
    /**
     * Returns the listing cached when the class loaded. Its entries are upper-case, so they differ
     * from getValue, but fromValue still accepts them; for example, "ACCOUNTSPAYABLE" taken from
     * this listing parses back to ACCOUNTS_PAYABLE.
     */
    public static String getAllValues()
    {
        return AccountTypeFilterType.ALL_VALUES;
    }

    /**
     * Returns the same string as getValue, so concatenating or printing a constant gives its
     * original mixed-case form, and that form can be passed straight back to fromValue.
     */
    @Override
    public String toString() {
        return getValue();
    }
}
