package SelneNor;

/**
 * Build authentication string.
 */
class AuthStringBuilder extends AuthBuilderBase {

  /**
   * Construct the authentication string used to login.
   */
  public String buildAuthString(String username, String realm, String accessToken) {

    if (!accessToken.startsWith("Bearer ")) {
      accessToken = "Bearer " + accessToken;
    }

    String authString = "user=" + username + (char) 1
        + "auth=" + accessToken + (char) 1 + (char) 1;

    // The inherited mode leaves the string plain at -1; any other value passes its bytes through
    // StringUtils2.encode with selector 1.
    if (mode != -1) {
      authString = StringUtils2.bytesToString(StringUtils2.encode(1, StringUtils2.toBytes(authString)));
    }

    return authString;

  }

}
