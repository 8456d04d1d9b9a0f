package SelneNor;

import java.util.UUID;

/**
 * Makes the keys that identify connections (in ConnectionRegistry and in their log sinks).
 */
public final class KeyGenerator {
  private KeyGenerator() {
  }

  /** A new key, unique among all the keys made. */
  public static String newKey() {
    return UUID.randomUUID().toString().replace("-", "");
  }
}
