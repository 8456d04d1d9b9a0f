/*
 * A closed set of thirteen item-type filter values, each built once by the private constructor
 * with its display text. fromString maps text to one of them ignoring case, and raises a "500"
 * error for null or unknown text. getAllValues returns all thirteen upper-cased and joined by
 * commas.
 */
package SelneNor;

class ItemType
  extends EnumBase
{
  public static final ItemType NONE = new ItemType("None");
  public static final ItemType ALL_EXCEPT_FIXED_ASSET = new ItemType("AllExceptFixedAsset");
  public static final ItemType ASSEMBLY = new ItemType("Assembly");
  public static final ItemType DISCOUNT = new ItemType("Discount");
  public static final ItemType FIXED_ASSET = new ItemType("FixedAsset");
  public static final ItemType INVENTORY = new ItemType("Inventory");
  public static final ItemType INVENTORY_AND_ASSEMBLY = new ItemType("InventoryAndAssembly");
  public static final ItemType NON_INVENTORY = new ItemType("NonInventory");
  public static final ItemType OTHER_CHARGE = new ItemType("OtherCharge");
  public static final ItemType PAYMENT = new ItemType("Payment");
  public static final ItemType SALES = new ItemType("Sales");
  public static final ItemType SALES_TAX = new ItemType("SalesTax");
  public static final ItemType SERVICE = new ItemType("Service");
  /**
   * Must stay after every constant, because static fields initialize in textual order and an
   * earlier position would read them while they are still null. The result starts "NONE,
   * ALLEXCEPTFIXEDASSET, ASSEMBLY".
   */
  private static final String ALL_VALUES = NONE.getValue().toUpperCase() + ", " + ALL_EXCEPT_FIXED_ASSET.getValue().toUpperCase() + ", " + ASSEMBLY.getValue().toUpperCase() + ", " + DISCOUNT.getValue().toUpperCase() + ", " + FIXED_ASSET.getValue().toUpperCase() + ", " + INVENTORY.getValue().toUpperCase() + ", " + INVENTORY_AND_ASSEMBLY.getValue().toUpperCase() + ", " + NON_INVENTORY.getValue().toUpperCase() + ", " + OTHER_CHARGE.getValue().toUpperCase() + ", " + PAYMENT.getValue().toUpperCase() + ", " + SALES.getValue().toUpperCase() + ", " + SALES_TAX.getValue().toUpperCase() + ", " + SERVICE.getValue().toUpperCase();
  private String value = "";
  
  /**
   * Being private, this makes the constants above the only instances; each one also passes
   * "ItemTypeFilter" and its text to EnumBase.
   */
  private ItemType(String value)
  {
    super("ItemTypeFilter", value);
    this.value = value;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public static ItemType fromString(String text)
    throws QbException3
  {
    if (text == null) {
      throw ErrorFactory2.create("500", "{0} parsing error. The value cannot be null.", new Object[] { "EntityTypeFilterType" });
    }
    // Both sides are lower-cased, so "SALESTAX", "salestax" and "SalesTax" all return SALES_TAX.
    String lower = text.toLowerCase();
    if (NONE.getValue().toLowerCase().equals(lower)) {
      return NONE;
    }
    if (ALL_EXCEPT_FIXED_ASSET.getValue().toLowerCase().equals(lower)) {
      return ALL_EXCEPT_FIXED_ASSET;
    }
    if (ASSEMBLY.getValue().toLowerCase().equals(lower)) {
      return ASSEMBLY;
    }
    if (DISCOUNT.getValue().toLowerCase().equals(lower)) {
      return DISCOUNT;
    }
    if (FIXED_ASSET.getValue().toLowerCase().equals(lower)) {
      return FIXED_ASSET;
    }
    if (INVENTORY.getValue().toLowerCase().equals(lower)) {
      return INVENTORY;
    }
    if (INVENTORY_AND_ASSEMBLY.getValue().toLowerCase().equals(lower)) {
      return INVENTORY_AND_ASSEMBLY;
    }
    if (NON_INVENTORY.getValue().toLowerCase().equals(lower)) {
      return NON_INVENTORY;
    }
    if (OTHER_CHARGE.getValue().toLowerCase().equals(lower)) {
      return OTHER_CHARGE;
    }
    if (PAYMENT.getValue().toLowerCase().equals(lower)) {
      return PAYMENT;
    }
    if (SALES.getValue().toLowerCase().equals(lower)) {
      return SALES;
    }
    if (SALES_TAX.getValue().toLowerCase().equals(lower)) {
      return SALES_TAX;
    }
    if (SERVICE.getValue().toLowerCase().equals(lower)) {
      return SERVICE;
    }
    // The message quotes the original text, not the lower-cased copy.
    throw ErrorFactory2.create("500", "{0} parsing error. The value [{1}] is not recognized as a valid value.", new Object[] { "ItemTypeFilterType", text });
  }
  
  public static String getAllValues()
  {
    return ALL_VALUES;
  }
  
  /**
   * Returns the mixed-case text, such as "SalesTax", unlike the upper-cased getAllValues list.
   */
  @Override
  public String toString()
  {
    return getValue();
  }
}
