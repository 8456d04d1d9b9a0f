package SelneNor;

/**
 *
 * Adds support for Price Level Lookups.
 *
 */
public class PriceLevelQuery extends PriceLevel implements Searchable {

  /**
   *
   * Gets a Price Level within the QuickBooks application.
   *
   */
  public void execute(RequestContext3 context) throws QbException3 {

    QbxmlMessageWriterO writer = new QbxmlMessageWriterO();

    try {

      applyConnectionOptions(context, writer);
      // Logged before the id or name is applied to the writer.
      logRequest(context, writer);

      // Use either id or name. Id takes precedence if present.

      if (!StringUtils2.isEmpty(context.getParam("id"))) {

        writer.fetch(context.getParam("id"));

      } else if (!StringUtils2.isEmpty(context.getParam("name"))) {

        writer.getByName(context.getParam("name"));

      } else {

        throw ErrorFactory2.formatException("500", "Either id or name must be provided.", new Object[0]);

      }

      processOutput(context, writer, "");

    } catch (Exception e) {

      // Not-found errors are swallowed, so a lookup that finds nothing ends with neither output
      // nor error. All other errors are wrapped.
      if (!isNotFoundException(e)) {

        throw new WrappedOAuthException(e);

      }

    }

  }

  /**
  *
  * Returns the metadata (schema) of the Price Level ad-hoc procedure.
  *
  */
  public String getDescription() {

    StringBuffer writer = new StringBuffer();

    writer.append("<rsb:info                   desc='Searches Price Levels in QuickBooks by name.'>");
    writer.append(connectionParams);

    writer.append("<input name=id      \t\tdesc='The price level ID. Either id or name must be provided.' />");
    writer.append("<input name=name    \t\tdesc='The price level name. Either id or name must be provided.' />");

    writer.append(outputSpec);
    writer.append("</rsb:info>");

    return writer.toString();

  }

}
