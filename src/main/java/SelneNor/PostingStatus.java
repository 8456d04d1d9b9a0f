package SelneNor;

/**
 * The ReportPostingStatusFilter of a report request: posting, non-posting or either kind of transaction.
 */
class PostingStatus extends EnumBase
{
  public static final PostingStatus NONE = new PostingStatus("None");
  public static final PostingStatus EITHER = new PostingStatus("Either");
  public static final PostingStatus NON_POSTING = new PostingStatus("NonPosting");
  public static final PostingStatus POSTING = new PostingStatus("Posting");
  public static final PostingStatus DEFAULT = NONE;
  private static final PostingStatus[] VALUES = { NONE, EITHER, NON_POSTING, POSTING };

  private PostingStatus(String value)
  {
    super("ReportPostingStatusFilter", value);
  }

  public String getValue()
  {
    return text();
  }

  public static PostingStatus fromString(String text) throws QbException3
  {
    return lookup(VALUES, text, "PostingStatus");
  }

  public static String getAllValues()
  {
    return listValues(VALUES);
  }
}
