package SelneNor;

/**
 *
 * Adds support for Price Level Additions.
 *
 */
public class PriceLevelAdd extends PriceLevel implements Searchable {

  /**
   *
   * Adds a Price Level within the QuickBooks application.
   *
   */
  public void execute(RequestContext3 context) throws QbException3 {

    QbxmlMessageWriterO writer = new QbxmlMessageWriterO();

    try {

      applyConnectionOptions(context, writer);

      // Checked after the connection options but before anything is added, so a missing name sends
      // nothing.
      if (StringUtils2.isEmpty(context.getParam("name"))) {

        throw ErrorFactory2.formatException("500", "PriceLevel name is missing.", new Object[0]);

      }

      populateFromRequest(context, writer);

      applyItemLines(context, writer);

      logRequest(context, writer);

      // An empty writetofile sends the request through the API. Any other value only saves the
      // full request to a file and sends nothing.
      if (StringUtils2.isEmpty(context.getParam("writetofile"))) {

        // Use the API to create the service request

        writer.finishRequest();
        processOutput(context, writer, "");

      } else {

        // Create a full request, do not use the API
        writer.config("FullRequest=True");
        saveRequestToFile(context, writer.getOutput());

      }

    } catch (Exception e) {

      // Every failure, the missing-name error included, surfaces as a WrappedOAuthException.
      throw new WrappedOAuthException(e);

    }

  }

  /**
  *
  * Returns the metadata (schema) of the Price Level ad-hoc procedure.
  *
  */
  public String getDescription() {

    StringBuffer writer = new StringBuffer();

    writer.append("<rsb:info                   desc='Adds a Price Level in QuickBooks.'>");
    writer.append(connectionParams);
    writer.append(writeToFileParam);
    writer.append(inputSpec);
    writer.append(outputSpec);
    writer.append("</rsb:info>");

    return writer.toString();

  }

  protected int getRequestMode() {
    return 0;
  }

}
