package SelneNor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads values of the current user's Windows registry (HKEY_CURRENT_USER) with the system's
 * "reg query" command; elsewhere there is no registry and reading fails.
 */
class RegistryReader
{
  /** The data of the named value under the key (relative to HKEY_CURRENT_USER), as text. */
  static String readValue(String key, String name) throws EncodingException
  {
    String os = System.getProperty("os.name", "");
    if (!os.toLowerCase().startsWith("windows"))
      throw new EncodingException(702, "The Windows registry is not available on " + os + ".");
    try
    {
      Process p = new ProcessBuilder("reg", "query", "HKCU\\" + key, "/v", name).redirectErrorStream(true).start();
      BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
      String found = null;
      try
      {
        for (String line = r.readLine(); line != null; line = r.readLine())
        {
          String t = line.trim();
          if (!t.regionMatches(true, 0, name, 0, name.length()))
            continue;
          String[] parts = t.substring(name.length()).trim().split("\\s+", 2);
          if (parts.length >= 1 && parts[0].startsWith("REG_"))
          {
            String data = parts.length > 1 ? parts[1] : "";
            if (parts[0].equals("REG_DWORD") && data.startsWith("0x"))
              data = "" + Long.parseLong(data.substring(2), 16);
            found = data;
          }
        }
      }
      finally
      {
        r.close();
      }
      if (p.waitFor() != 0 || found == null)
        throw new EncodingException(703, "Registry value not found: HKCU\\" + key + "\\" + name + ".");
      return found;
    }
    catch (IOException e)
    {
      throw new EncodingException(e, 703, "Cannot read the registry: " + EncodingException.getMessage(e));
    }
    catch (InterruptedException e)
    {
      throw new EncodingException(e, 703, "Interrupted while reading the registry.");
    }
  }
}
