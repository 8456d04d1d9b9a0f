/*
 * Tracks a mode and a primary/secondary encoding pair. The primary decodes bytes and the secondary
 * encodes strings, and either falls back to the default codec when it is null or empty. Mode 1,
 * chosen for a Japanese default locale, sets the secondary to ISO-2022-JP and the primary to
 * empty; mode 0 clears both.
 */
package SelneNor;

import java.util.Locale;
import java.util.Vector;

class CharsetMode extends StringCodec {
  private static Vector encodingList = new Vector();
  private Vector encodings = new Vector();
  private int mode;
  private String primaryEncoding;
  private String secondaryEncoding;

  static {
    encodingList.addElement("");
    encodingList.addElement("US-ASCII");
  }

  public CharsetMode(boolean detectLocale) {
    // With detectLocale false, setMode is never called, so mode stays 0, both encodings stay null
    // and the encodings list stays empty.
    if (detectLocale) {
      Locale locale = Locale.getDefault();
      if ((locale.equals(Locale.JAPAN)) || (locale.equals(Locale.JAPANESE)))
        setMode(1);
      else
        setMode(0);
    }
  }

  public CharsetMode() {
    this(true);
  }

  void setMode(int newMode) {
    // Out-of-range values fall back to mode 0, so setMode(5) acts as setMode(0).
    this.mode = ((newMode >= 0) && (newMode < 2) ? newMode : 0);
    this.encodings = new Vector();
    switch (this.mode) {
    case 0:
      this.primaryEncoding = null;
      this.secondaryEncoding = null;
      this.encodings.addElement("");
      this.encodings.addElement("US-ASCII");
      break;
    case 1:
      this.secondaryEncoding = "ISO-2022-JP";
      this.primaryEncoding = "";
      this.encodings.addElement("");
      this.encodings.addElement("US-ASCII");
      this.encodings.addElement("ISO-2022-JP");
    }
  }

  int getMode() {
    return this.mode;
  }

  String getCombinedEncoding() {
    // Example: primary "" with secondary "ISO-2022-JP" gives "ISO-2022-JP", "A" with "B" gives
    // "A/B", and equal parts give a single copy.
    String str = this.primaryEncoding == null ? "" : this.primaryEncoding;
    if ((this.secondaryEncoding != null) && (this.secondaryEncoding.length() > 0) && (!str.equals(this.secondaryEncoding))) {
      if (str.length() > 0)
        str = str + "/";
      str = str + this.secondaryEncoding;
    }
    return str;
  }

  void setEncoding(String encoding) {
    if (encoding == null)
      encoding = "";
    // "A/B" splits into A and B. A value with no slash sets both parts to that value, and null
    // sets both to empty.
    int slash = encoding.indexOf("/");
    this.primaryEncoding = (slash == -1 ? encoding : encoding.substring(0, slash));
    this.secondaryEncoding = (slash == -1 ? encoding : encoding.substring(slash + 1));
  }

  String getPrimaryEncoding() {
    return this.primaryEncoding == null ? "" : this.primaryEncoding;
  }

  String decode(byte[] bytes) {
    return (this.primaryEncoding != null) && (this.primaryEncoding.length() > 0) ? decodeBytes(bytes,
        this.primaryEncoding) : decodeDefault(bytes);
  }

  byte[] encode(String text) throws EncodingException {
    return (this.secondaryEncoding != null) && (this.secondaryEncoding.length() > 0) ? encodeString(text,
        this.secondaryEncoding) : encodeDefault(text);
  }
}
