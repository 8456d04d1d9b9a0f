/*
 * A closed set of entity type filter values, each a singleton holding its display string.
 * fromString maps text to the matching constant without regard to case, and allNames lists every
 * value in one string for messages.
 */
package SelneNor;

class EntityTypeFilterType extends EnumBase {
	private String value = "";
	public static final EntityTypeFilterType CUSTOMER = new EntityTypeFilterType(
			"Customer");
	public static final EntityTypeFilterType EMPLOYEE = new EntityTypeFilterType(
			"Employee");
	public static final EntityTypeFilterType OTHER_NAME = new EntityTypeFilterType(
			"OtherName");
	public static final EntityTypeFilterType VENDOR = new EntityTypeFilterType(
			"Vendor");
	public static final EntityTypeFilterType NONE = new EntityTypeFilterType(
			"None");

	/**
	 * Declared after the constants, so they already exist when static initialization builds this
	 * string. The result is "NONE, CUSTOMER, EMPLOYEE, OTHERNAME, VENDOR".
	 */
	private static final String ALL_NAMES = NONE.getValue().toUpperCase()
		+ ", " + CUSTOMER.getValue().toUpperCase() + ", "
		+ EMPLOYEE.getValue().toUpperCase() + ", "
		+ OTHER_NAME.getValue().toUpperCase() + ", "
		+ VENDOR.getValue().toUpperCase();

	private EntityTypeFilterType(String value) {
		super("EntityTypeFilter", value);

		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Matching ignores case, so "vendor" and "VENDOR" both return VENDOR. null and unrecognized
	 * text throw the exception built by ErrorFactory2.formatException with code "500", naming the
	 * type and the rejected value.
	 */
	public static EntityTypeFilterType fromString(String value)
		throws QbException3 {
			if (value == null) {
				throw ErrorFactory2.formatException("500",
					"{0} parsing error. The value cannot be null.",
					new Object[] { "EntityTypeFilterType" });
			}

			String lower = value.toLowerCase();
			if (CUSTOMER.getValue().toLowerCase().equals(lower)) {
				return CUSTOMER;
			}
			if (EMPLOYEE.getValue().toLowerCase().equals(lower)) {
				return EMPLOYEE;
			}
			if (OTHER_NAME.getValue().toLowerCase().equals(lower)) {
				return OTHER_NAME;
			}
			if (VENDOR.getValue().toLowerCase().equals(lower)) {
				return VENDOR;
			}
			if (NONE.getValue().toLowerCase().equals(lower)) {
				return NONE;
			}
			throw ErrorFactory2.formatException("500",
				"{0} parsing error. The value [{1}] is not recognized as a valid value.",
				new Object[] { "EntityTypeFilterType", value });
	}

	public static String allNames() {
		return ALL_NAMES;
	}

	public String toString() {
		return getValue();
	}
}
