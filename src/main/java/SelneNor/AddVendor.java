/*
 * Builds a vendor-add request and either runs it or saves it to a file. execute sets up a message
 * writer, requires a non-empty "name" input, and adds the vendor fields and options. Then, if
 * "writetofile" is empty, it starts the request, writes the body and finishes the output;
 * otherwise it saves the full request XML and returns. getDescription assembles the operation's
 * metadata from fixed text and shared input and output fragments.
 */
package SelneNor;

public class AddVendor extends QueryOperation implements Searchable {

    @Override
    public void execute(RequestContext3 p0) throws QbException3 {
        QbxmlMessageWriterN messageWriter;
        messageWriter = new QbxmlMessageWriterN();
        messageWriter.setContext(null);
        try {
            this.setupRequest(p0, messageWriter);
            // The name check runs after setup but before any vendor fields are added, so a missing
            // name fails before the request is filled in.
            if (StringUtils2.isNullOrEmpty(p0.getInput("name"))) {
                throw ErrorFactory2.formatException("500", "Vendor name is missing.",
                                                    new Object[]{  });
            }
            this.addVendorFields(p0, messageWriter);
            this.addOptions(p0, messageWriter);
            if (StringUtils2.isNullOrEmpty(p0.getInput("writetofile"))) {
                messageWriter.startRequest();
                this.writeBody(p0, messageWriter);
                this.finishFile(p0, messageWriter);
            } else {
                // FullRequest is configured before the request XML is read, so the saved XML
                // reflects that setting.
                messageWriter.config("FullRequest=True");
                this.saveRequestToFile(p0, messageWriter.getRequestXml());
                return;
            }
        } catch (Exception e) {
            // Every failure, including the missing-name error thrown above, leaves this method
            // wrapped in WrappedOAuthException.
            throw new WrappedOAuthException(e);
        }
    }

    @Override
    protected int getResultType() {
        return 0;
    }

    @Override
    public String getDescription() {
        // Fragments are appended in a fixed order, and the name input is the only one marked
        // required here.
        StringBuffer bufDescription = new StringBuffer();
        bufDescription.append("<rsb:info                   desc='Adds a Vendor in QuickBooks.'>");
        bufDescription.append(connectionParams);
        bufDescription.append(sessionInputs);
        bufDescription.append("<input name=name            desc='The name of the vendor.' required=true default=''/>");
        bufDescription.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be a transaction.' default='transaction' values='transaction,lineitem,expenseitem,linkedtxn'/>");
        bufDescription.append(itemInputs);
        bufDescription.append(optionInputs);
        bufDescription.append(commonOutputs);
        bufDescription.append("</rsb:info>");
        return bufDescription.toString();
    }
}
