package SelneNor;

import java.net.InetAddress;
import java.sql.SQLException;
import java.util.zip.CRC32;

/**
 * The licence checks the driver makes: the host name and node id a licence is bound to, and the
 * runtime check run before each statement is made.
 */
public class LicenseUtils {

  /** The name of this machine. */
  public static String LIC_GETHOSTNAME() throws Exception {
    return InetAddress.getLocalHost().getHostName();
  }

  /**
   * The node id a licence is issued for: the CRC-32 of the upper-case host name, as 8 hexadecimal
   * digits.
   */
  public static String LIC_GETNODEID(String hostname) {
    CRC32 crc = new CRC32();
    String name = hostname == null ? "" : hostname.trim().toUpperCase();
    try {
      crc.update(name.getBytes("UTF-8"));
    } catch (java.io.UnsupportedEncodingException e) {
      crc.update(name.getBytes());
    }
    String hex = Long.toHexString(crc.getValue()).toUpperCase();
    while (hex.length() < 8)
      hex = "0" + hex;
    return hex;
  }

  /**
   * Refuses unless a valid licence is at hand: the runtime key (RTK property) when one is given,
   * else the licence installed on this machine. The licence type is put in licenseType[0].
   */
  public static void checkRuntimeKey(int productCode, Class cls, String rtk, int[] licenseType) throws SQLException {
    try {
      if (!StringUtils2.isNullOrEmpty(rtk))
        LicenseManager.checkRuntimeKey(productCode, cls, rtk.trim(), licenseType);
      else
        LicenseManager.checkMachineKey(productCode, cls, licenseType);
    } catch (Exception e) {
      throw new CacheException(e.getMessage());
    }
  }
}
