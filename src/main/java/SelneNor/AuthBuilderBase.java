package SelneNor;

/**
 * Builds the string a client authenticates with; mode -1 leaves it as built, any other mode
 * has it base64-encoded.
 */
abstract class AuthBuilderBase {

  protected int mode = 0;

  public void setMode(int mode) {
    this.mode = mode;
  }

  public abstract String buildAuthString(String username, String realm, String accessToken);
}
