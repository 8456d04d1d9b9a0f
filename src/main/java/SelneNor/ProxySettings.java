/*
 * Holds proxy host, port, credentials, authentication scheme and mode, and keeps a ready-made
 * authorization header in step with the user, password and scheme. Setting the user or password
 * rebuilds the header, changing the scheme clears it, and setting a header directly switches the
 * scheme to 2. Static helpers read the registry's Internet Settings key to tell whether a proxy is
 * on, which server it names and whether a host is exempt from it.
 */
package SelneNor;

public class ProxySettings extends Cloneable_Base {
   /**
    * Public, so it can also be assigned without setAuthHeader, which leaves the scheme as it was.
    */
   public String authHeader = "";
   private String password = "";
   private int port = 80;
   private String host = "";
   private int mode = 0;
   private String user = "";
   /**
    * Scheme numbers follow schemeName: 0 is Basic, the default, up to 6 for Automatic.
    */
   private int scheme = 0;
   private boolean autoDetect = false;

   public ProxySettings() {
   }

   public ProxySettings(String host, int port) {
      this(host, port, "", "", 0, false);
   }

   public ProxySettings(String host, int port, String user, String password) {
      this(host, port, user, password, 0, false);
   }

   /**
    * The user is set after the password, so the header is built once both are known; with user "a"
    * and password "b" under scheme 0 it becomes "Basic " plus encode(1, "a:b"). Because
    * setAutoDetect is always called, these constructors throw when desktop mode is off, even for
    * false.
    */
   public ProxySettings(String host, int port, String user, String password, int mode, boolean autoDetect) {
      this.setHost(host);
      this.setPassword(password);
      this.setPort(port);
      this.setMode(mode);
      this.setUser(user);
      this.setAutoDetect(autoDetect);
   }

   public String getSchemeName() {
      return schemeName(this.scheme);
   }

   public int getScheme() {
      return this.scheme;
   }

   public String getAuthHeader() {
      return this.authHeader;
   }

   public String getPassword() {
      return this.password;
   }

   public int getPort() {
      return this.port;
   }

   public String getHost() {
      return this.host;
   }

   public int getMode() {
      return this.mode;
   }

   public String getUser() {
      return this.user;
   }

   public boolean isAutoDetect() {
      return this.autoDetect;
   }

   /**
    * With useDefault, an unset mode 0 reports as 3; any other mode, or useDefault false, returns
    * the stored mode.
    */
   public int getModeOrDefault(boolean useDefault) {
      if (this.mode == 0 && useDefault) {
         return 3;
      } else {
         return this.mode;
      }
   }

   /**
    * Only an actual change clears the header; switching to 3 (None) also drops the credentials,
    * while setting the same scheme again keeps everything.
    */
   public void setScheme(int scheme) {
      if (this.scheme != scheme) {
         this.authHeader = "";
         if (scheme == 3) {
            this.password = "";
            this.user = "";
         }
      }

      this.scheme = scheme;
   }

   /**
    * Null becomes an empty header and the scheme becomes 2 either way; later user or password
    * changes keep this header only while both stay non-empty, and clear it otherwise.
    */
   public void setAuthHeader(String header) {
      this.authHeader = header == null ? "" : header;
      this.scheme = 2;
   }

   public void setPassword(String password) {
      this.password = StringUtils2.emptyIfNull(password);
      this.updateAuthHeader();
   }

   public void setPort(int port) {
      this.port = port;
   }

   public void setHost(String host) {
      this.host = host != null ? host : "";
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setUser(String user) {
      this.user = StringUtils2.emptyIfNull(user);
      this.updateAuthHeader();
   }

   /**
    * Outside desktop mode the value is never stored and error 702 is thrown.
    */
   public void setAutoDetect(boolean autoDetect) {
      if (ConfigurableBase.desktopMode) {
         this.autoDetect = autoDetect;
      } else {
         throw new EncodingException(702, "Automatic proxy detection functionality is not available in android.");
      }
   }

   /**
    * Unknown numbers give an empty name rather than an error.
    */
   public static String schemeName(int scheme) {
      switch(scheme) {
      case 0:
         return "Basic";
      case 1:
         return "Digest";
      case 2:
         return "Proprietary";
      case 3:
         return "None";
      case 4:
         return "NTLM";
      case 5:
         return "Negotiate";
      case 6:
         return "Automatic";
      default:
         return "";
      }
   }

   /**
    * Only the exact string "1" counts as enabled; a failed read either throws as encoding error 0
    * with the cause's message or returns false, as the flag asks.
    */
   public static boolean isProxyEnabled(boolean throwOnError) throws EncodingException {
      try {
         return RegistryReader.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyEnable").equals("1");
      } catch (Exception e) {
         if (throwOnError) {
            throw new EncodingException(0, EncodingException.messageOf(e));
         } else {
            return false;
         }
      }
   }

   /**
    * Same error handling as isProxyEnabled, with the empty string as the quiet result.
    */
   public static String readProxyServer(boolean throwOnError) throws EncodingException {
      try {
         return RegistryReader.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyServer");
      } catch (Exception e) {
         if (throwOnError) {
            throw new EncodingException(0, EncodingException.messageOf(e));
         } else {
            return "";
         }
      }
   }

   public static boolean isProxyBypassed(String host, int port, String scheme) {
      try {
         String overrides = RegistryReader.readValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyOverride");
         if (overrides != null && overrides.trim().length() != 0) {
            String[] entries = overrides.split(";");

            int i;
            for(i = 0; i < entries.length; ++i) {
               entries[i] = entries[i].trim().toLowerCase();
            }

            if (entries.length == 0) {
               return false;
            }

            if (scheme != null && scheme.trim().length() > 0) {
               scheme = scheme.trim().toLowerCase();
               if (!scheme.endsWith("://")) {
                  scheme = scheme + "://";
               }

               for(i = 0; i < entries.length; ++i) {
                  if (entries[i].equals(scheme)) {
                     return true;
                  }
               }
            }

            // Port 80 matches only an entry that is exactly "80".
            if (port > 0) {
               for(i = 0; i < entries.length; ++i) {
                  if (entries[i].equals(port + "")) {
                     return true;
                  }
               }
            }

            if (host != null && host.trim().length() > 0) {
               host = host.trim().toLowerCase();

               for(i = 0; i < entries.length; ++i) {
                  if (entries[i].toLowerCase().equals(host)) {
                     return true;
                  }

                  // Example: host "a.b.local" and entry "*.local": leading stars are stripped to
                  // ".local", found at index 3, so rest becomes ".local"; the next pass has no
                  // star left and compares ".local" with ".local", giving a match.
                  if (entries[i].contains("*")) {
                     boolean matched = false;
                     String rest = host;
                     String pattern = entries[i];

                     // Match the host against the override entry, '*' standing for any text.
                     while (rest.length() > 0 && pattern.length() > 0) {
                        if (pattern == "*") {
                           matched = true;
                           break;
                        }

                        // Runs of stars collapse; a pattern of only stars matches whatever host is
                        // left.
                        if (pattern.charAt(0) == '*') {
                           while (pattern.length() > 0 && pattern.charAt(0) == '*') {
                              pattern = pattern.substring(1);
                           }

                           if (pattern.length() == 0) {
                              matched = true;
                           } else {
                              // Looks up the text before the next star in the remaining host and
                              // jumps to its first occurrence; if it is absent the loop breaks
                              // without a match.
                              int star = pattern.indexOf("*");
                              int found = rest.indexOf(star < 0 ? pattern : pattern.substring(0, star));
                              if (found >= 0) {
                                 rest = rest.substring(found);
                                 continue;
                              }
                           }
                        } else {
                           // Without a star the remainder must equal the pattern exactly;
                           // otherwise the literal text before the star must match on both sides
                           // before both advance to the star.
                           int star = pattern.indexOf("*");
                           if (star < 0) {
                              matched = pattern.equals(rest);
                           } else if (rest.substring(0, star).equals(pattern.substring(0, star))) {
                              rest = rest.substring(star);
                              pattern = pattern.substring(star);
                              continue;
                           }
                        }

                        break;
                     }

                     if (matched) {
                        return true;
                     }
                  }
               }

               return false;
            } else {
               return false;
            }
         } else {
            return false;
         }
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Builds a header only for scheme 0 with both user and password non-empty; other schemes keep
    * their current header, and an empty user or password clears it whatever the scheme.
    */
   private void updateAuthHeader() {
      if (this.user.length() != 0 && this.password.length() != 0) {
         switch(this.scheme) {
         case 0:
            this.authHeader = "Basic " + StringUtils2.encode(1, this.user + ":" + this.password);
         default:
         }
      } else {
         this.authHeader = "";
      }

   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
