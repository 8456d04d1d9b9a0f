package SelneNor;

public class DefaultSettings extends SettingsBase {

  public DefaultSettings() {
    requestFlags = 224;
    optionFlags = 144;

    try {
      initialize();

    } catch (Exception ignore) {
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    DefaultSettings clonedOauthSettings = new DefaultSettings();
    copySettingsTo(clonedOauthSettings);

    return clonedOauthSettings;
  }
}
