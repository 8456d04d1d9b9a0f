/*
 * Presets a 224-bit digest and a 144-byte rate, then initializes. Cloning builds a fresh instance
 * and copies this one's state into it.
 */
package SelneNor;

public class DefaultSettings extends SettingsBase {

  public DefaultSettings() {
    digestBits = 224;
    rateBytes = 144;

    try {
      initialize();

    } catch (Exception ignore) {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    DefaultSettings clonedOauthSettings = new DefaultSettings();
    copyTo(clonedOauthSettings);

    return clonedOauthSettings;
  }
}
