package SelneNor;

/**
 * A user the remoting server lets in, with the password the client must give.
 */
public class UserCredential {
  public String user;
  public String password;
}
