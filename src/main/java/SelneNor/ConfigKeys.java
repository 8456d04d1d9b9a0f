package SelneNor;

/**
 * Names under which a request to the server names the account it is made for: a query parameter,
 * a request attribute the server sets, or a "@account" parameter.
 */
final class ConfigKeys {

  /** The query parameter naming the account. */
  static final String ACCOUNT_PARAM = "account";

  /** The request attribute the server sets to the account it authenticated. */
  static final String ACCOUNT_ATTRIBUTE = "rsb.account";

  /** The name of the account parameter, after its "@". */
  static final String ACCOUNT_NAME = "account";

  private ConfigKeys() {
  }
}
