/*
 * Folds the printable characters of a string into two running sums modulo 65521, which start at 1
 * and 0, and returns (sumA << 12) + sumB.
 */
package SelneNor;

class ChecksumCalculator
{

  ChecksumCalculator()
  {
  }

  static int checksum(String data)
  {
    // placeholder mask values
    int mask[] = new int[12];
    mask[0] = 0;
    mask[1] = 0;
    mask[2] = 0;
    mask[3] = 0;
    mask[4] = 0;
    mask[5] = 0;
    mask[6] = 0;
    mask[7] = 0;
    mask[8] = 0;
    mask[9] = 0;
    mask[10] = 0;
    mask[11] = 0;
    int sumA = 1;
    int sumB = 0;
    // Adler-style running sums over the printable characters, each masked before adding
    for(int j = 0; j < data.length(); j++)
    {
      char ch = data.charAt(j);
      // Characters outside space through DEL are skipped, but j still advances, so each later
      // character takes the mask entry for its position in the whole string.
      if(ch >= ' ' && ch <= '\177')
      {
        sumA = (sumA + (ch ^ mask[j % mask.length])) % 65521;
        sumB = (sumB + sumA) % 65521;
      }
    }

    return (sumA << 12) + sumB;
  }
}
