/*
 * Fetches one vendor record: the request writer is prepared and given the caller's options, then
 * sent with the id or, failing that, the name. The getDescription method returns rsb:info markup
 * documenting the connection parameters and both inputs.
 */
package SelneNor;

public class VendorGetOperation extends QueryOperation implements Searchable
{
   
    @Override
    public void execute(RequestContext3 rsbContext) throws QbException3
    {
      QbxmlMessageWriterN writer = new QbxmlMessageWriterN();

      try
     {
        initRequest(rsbContext, writer);
        applyOptions(rsbContext, writer);
        // The id takes precedence when both id and name are given.
        if(!StringUtils2.isEmpty(rsbContext.getParam("id")))
        {
          writer.setId(rsbContext.getParam("id"));
          sendRequest(rsbContext, writer);
        }
        else if(!StringUtils2.isEmpty(rsbContext.getParam("name")))
        {
          writer.setName(rsbContext.getParam("name"));
          sendRequest(rsbContext, writer);
        }
        else
        {
     	   throw ErrorFactory2.formatException("500", "Either id or name must be provided.", new Object[0]);
        }

     } catch (Exception e) {
         // Every exception, including the missing-input one above, is wrapped unless
         // isNotFoundException classifies it as not found, in which case execute returns quietly.
         if (!isNotFoundException(e)) {
             throw new WrappedOAuthException(e);
         }
     }
        
    }
   
@Override
public String getDescription()
{
    StringBuffer buffer = new StringBuffer();
    
    buffer.append("<rsb:info             desc='Gets a single Vendor in QuickBooks by ID.'>");
    buffer.append(connectionParams);
    buffer.append("<input name=id        desc='Vendor ID. Either id or name must be provided.' />");
    buffer.append("<input name=name      desc='Vendor name. Either id or name must be provided.' />");
    buffer.append(footerInfo);
    buffer.append("</rsb:info>");
    return buffer.toString();
  }
  
}
