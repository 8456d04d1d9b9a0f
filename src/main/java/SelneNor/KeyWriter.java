/*
 * Declares how key bytes are written: to a location with a text flag, or with password, algorithm
 * and format.
 */
package SelneNor;

/**
 * Generic interface for a key writer.
 */
public interface KeyWriter {
    public void write(byte[] keyDataBytes, String keyPairName, String fileLoc, String writeLocation, boolean asText);

    public void write(byte[] keyDataBytes, String password, String keyPairName,
                      String fileLoc, int alg, int format);
}
