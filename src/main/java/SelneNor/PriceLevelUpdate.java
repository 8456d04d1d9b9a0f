/*
 * Builds and sends a price level update request. It checks the qbXML version, then writes
 * connection options, the optional IncludeRetElements, the required id, fields and item lines. It
 * then logs, finishes the request and processes the output. getDescription assembles the help
 * block from fixed inputs plus inherited connection, log, input and output specs.
 */
package SelneNor;

public class PriceLevelUpdate extends PriceLevel implements Searchable {

   @Override
   public void execute(RequestContext3 request) throws QbException3 {
      QbxmlMessageWriterO writer = new QbxmlMessageWriterO();

      try {
         // Runs first so a version below 4.0 fails before anything is written to the request.
         this.checkMinQbxmlVersion(request.getString("qbxmlversion"), 4.0);
         this.applyConnectionOptions(request, writer);

         if(!StringUtils2.isNullOrEmpty(request.getString("includeretelements"))) {
            writer.config("IncludeRetElements=" + request.getString("includeretelements"));
         }

         if(StringUtils2.isNullOrEmpty(request.getString("id"))) {
            throw ErrorFactory2.formatException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"PriceLevel"});
         }

         // The id is written ahead of the fields that populateFromRequest and applyItemLines add.
         writer.addValue(request.getString("id"));

         this.populateFromRequest(request, writer);
         this.applyItemLines(request, writer);
         this.logRequest(request, writer);
         writer.finishRequest();
         this.processOutput(request, writer, "");
      } catch (Exception e) {
         // Every failure, including the missing-id error above, is rewrapped in a
         // WrappedOAuthException.
         throw new WrappedOAuthException(e);
      }
   }

   @Override
   public String getDescription() {
      StringBuffer rsb = new StringBuffer();
      rsb.append("<rsb:info                  desc='Updates a Price Level in QuickBooks. Only works with versions which support QB XML 6.0 or higher. Not supported when using QuickBooks Online Edition.'>");
      rsb.append(connectionStringParams + logParams);
      rsb.append("<input name=qbxmlversion   desc='The version of QBXML used.  It is recommended that you set the QBXMLVersion property to correspond to the version of QuickBooks you are interacting with. The default value is 6.0.'  def='6.0' />");
      rsb.append("<input name=id      \t\t    desc='The price level ID.' required='true' />");
      rsb.append(this.inputSpec);
      rsb.append(this.outputSpec);
      rsb.append("</rsb:info>");
      return rsb.toString();
   }

   @Override
   protected int getRequestMode() {
      return 1;
   }
}
