package SelneNor;

/**
 * What the TDS server tells its clients about itself: the program name and version in the
 * login acknowledgement, the server name and the default packet size and language.
 */
public class ServerSettings {
  public String programName = "Microsoft SQL Server";
  /** Major, minor and build of the version reported (15.0.2000, SQL Server 2019). */
  public int majorVersion = 15;
  public int minorVersion = 0;
  public int buildNumber = 2000;
  public String serverName = ServerInfo.hostName();
  public String language = "us_english";
  public int packetSize = 4096;

  /** The program version as LOGINACK sends it: major, minor, build high and low byte. */
  public byte[] getVersionBytes() {
    return new byte[] { (byte) majorVersion, (byte) minorVersion, (byte) (buildNumber >>> 8), (byte) buildNumber };
  }

  public String getVersionString() {
    return majorVersion + "." + minorVersion + "." + buildNumber;
  }
}
