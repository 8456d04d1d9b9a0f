/*
 * Lists feed scripts on disk as result rows. The execute method reads the path, recurse, listinfo
 * and baseURL parameters and the engine's site URL into fields, then scans the resolved directory.
 * Each file whose name ends in "rsb" or "rsd" is read and turned into one pushed row of
 * attributes. If recursion is on, subdirectories are scanned after the files of each directory.
 * The fields set in execute are read by scanDirectory and process, so execute must run before
 * them.
 */
package SelneNor;

import java.io.File;

public class FeedListOperation
  implements Searchable
{
  /**
   * Fallback prefix for feed URLs, used only when siteUrl is null or empty.
   */
  String baseUrl = null;
  String siteUrl = null;
  boolean recurse = false;
  boolean listInfo = false;
  /**
   * Kept so that scanDirectory can hand the request context to process for every file found.
   */
  RequestContext3 context = null;

  public FeedListOperation ()
  {
  }

  @Override
  public String getDescription ()
  {
    // The output names here match the attribute names that process sets on each row.
    return "<rsb:info desc='Lists the feeds currently installed in FeedServer.' " +
    "treatas='list'>" +
        "<ns prefix='rsb' name='http://www.feedserver.example/ns?RsbOps/v2/'/>" +
        "<input name=recurse desc='To selectively recurse through sub-directories.' default='false' values='true, false'/>" +
        "<input name=listinfo desc='To optionally list the info of the script.' def='true' values='false, true'/>" +
        "<input name=path desc='List the feeds at the path specified. Ideally you should leave the default unchanged so that the path changes as you drop the .rsb in different directories.' def='.'/>" +
        "<input name=siteurl desc='The operation will use the siteURL to form the complete URL to be advertized for the scripts.'/>" +
        "<output name=title desc='The title of the script.'/>" +
        "<output name=description desc='The description of the script.'/>" +
        "<output name=url desc='The URL of the script.'/>" +
        "<output name=infourl desc='The URL of the info (meta-data) of the script.'/>" +
        "<output name=cdate desc='The date on which this feed was created.'/>" +
        "<output name=mdate desc='The date on which this feed was modified.'/>" +
        "<output name=filename desc='The filename of the script.'/>" +
        "<output name=infoxml desc='The metadata for the feed.'/>" +
    "</rsb:info>";
  }

  @Override
  public void execute (RequestContext3 context)
    throws QbException3
  {
    // Stored first, because scanDirectory and process read this.context rather than the parameter.
    this.context = context;
    String path = context.resolvePath (context.getParameter ("path"));
    this.recurse = NumberParser.parseBoolean (context.getParameter ("recurse"));
    this.listInfo = NumberParser.parseBoolean (context.getParameter ("listinfo"));
    this.baseUrl = context.getParameter ("baseURL");

    // The cast requires the context to be a ReportExecutor; any other type fails with a
    // ClassCastException before any scanning.
    this.siteUrl =((ReportExecutor) context)
      .getEngine().reportConfig.siteUrl;
    this.scanDirectory (new File (path));
  }

  private void scanDirectory (File file) throws QbException3
  {
    File[] listing = file.listFiles();

    // The first pass pushes only the matching files of this directory, in whatever order listFiles
    // gives.
    for (int i = 0; i < listing.length; i++)
    {
      File curFile = listing[i];

      // Matching is by name suffix without a dot, so "a.rsb", "a.rsd" and "xrsb" all qualify;
      // directories are skipped here.
      if (!curFile.isFile())
        continue;
      else if (!curFile.getName().endsWith ("rsb") &&
        !curFile.getName().endsWith ("rsd"))
      {
        continue;
      }
      else
        process (listing[i].getAbsolutePath(), this.context,
            this.listInfo);
    }

    // Recursion runs only after all files in this directory are pushed, so a directory's rows come
    // before those of its subdirectories.
    if (this.recurse)
    {
      for (int i = 0; i < listing.length; i++)
      {
        File curFile = listing[i];

        if (curFile.isDirectory())
          this.scanDirectory (curFile);
      }
    }
  }
  /**
   * Pushes an item describing the feed script at the path: its title and description (from its
   * rsb:info block), URLs (under the site URL, else the base URL), dates and file name, and with
   * listInfo its info block.
   */
  private void process (String path, RequestContext3 context, boolean listInfo)
    throws QbException3
  {
    File file = new File (path);
    String text;
    try
    {
      // Reads the whole file as UTF-8; an IOException becomes a QbException3 naming the path,
      // which ends the scan.
      text = new String (java.nio.file.Files.readAllBytes (file.toPath()), "UTF-8");
    }
    catch (java.io.IOException e)
    {
      throw new QbException3 ("rsb:feedlist", "Could not read the feed " + path + ": " + e.getMessage());
    }
    String title = "";
    String description = "";
    String infoXml = "";
    // Finds the first rsb:info element, either self-closed or up to its first closing tag; DOTALL
    // lets it span lines, and the lazy match stops at the nearest end.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile ("<rsb:info\\b[^>]*?(/>|>.*?</rsb:info>)", java.util.regex.Pattern.DOTALL).matcher (text);
    if (m.find())
    {
      infoXml = m.group();
      title = infoAttribute (infoXml, "title");
      description = infoAttribute (infoXml, "desc");
      // A missing or empty desc attribute falls back to the description attribute.
      if (description.length() == 0)
        description = infoAttribute (infoXml, "description");
    }
    // A non-empty siteUrl wins, then baseUrl, then "". For example, base "feeds" and file "a.rsb"
    // give "feeds/a.rsb" after the slash is added.
    String base = !StringUtils2.isEmpty (this.siteUrl) ? this.siteUrl : (this.baseUrl == null ? "" : this.baseUrl);
    if (base.length() > 0 && !base.endsWith ("/"))
      base += "/";
    String url = base + file.getName();
    // The US locale keeps day and month names in English in the RFC 822 style dates.
    java.text.SimpleDateFormat rfc822 = new java.text.SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss Z", java.util.Locale.US);
    // The modification time stands as the creation date when the file's basic attributes cannot be
    // read.
    long created = file.lastModified();
    try
    {
      created = java.nio.file.Files.readAttributes (file.toPath(), java.nio.file.attribute.BasicFileAttributes.class).creationTime().toMillis();
    }
    catch (java.io.IOException e)
    {
      // the modification date stands for it
    }
    // An empty title falls back to the file name.
    context.setAttribute ("title", title.length() > 0 ? title : file.getName());
    context.setAttribute ("description", description);
    context.setAttribute ("url", url);
    context.setAttribute ("infourl", url + "?@info");
    context.setAttribute ("cdate", rfc822.format (new java.util.Date (created)));
    context.setAttribute ("mdate", rfc822.format (new java.util.Date (file.lastModified())));
    context.setAttribute ("filename", file.getName());
    if (listInfo)
      context.setAttribute ("infoxml", infoXml);
    // Emits one row per feed file, with the attributes set above.
    context.push();
  }

  /** The value of an attribute of the rsb:info start tag, or "". */
  private static String infoAttribute (String infoXml, String name)
  {
    // Limits the search to the start tag, so attributes of nested elements are not matched.
    int end = infoXml.indexOf ('>');
    String tag = end < 0 ? infoXml : infoXml.substring (0, end);
    // The leading \s stops "title" from matching inside "subtitle"; the \1 back-reference requires
    // the value to close with the same quote that opened it.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile ("\\s" + name + "\\s*=\\s*(['\"])(.*?)\\1", java.util.regex.Pattern.DOTALL).matcher (tag);
    return m.find() ? StringUtils2.unescapeXml (m.group (2)) : "";
  }
}
