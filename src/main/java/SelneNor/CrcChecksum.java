package SelneNor;

import java.util.zip.CRC32;

/**
 * CRC-32 checksum (the one of ZIP and gzip).
 */
class CrcChecksum
{
  private final CRC32 crc = new CRC32();

  public void update(byte[] data, int offset, int length)
  {
    if (length > 0)
      crc.update(data, offset, length);
  }

  public int getValue()
  {
    return (int) crc.getValue();
  }
}
