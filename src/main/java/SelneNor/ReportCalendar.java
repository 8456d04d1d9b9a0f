/*
 * Defines four shared ReportCalendar constants and parses text into one of them, ignoring case. It
 * also gives their upper-cased names as one list; isNotNone is false only for NONE.
 */
package SelneNor;

class ReportCalendar extends EnumBase {
	
	public static ReportCalendar CALENDAR_YEAR = new ReportCalendar("CalendarYear");
	public static ReportCalendar FISCAL_YEAR = new ReportCalendar("FiscalYear");
	public static ReportCalendar TAX_YEAR = new ReportCalendar("TaxYear");
	public static ReportCalendar NONE = new ReportCalendar("None");
	/**
	 * This field must stay below the four constants, because static initializers run in textual
	 * order and the constants would still be null. It yields "NONE, CALENDARYEAR, FISCALYEAR,
	 * TAXYEAR".
	 */
	private static String ALL_VALUES = NONE.getValue().toUpperCase() + ", " + CALENDAR_YEAR.getValue().toUpperCase() + ", " + FISCAL_YEAR.getValue().toUpperCase() + ", " + TAX_YEAR.getValue().toUpperCase();

	private String value = "";
	
	ReportCalendar (String value) {
		super ("ReportCalendar", value);
		this.value = value;
	}
	
	public String getValue() {
		return this.value;
	}

	// parse a string and return the appropriate enum
	public static ReportCalendar parse (String source) throws QbException3 {
		// A null source is rejected instead of being treated as NONE.
		if (source == null) {
			throw ErrorFactory2.formatException("500", "{0} parsing error. The value cannot be null.", new Object[] { "ReportCalendar" });
		}
		// Matching compares lower-cased forms. For example, "FISCALYEAR" and "fiscalyear" both
		// give FISCAL_YEAR, while "Fiscal Year" with a space is rejected.
		String lower = source.toLowerCase();
		if (NONE.getValue().toLowerCase().equals(lower)) {
			return NONE;
		}
		if (CALENDAR_YEAR.getValue().toLowerCase().equals(lower)) {
			return CALENDAR_YEAR;
		}
		if (FISCAL_YEAR.getValue().toLowerCase().equals(lower)) {
			return FISCAL_YEAR;
		}
		if (TAX_YEAR.getValue().toLowerCase().equals(lower)) {
			return TAX_YEAR;
		}
		throw ErrorFactory2.formatException("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[] { "ReportCalendar", source });
	}

	public static String getAllValues() {
		return ReportCalendar.ALL_VALUES;
	}
	
	@Override
	public boolean isNotNone() {
		// Compares by identity, so it relies on the shared NONE instance that parse returns.
		// Another instance built with "None" counts as not none.
		return this != NONE;
	}
}
