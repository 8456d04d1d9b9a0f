package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * The licence of this machine. A licence is issued by the licence server (see the installer) and
 * kept in the file <code>&lt;package&gt;.lic</code> beside the driver's jar, or in the user's home
 * folder. It holds the product, the node id of the machine it was issued for, the licence type,
 * the expiry date, the runtime key (RTK) and the server's signature over those fields.
 * <p>
 * The signature is checked with the vendor's public key, the resource <code>license.pub</code>
 * (X.509, Base64) of the driver's package. Without that key, or with a licence that does not
 * verify, belongs to another machine or product, or has expired, every check refuses; no key is
 * made here.
 */
public class LicenseManager {
  /** The licence types, by the number the checks report. */
  public static final String[] LICENSE_TYPES = { "TRIAL", "STD", "ENT", "SRRF", "1SRV" };

  private static final String[] SIGNED_FIELDS = { "Product", "NodeId", "Type", "Expires", "RuntimeKey" };

  /**
   * Checks the licence installed on this machine and returns its runtime key; the licence type is
   * put in licenseType[0].
   */
  public static String checkMachineKey(int productCode, Class cls, int[] licenseType) throws Exception {
    File file = findLicenseFile(cls);
    if (file == null)
      throw new QbException3("LicenseException", ErrorFactory2.format(
          "Could not find a valid license for {0} on this machine (node id {1}). Install a license with the -install option.",
          productName(cls, productCode), LicenseUtils.LIC_GETNODEID(hostName())));
    Properties license = new Properties();
    InputStream in = new FileInputStream(file);
    try {
      license.load(in);
    } finally {
      in.close();
    }
    checkLicense(productCode, cls, license, licenseType);
    return license.getProperty("RuntimeKey", "");
  }

  /**
   * Checks a licence the licence server issued for this machine: product, node id, expiry and
   * signature. Throws when one of them does not hold.
   */
  public static void checkLicense(int productCode, Class cls, Properties license, int[] licenseType) throws Exception {
    String product = productName(cls, productCode);
    if (!product.equalsIgnoreCase(license.getProperty("Product", "")))
      throw new QbException3("LicenseException", ErrorFactory2.format("The license is not a license for {0}.", product));
    String nodeId = LicenseUtils.LIC_GETNODEID(hostName());
    if (!nodeId.equalsIgnoreCase(license.getProperty("NodeId", "")))
      throw new QbException3("LicenseException", ErrorFactory2.format("The license was issued for another machine (node id {0}).", nodeId));
    StringBuilder payload = new StringBuilder();
    for (String field : SIGNED_FIELDS)
      payload.append(field).append('=').append(license.getProperty(field, "")).append('\n');
    verifySignature(cls, payload.toString(), license.getProperty("Signature", ""));
    checkTerms(license.getProperty("Type", ""), license.getProperty("Expires", ""), licenseType);
  }

  /**
   * Checks a runtime key: <code>Base64(payload) "." Base64(signature)</code>, the payload being
   * the lines Product=, Type= and Expires=.
   */
  static void checkRuntimeKey(int productCode, Class cls, String rtk, int[] licenseType) throws Exception {
    int dot = rtk.indexOf('.');
    if (dot <= 0)
      throw new QbException3("LicenseException", ErrorFactory2.translate("The runtime key is not valid."));
    String payload = new String(StringUtils2.decodeBase64(rtk.substring(0, dot)), "UTF-8");
    verifySignature(cls, payload, rtk.substring(dot + 1));
    Properties fields = new Properties();
    fields.load(new java.io.StringReader(payload));
    String product = productName(cls, productCode);
    if (!product.equalsIgnoreCase(fields.getProperty("Product", "")))
      throw new QbException3("LicenseException", ErrorFactory2.format("The runtime key is not a key for {0}.", product));
    checkTerms(fields.getProperty("Type", ""), fields.getProperty("Expires", ""), licenseType);
  }

  /** Checks a licence and stores it as this machine's licence; returns the file written. */
  public static File installLicense(int productCode, Class cls, Properties license) throws Exception {
    checkLicense(productCode, cls, license, new int[1]);
    File target = null;
    for (File f : licenseFiles(cls)) {
      File dir = f.getParentFile();
      if (dir != null && dir.isDirectory() && dir.canWrite()) {
        target = f;
        break;
      }
    }
    if (target == null)
      throw new QbException3("LicenseException", ErrorFactory2.translate("No folder to store the license in is writable."));
    OutputStream out = new FileOutputStream(target);
    try {
      license.store(out, productName(cls, productCode) + " license");
    } finally {
      out.close();
    }
    return target;
  }

  /** The product a licence names: the driver's package and the product code. */
  public static String productName(Class cls, int productCode) {
    return packageOf(cls) + ":" + productCode;
  }

  private static void checkTerms(String type, String expires, int[] licenseType) throws Exception {
    int index = -1;
    for (int i = 0; i < LICENSE_TYPES.length; i++)
      if (LICENSE_TYPES[i].equalsIgnoreCase(type))
        index = i;
    if (index < 0)
      throw new QbException3("LicenseException", ErrorFactory2.format("Unknown license type [{0}].", type));
    if (!"NEVER".equalsIgnoreCase(expires)) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      format.setLenient(false);
      Date end = format.parse(expires);
      if (new Date().getTime() >= end.getTime() + 24L * 3600 * 1000)
        throw new QbException3("LicenseException", ErrorFactory2.format("The license expired on {0}.", expires));
    }
    if (licenseType != null && licenseType.length > 0)
      licenseType[0] = index;
  }

  private static void verifySignature(Class cls, String payload, String signature) throws Exception {
    String keyResource = packageOf(cls).replace('.', '/') + "/license.pub";
    InputStream in = cls.getClassLoader() == null ? null : cls.getClassLoader().getResourceAsStream(keyResource);
    if (in == null)
      throw new QbException3("LicenseException", ErrorFactory2.format(
          "The license cannot be verified: the product's public key [{0}] is missing.", keyResource));
    byte[] keyText;
    try {
      keyText = StringUtils2.readAll(in);
    } finally {
      in.close();
    }
    String pem = new String(keyText, "US-ASCII").replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
    PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(StringUtils2.decodeBase64(pem)));
    Signature verifier = Signature.getInstance("SHA256withRSA");
    verifier.initVerify(key);
    verifier.update(payload.getBytes("UTF-8"));
    byte[] sig = StringUtils2.isNullOrEmpty(signature) ? new byte[0] : StringUtils2.decodeBase64(signature.trim());
    if (sig.length == 0 || !verifier.verify(sig))
      throw new QbException3("LicenseException", ErrorFactory2.translate("The license signature is not valid."));
  }

  private static File findLicenseFile(Class cls) {
    for (File f : licenseFiles(cls))
      if (f.isFile())
        return f;
    return null;
  }

  /** Where a licence is looked for: beside the jar (or class folder), then in the user's home. */
  private static File[] licenseFiles(Class cls) {
    String name = packageOf(cls) + ".lic";
    File home = new File(System.getProperty("user.home", "."), name);
    try {
      URL location = cls.getProtectionDomain().getCodeSource().getLocation();
      File code = new File(location.toURI());
      File dir = code.isDirectory() ? code : code.getParentFile();
      return new File[] { new File(dir, name), home };
    } catch (Exception e) {
      return new File[] { home };
    }
  }

  private static String packageOf(Class cls) {
    String n = cls.getName();
    int dot = n.lastIndexOf('.');
    return dot < 0 ? "" : n.substring(0, dot);
  }

  private static String hostName() {
    try {
      return LicenseUtils.LIC_GETHOSTNAME();
    } catch (Exception e) {
      return "00000000";
    }
  }
}
