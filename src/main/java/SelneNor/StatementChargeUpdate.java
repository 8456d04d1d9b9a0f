/*
 * Updates a StatementCharge in QuickBooks from the call's inputs and documents those inputs as
 * rsb:info markup. execute applies the connection options, then calls applyUpdate. applyUpdate
 * calls get with the id, fills and logs the builder, calls update, then adds custom fields and
 * processes the results. Any exception raised on this path is rethrown wrapped in
 * WrappedOAuthException.
 */
package SelneNor;

public class StatementChargeUpdate extends StatementChargeService implements
      Searchable 
   {

   @Override
   public void execute(RequestContext3 ctx3) throws QbException3
   {
      QbUpdateBuilder request = new QbUpdateBuilder();
      try
      {
         applyConnectionOptions(ctx3, request);
         applyUpdate(ctx3, request);
      }
      catch (Exception e)
      {
         throw new WrappedOAuthException(e);
      }
   }

   @Override
   public String getDescription()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info                   desc='Updates a StatementCharge in QuickBooks.'>");

      sb.append(connectionParams);

      sb
            .append("<input name=id              desc='The StatementCharge ID. The StatementCharge must exist in QuickBooks StatementCharge list.' required=true/>");
      sb
            .append("<input name=editsequence    desc='Quickbooks assigned value used for versioning. If set, the request will only be accepted if the editsequence is current, preventing the op from overwriting data entered by another user since the editsequence was last obtained. If not set, changes entered here will overwrite any conflicting data.' required=false/>");
      sb
            .append("<input name=name            desc='The name of the StatementCharge.' />");

      sb.append(describeInputs());
      sb.append(customFieldInputParams);
      sb.append(OUTPUT_FIELDS);
      sb.append("</rsb:info>");
      return sb.toString();
   }

   private void applyUpdate(RequestContext3 ctx3, QbUpdateBuilder request)
         throws QbException3
   {
      try
      {
         String id = ctx3.getInput("id");
         // IncludeRetElements is set first, and only when that input is non-empty, so it is
         // already configured when the request is sent.
         if (!StringUtils2
               .isNullOrEmpty(ctx3.getInput("includeretelements")))
            request.config("IncludeRetElements="
                  + ctx3.getInput("includeretelements"));

         // A missing or empty id throws error 500 before get or populate runs; the catch below
         // also wraps that exception in WrappedOAuthException.
         if(StringUtils2.isNullOrEmpty(id))
         {
            throw ErrorFactory2.createException("500", "Please enter the ID of the {0} you want to update.", new Object[]{"StatementCharge"});
         }

         request.get(ctx3.getInput("id"));
         populateRequest(ctx3, request);
         logRequest(ctx3, request);
         
         // Custom fields are attached only after update() is called, in the same order the add
         // path uses after add().
         request.update();
         
         addCustomFields(ctx3, request);
         processAll(ctx3, request);
      }
      catch (Exception e)
      {
         throw new WrappedOAuthException(e);
      }
   }

   @Override
   protected int getRequestMode()
   {
      return 1;

   }
}
