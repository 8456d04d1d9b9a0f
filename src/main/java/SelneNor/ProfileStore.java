/*
 * Keeps a flat set of name-value settings in an XML file whose root element holds one child
 * element per entry, and serves get, update, delete and replace actions on it. Every action reads
 * the file fresh and, except get, rewrites it whole; entries are not held in memory between calls.
 * Names are lowercased on reading, which makes lookups through getProperty case-insensitive.
 */
package SelneNor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class ProfileStore {

  public static final String PROFILE_PATH = "WEB-INF/RSSBus.xml";
  public static final String PROFILE_ROOT = "RSSBusGlobalProfile";

  private static final String NAMESPACE = "http://www.vendor.example/ns?Profile/v2/";

  private String profilePath = null;

  /**
   * Inside a request the path is resolved from the application root via "~/" and the argument is
   * ignored; otherwise it is joined under the given directory, or stays relative when that is
   * null.
   */
  public ProfileStore(String profilePath) {
    RecordSource res = RequestContext2.get();
    if(res != null)
      this.profilePath = res.resolve("~/" + PROFILE_PATH);
    else
      this.profilePath = profilePath != null ? PathJoiner.join(profilePath, PROFILE_PATH) : PROFILE_PATH;
  }

  public void handleAction(RequestContext3 ctx) throws QbException3 {
    String action = ctx.getValue("action");

    // action must not be null. Every action other than get builds a new table and writes it before
    // the response is filled, and an unknown action throws before anything is written.
    if(!action.equals("get")) {
      String[] filters = ctx.getInput().matchNames("profile:*");

      // update and delete start from a strict read, so an unreadable file aborts the change
      // instead of being overwritten with a partial table.
      if(action.equals("update")) {
        Hashtable profile = readProfile(true);

        for(int c = 0; c < filters.length; ++c) {
          String filter = filters[c];
          // Keys are stored as given after the prefix but lowercased when read, so updating
          // profile:Foo writes a <Foo> element that later reads back as foo.
          profile.put(filter.substring("profile:".length()), ctx.getValue(filter));
        }
        writeProfile(profile);
      }
      else if(action.equals("delete")) {
        Hashtable profile = readProfile(true);

        for(int c = 0; c < filters.length; ++c) {
          String filter = filters[c];
          // Only the names matter for delete; the values of the profile: inputs are ignored.
          profile.remove(filter.substring("profile:".length()));
        }
        writeProfile(profile);
      }
      else if(action.equals("replace")) {
        // replace discards every existing entry and keeps only this request's inputs.
        Hashtable profile = new Hashtable();

        for(int c = 0; c < filters.length; ++c) {
          String filter = filters[c];
          profile.put(filter.substring("profile:".length()), ctx.getValue(filter));
        }
        writeProfile(profile);
      }
      else {
        throw new QbException3("rsb:profile", "Acme profile does not support '" + action + "', only get, update, delete, and replace methods are supported.");
      }
    }

    fillResponse(ctx);
  }

  public Hashtable readProfile() {
    try { return readProfile(false); } catch(QbException3 e) { return new Hashtable(); }
  }

  private Hashtable readProfile(boolean strict) throws QbException3 {
    Hashtable profile = null;
    FileInputStream in = null;

    try {
      if(profile == null) {
        profile = new Hashtable();

        // A blank path or a missing file gives an empty table without error, even when strict.
        if(!StringUtils2.isEmpty(profilePath) && new File(profilePath).exists()) {
          ScriptParser parser = new ScriptParser(this, this);
          parser.setNamespaceAware(true);
          in = new FileInputStream(profilePath);
          ByteArrayBuilder bytes = new ByteArrayBuilder();
          byte[] buffer = new byte[4096];
          int count = 0;

          while((count = in.read(buffer)) > 0) {
            bytes.append(buffer, 0, count);
          }

          parser.setXml(StringUtils2.bytesToString(bytes.toByteArray()));
          parser.setPath("/" + PROFILE_ROOT + "/");

          // Children of the root are addressed by 1-based index; a later entry with the same
          // lowercased name overwrites an earlier one.
          for(int c = 1; c <= parser.nodes.size(); ++c) {
            parser.setPath("/" + PROFILE_ROOT + "/[" + c + "]");

            String name = parser.readName();
            String value = parser.readValue();

            profile.put(name.toLowerCase(), value);

            parser.setPath("/" + PROFILE_ROOT + "/");
          }
        }
      }
    }
    catch(Throwable t) {
      // unless strict, an unreadable profile yields whatever entries were read so far
      if(strict) throw new QbException3("rsb:profile", "Could not read the profile in " + PROFILE_PATH + ". The read failed because of the following error. " + EncodingException.describe(t));
    }
    finally {
      if(in != null) {
        try { in.close(); } catch(Exception e) {}
      }
    }

    return profile;
  }

  public String getProperty(String key) {
    Hashtable profile = readProfile();
    return (String)profile.get(key.toLowerCase());
  }

  private void fillResponse(RequestContext3 ctx) throws QbException3 {
    // Uses the non-strict read, so a file that cannot be read yields no profile outputs rather
    // than an error.
    Hashtable profile = readProfile();

    Enumeration keys = profile.keys();
    while(keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      ctx.setValue("profile:" + key, (String)profile.get(key));
    }
    ctx.flush();
  }

  private void writeProfile(Hashtable profile) throws QbException3 {
    FileOutputStream out = null;

    try {
      if(profilePath != null) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
        xml += "<" + PROFILE_ROOT + " xmlns=\"" + NAMESPACE + "\">\n";

        Enumeration keys = profile.keys();
        while(keys.hasMoreElements()) {
          String key = (String)keys.nextElement();
          if(!isElementName(key)) {
            throw new QbException3("rsb:profile", "The profile entry name '" + key + "' is not a valid XML element name.");
          }
          xml += "<" + key + ">" + PathJoiner.escapeXml((String)profile.get(key)) + "</" + key + ">\n";
        }
        xml += "</" + PROFILE_ROOT + ">";

        // The file is opened and truncated only after the whole document is built, so an invalid
        // name leaves the old file intact.
        out = new FileOutputStream(profilePath, false);
        byte[] bytes = StringUtils2.toBytes(xml);
        out.write(bytes, 0, bytes.length);
      }
    }
    catch(Throwable t) {
      throw new QbException3("rsb:profile", "Could not write to the profile in " + PROFILE_PATH + ". The write failed because of the following error. " + EncodingException.describe(t));
    }
    finally {
      if(out != null) {
        try { out.close(); } catch(Exception e) {}
      }
    }
  }

  /**
   * A name must start with a letter or underscore and may then also contain digits, hyphens and
   * dots: "a-1.b" passes, "2fa" and "ns:x" fail.
   */
  private static boolean isElementName(String name) {
    if(name == null || name.length() == 0) return false;
    for(int i = 0; i < name.length(); ++i) {
      char ch = name.charAt(i);
      boolean ok = Character.isLetter(ch) || ch == '_'
          || (i > 0 && (Character.isDigit(ch) || ch == '-' || ch == '.'));
      if(!ok) return false;
    }
    return true;
  }
}
