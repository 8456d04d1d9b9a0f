package SelneNor;

/**
 * The checked error of the script engine and the QuickBooks operations: a String code (the
 * operation or component that failed), a message and an optional detail text.
 */
public class QbException3 extends Exception {
  private String code;
  private String detail;

  public QbException3(String code, String message) {
    this(code, message, null);
  }

  public QbException3(String code, String message, String detail) {
    super(message);
    this.code = code == null ? "" : code;
    this.detail = detail == null ? "" : detail;
  }

  public String getCode() {
    return this.code;
  }

  public String getDetail() {
    return this.detail;
  }

  public String getDetails() {
    return getDetail();
  }
}
