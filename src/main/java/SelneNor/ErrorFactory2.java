/*
 * Holds one shared Translator with a table from English message text to translated text, plus
 * static helpers that turn message patterns into text or exceptions. Every static helper goes
 * through the single instance: format and formatException hand the pattern, the arguments and this
 * translator to Messages, and the many alias methods only forward to one of those two. translate
 * uses a table entry only for the Messages.TRANSLATE_CATEGORY category and otherwise returns the
 * text unchanged. setTranslations swaps the whole table, so it affects every later translate call
 * through any helper.
 */
package SelneNor;

import java.util.Hashtable;

public class ErrorFactory2 implements Translator
{
  /**
   * Created once when the class loads; every static helper passes this object to Messages, so
   * assigning another factory here changes the translator for all of them.
   */
  public static ErrorFactory2 instance = new ErrorFactory2();
  /**
   * Keys are English message texts and values are their translations; the table starts empty, so
   * translate returns its input until setTranslations is called.
   */
  private Hashtable<String, String> translations = null;
  
  /**
   * Protected, so outside the package only subclasses can create further factories; the static
   * helpers ignore any such object and keep using instance.
   */
  protected ErrorFactory2()
  {
    translations = new Hashtable<String, String>();
  }

  @Override
  public String translate(String category, String text)
  {
    // Defaults to the input, so both a different category and a missing table entry give back the
    // text unchanged.
    String result = text;
    
    // category must not be null, because equals is called on it; with the translation category, a
    // null text makes the Hashtable lookup throw NullPointerException.
    if (category.equals(Messages.TRANSLATE_CATEGORY))
    {
      String translation = translations.get(text);
      if (translation != null)
        result = translation;
    }
    
    return result;
  }
  
  /**
   * Returns only the message text built by Messages.format with instance as the translator; no
   * exception is created.
   */
  public static String format (String pattern, Object... arguments)
  {
    return Messages.format(instance, pattern, arguments);
  }
  
  /**
   * Builds the exception without throwing it; the caller decides whether to throw the returned
   * QbException3.
   */
  public static QbException3 formatException (String pattern, String code, Object... arguments)
  {
    return Messages.formatException(instance, pattern, code, arguments);
  }
  
  /**
   * Passes clazz in the position where formatException passes code, then wraps the resulting
   * QbException3 in a WrappedOAuthException.
   */
  public static WrappedOAuthException formatError (String pattern, String clazz, Object... arguments)
  {
    return new WrappedOAuthException(Messages.formatException(instance, pattern, clazz, arguments));
  }
  
  // The same factory is called under several names: the exception makers take (code, pattern,
  // arguments) and return the QbException3 to throw; the message makers return the text.
  public static QbException3 create (String code, String pattern, Object... arguments)
  {
    // Forwards its first two arguments to formatException in the order it receives them, and
    // passes the variable arguments on unchanged.
    return formatException(code, pattern, arguments);
  }

  public static QbException3 createException (String code, String pattern, Object... arguments)
  {
    return formatException(code, pattern, arguments);
  }

  public static QbException3 createError (String code, String pattern, Object... arguments)
  {
    return formatException(code, pattern, arguments);
  }

  /**
   * Despite the name, this returns the exception and throws nothing itself; write throw
   * ErrorFactory2.throwException(...) to raise it.
   */
  public static QbException3 throwException (String code, String pattern, Object... arguments)
  {
    return formatException(code, pattern, arguments);
  }

  public static QbException3 build (String code, String pattern, Object... arguments)
  {
    return formatException(code, pattern, arguments);
  }

  public static QbException3 newException (String code, String pattern, Object... arguments)
  {
    return formatException(code, pattern, arguments);
  }

  /**
   * A call such as create(pattern, someString) resolves to the three-parameter overload that
   * returns QbException3, because Java prefers create(String, String, Object...) when the second
   * argument is statically a String; use formatMessage to get the text in that case.
   */
  public static String create (String pattern, Object... arguments)
  {
    return format(pattern, arguments);
  }

  public static String formatMessage (String pattern, Object... arguments)
  {
    return format(pattern, arguments);
  }

  /**
   * Gives the same result as format, formatMessage and localize; these aliases differ only in
   * name.
   */
  public static String getMessage (String pattern, Object... arguments)
  {
    return format(pattern, arguments);
  }

  public static String localize (String pattern, Object... arguments)
  {
    return format(pattern, arguments);
  }

  /**
   * Passes no arguments, so the text reaches Messages.format as a pattern with an empty argument
   * array.
   */
  public static String message (String text)
  {
    return format(text);
  }

  /** Replaces the message translations (English text -> text in the current language). */
  public void setTranslations (java.util.Map<String, String> table)
  {
    // Copies the map into a new Hashtable, so later changes to the caller's map have no effect
    // here; a null map, or any null key or value in it, makes the copy throw NullPointerException.
    translations = new Hashtable<String, String>(table);
  }

  public static String translate (String text)
  {
    // Uses the shared instance with the translation category, so the result is the table entry for
    // text, or text itself when there is none.
    return instance.translate(Messages.TRANSLATE_CATEGORY, text);
  }

  /**
   * When a constant is passed to translate, its exact English wording is the lookup key, so
   * rewording a constant makes an existing table entry for it stop matching.
   */
  public static final String ACCOUNT_NAME_MISSING = "Account name is missing.";
  public static final String ACCOUNT_NAME_OR_ID_MISSING = "Account name or id is missing.";
  public static final String UPDATE_ITEM_FIELD_REQUIRED = "The {0} must be specified for Update items."; 
  public static final String UPDATE_LINE_ITEM_FIELD_REQUIRED = "The {0} must be specified for update or delete line items."; 
  public static final String AUTO_APPLY_CUSTOM_REQUIRED = "AutoApply must be set to Custom if ApplyTo level details are specified when inserting a ReceivePayment!";
  public static final String AUTHORIZATION_FAILED = "Authorization failed. Please specify the correct User and Password.";
  public static final String BULK_INSERT_NOT_ALLOWED = "Bulk inserts to the {0} are not allowed at this time. Only bulk inserts to line-item tables are currently available."; 
  public static final String LAST_LINE_ITEM_DELETE_DENIED = "You may not delete the last Line Item in a Transaction. If you need to delete the transaction, perform a delete using the Transaction Id."; 
  public static final String CHECK_REFERENCE_TO_PRINT_CONFLICT = "Can not specify the referencenumber and set the istobeprinted to true for check payment at same time.";
  public static final String CONTACT_ID_ON_INSERT_DENIED = "Cannot specify the ContactId when inserting a new Contact";
  public static final String CUSTOM_FIELDS_INVALID_FORMAT = "The custom fields have an invalid format.";
  public static final String CUSTOMER_NAME_MISSING = "Customer name is missing.";
  public static final String CUSTOMER_NAME_OR_ID_MISSING = "Customer name or id is missing.";
  public static final String EARNINGS_BEHAVIOR_REQUIRED = "The earningsbehavior must be specified for updating earnings.";
  public static final String EARNINGS_ID_INVALID = "The earningsid {0} is not a proper id.";
  public static final String EARNINGS_ID_REQUIRED = "The earningsid must be specified to update or delete earnings items.";
  public static final String EARNINGS_WAGE_REQUIRED = "Either the earningswagename or the earningswageid must be provided.";
  public static final String EMPLOYEE_NAME_MISSING = "Employee name is missing.";
  public static final String FULLNAME_SEARCH_REQUIRED = "Please enter the {0} fullname to search for in QuickBooks.";
  public static final String ID_REQUIRED_FOR_DELETE = "Please enter the ID of the {0} you want to delete.";
  public static final String ID_REQUIRED_FOR_RETRIEVE = "Please enter the ID of the {0} you want to retrieve.";
  public static final String ID_REQUIRED_FOR_UPDATE = "Please enter the ID of the {0} you want to update.";
  public static final String FISCAL_YEAR_REQUIRED = "A default fiscal year must be specified for the report {0}.";
  public static final String ID_REQUIRED = "The id must be specified.";
  public static final String ID_REQUIRED_FOR_DELETE_OP = "The Id must be specified to perform a delete.";
  public static final String ID_REQUIRED_FOR_UPDATE_OP = "The Id must be specified to perform an update.";
  public static final String INPUT_PARSE_FAILED = "The input for {0} could not be parsed.";
  /**
   * Contains three placeholders, {0} through {2}, so callers pass three arguments.
   */
  public static final String REPORT_INPUTS_REQUIRED = "The {0} and {1} inputs must be specified to execute the report {2}.";
  public static final String INVALID_BILLABLE_STATUS = "Invalid BillableStatus value [{0}].";
  public static final String INVALID_DATE_RANGE = "A daterange was specified, but an invalid range was specified: {0}";
  public static final String UNKNOWN_VALUE_SET_ONE_OF = "Unknown {0}. Please set one of the following: {1}.";
  public static final String INVALID_INPUT_FORMAT = "The {0} input has an invalid format.";
  public static final String LINE_AGGREGATE_CONFLICT = "Unable to process the request. Please specify either the LineAggregate or the FirstCredit and FirstDebit inputs, but not both.";
  public static final String RANGE_REFERENCE_NUMBER_INVALID = "A matchtype of RANGE was specified, but an invalid range was specified in referencenumber: {0}";
  public static final String ITEM_NAME_MISSING = "Item name is missing.";
  public static final String ITEM_NAME_OR_ID_MISSING = "Item name or id is missing.";
  public static final String ITEM_LINK_IDS_REQUIRED = "Both the ItemLinkToTxnId and ItemLinkToTxnLineId must be specified to link a line item to a {0}.";
  public static final String ENTITY_NOT_FOUND = "Could not find {0} with {1}.";
  public static final String LINE_ITEMS_REQUIRED = "The line items must be specified.";
  public static final String LINE_ACCOUNT_REQUIRED = "Either the lineaccount or the lineaccountid must be provided.";
  public static final String LINE_KEY_REQUIRED = "The line key must be specified if the object type is LineItem.";
  public static final String LINE_TYPE_REQUIRED = "The linetype must be specified to add line items.";
  public static final String LOCATION_PROPERTY_REQUIRED = "Please set the Location connection string property. The Location is the folder where schema files are created and it must be specified to define new schemas.";
  public static final String EITHER_OR_REQUIRED = "Either the {0} or {1} must be specified.";
  public static final String QBXML_VERSION_REQUIRED = "The lowest QBXML version required by the operation is {0}.";
  public static final String MULTIPLE_COLUMN_VALUES = "Multiple values found for the {0} column. Please specify only a single value.";
  public static final String ID_OR_NAME_REQUIRED = "Either id or name must be provided.";
  public static final String ENTITY_NAME_REQUIRED_FOR_DELETE = "The name of the entity must be specified to perform a delete.";
  public static final String NEXT_PAGE_NO_START = "Attempted to retrieve next page of results without a starting point.";
  public static final String NON_INTEGRAL_VALUE = "A non-integral value was specified for {0}, which must be an integer.";
  public static final String URL_OR_COMPANY_FILE_CONFLICT = "You may specify only a URL or a company file. If you are using the RemoteConnector, the Company File parameter will be ignored. Set the company file in the Remote Connector.";
  public static final String PARSE_NULL_VALUE = "{0} parsing error. The value cannot be null.";
  public static final String PARSE_UNRECOGNIZED_VALUE = "{0} parsing error. The value [{1}] is not recognized as a valid value.";
  public static final String PARSE_INVALID_DATE_RANGE = "{0} parsing error. The value [{1}] is not a valid date range.";
  public static final String PRICE_LEVEL_NAME_MISSING = "PriceLevel name is missing.";
  public static final String PROPERTY_COUNT_MISMATCH = "The count of property and propertyvalue doesn't match!";
  public static final String QUERY_TYPE_REQUIRED = "A querytype must be specified if the object type is {0}.";
  public static final String TOO_MANY_CONTACT_ENTRIES = "Too much additional contact information specified. QuickBooks limits this information to no more than 8 entries.";
  public static final String SHIP_TO_NAME_MUST_EXIST = "Ship to name must already exist in QuickBooks (under either Customer list, Vendor list, Employee list or Other list).";
  public static final String REMOTE_MACHINE_CONNECT_FAILED = "Could not connect to the remote machine. Please check the specified URL, the firewall configuration, and the remote machine.";
  public static final String REMOTE_CONNECTOR_CONNECT_FAILED = "Could not connect to the Remote Connector. Please make sure the Remote Connector is configured and running, and the connection string is correct.";
  public static final String EXPENSE_ITEM_NOT_FOUND = "The expense item of lineid {0} can not be found.";
  public static final String LINE_ITEM_NOT_FOUND = "The line item of lineid {0} can not be found."; 
  public static final String APPLIED_TO_NOT_FOUND = "The appliedto item of refid {0} can not be found.";
  public static final String OPERATION_UNRESOLVED = "Unable to resolve an operation for {0}.";
  public static final String NEXT_PAGE_CLOSED_CONNECTION = "Unable to retrieve next page of results from a closed connection.";
  public static final String NOTES_NOT_UPDATABLE = "This Notes field may not be updated in QBXMLVersion 12.0 or higher. Please use the NotesAggregate field instead.";
  public static final String UNKNOWN_MATCHTYPE = "An unknown matchtype was specified: {0}.";
  public static final String UNKNOWN_TYPE = "An unknown {0}type was specified: {1}";
  public static final String INSERT_COLUMN_CONFLICT = "Unable to support the insert. Please specify either the ItemAggregate column or the First* columns, but not both.";
  public static final String NONE_VALUE_REQUIRED = "For {0}, a value other than 'NONE' must be specified for '{1}'.";
  public static final String VENDOR_NAME_OR_ID_MISSING = "Vendor name or id is missing.";
  public static final String VENDOR_NAME_MISSING = "Vendor name is missing.";
}
