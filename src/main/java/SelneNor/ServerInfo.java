package SelneNor;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

/**
 * Facts about the server process: its product name, its process id and host name.
 */
public class ServerInfo {
  public static final String productName = "SQL Remoting Server";
  /** The id of this process (from the runtime's name, pid@host). */
  public static final Integer processId = Integer.valueOf(readProcessId());

  private static int readProcessId() {
    String name = ManagementFactory.getRuntimeMXBean().getName();
    int at = name.indexOf('@');
    try {
      return Integer.parseInt(at > 0 ? name.substring(0, at) : name);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public static String hostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }
}
