/*
 * Builds and runs an account search: common and filter inputs go into a QBXML writer, then either
 * the id or the name input picks the account, and executeRequest sends it. getDescription returns
 * the rsb:info XML that lists these two inputs between the shared inputInfo and outputInfo.
 */
package SelneNor;

public class AccountSearchOperation extends QueryOperationBase implements Searchable
{
    @Override
    public void execute(RequestContext3 request) throws QbException3 {
        QbxmlMessageWriterC writer = new QbxmlMessageWriterC();
        try {
            addCommonInputs(request, writer);
            addFilterInputs(request, writer);
            // id takes priority. name is checked only when the id test fails, and if both tests
            // fail the error below is thrown.
            if (!StringUtils2.isNullOrEmpty(request.getInput("id"))) {
                writer.setId(request.getInput("id"));
            } else if (!StringUtils2.isNullOrEmpty(request.getInput("name"))) {
                writer.setName(request.getInput("name"));
            } else {
                throw ErrorFactory2.formatException("500", "Either id or name must be provided.");
            }
            executeRequest(request, writer);
        } catch (Exception ex) {
            // Any failure above goes to handleException. Only when that returns false is the
            // exception rethrown inside a WrappedOAuthException.
            if(!handleException(ex))
                throw new WrappedOAuthException(ex);
        }
    }

    @Override
    public String getDescription()
    {
        StringBuffer infoXml = new StringBuffer();
        infoXml.append("<rsb:info ");
        infoXml.append("                  desc='Searches Accounts in QuickBooks by name.'>");
        infoXml.append(inputInfo);

        infoXml.append("<input name=id      \t\tdesc='The account ID. Either id or name must be provided.' />");
        infoXml.append("<input name=name    \t\tdesc='The account name. Either id or name must be provided.' />");

        infoXml.append(outputInfo);
        infoXml.append("</rsb:info>");

        return infoXml.toString();
    }
}
