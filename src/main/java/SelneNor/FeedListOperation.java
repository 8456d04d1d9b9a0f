package SelneNor;

import java.io.File;

public class FeedListOperation
  implements Searchable
{
  String baseUrl = null;
  String siteUrl = null;
  boolean recurse = false;
  boolean listInfo = false;
  RequestContext3 context = null;

  public FeedListOperation ()
  {
  }

  @Override
  public String getDescription ()
  {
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
    this.context = context;
    String path = context.resolvePath (context.getParameter ("path"));
    this.recurse = NumberParser.parseBoolean (context.getParameter ("recurse"));
    this.listInfo = NumberParser.parseBoolean (context.getParameter ("listinfo"));
    this.baseUrl = context.getParameter ("baseURL");

    this.siteUrl =((ReportExecutor) context)
      .getEngine().reportConfig.siteUrl;
    this.scanDirectory (new File (path));
  }

  private void scanDirectory (File file)
  {
    File[] listing = file.listFiles();

    for (int i = 0; i < listing.length; i++)
    {
      File curFile = listing[i];

      if (!curFile.isFile())
        continue;
      else if (!curFile.getName().endsWith ("rsb") &&
        !curFile.getName().endsWith ("rsd"))
      {
        continue;
      }
      else
        PathJoiner.process (listing[i].getAbsolutePath(), this.context,
            this.listInfo);
    }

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
}
