/*
 * Looks up one employee by id or, failing that, by name, and hands the message to the inherited
 * processResponse. An id takes precedence when both are given. A not-found failure ends the call
 * quietly with no output, while any other failure is rethrown wrapped. getDescription lists the
 * inputs, an outputitem choice and the shared output spec.
 */
package SelneNor;

public class GetEmployee extends EmployeeRequest implements Searchable {

    public GetEmployee() {
    }

    @Override
    public void execute(RequestContext3 control) throws QbException3 {

        EmployeeRecord message = new EmployeeRecord();
        try {
            applyConnectionOptions(control, message);
            // logRequest is called before either the id or the name is set on the message.
            logRequest(control, message);

            // Example: with id=5 and name=Smith both supplied, only the id branch runs and the
            // name is ignored.
            if (!StringUtils2.isEmpty(control.getParameter("id"))) {
                message.setId(control.getParameter("id"));
                processResponse(control, message);
            } else if (!StringUtils2.isEmpty(control.getParameter("name"))) {
                message.setName(control.getParameter("name"));
                processResponse(control, message);
            } else {
                // Thrown when both inputs are empty; it is caught below and rethrown wrapped
                // unless it is classed as not-found.
                throw ErrorFactory2.formatException("500", "Either id or name must be provided.", new Object[0]);
            }
        } catch (Exception ex) {
            // Not-found exceptions are swallowed, so a missing employee yields neither output nor
            // error.
            if (!isNotFoundException(ex)) {
                throw new WrappedOAuthException(ex);
            }
        }
    }

    @Override
    public String getDescription() {
        StringBuffer output = new StringBuffer();
        output.append("<rsb:info ");
        output.append("                 ");
        output.append("desc='Gets a single Employee in QuickBooks.'>");

        output.append(connectionParams);

        output.append("<input name=id      ");
        output.append("\t\tdesc='The Employee ID. Either id or name must be provided.' />");
        output.append("<input name=name    ");
        output.append("\t\tdesc='The Employee name. Either id or name must be provided.' />");
        output.append("<input name='outputitem' ");
        output.append("        desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,earnings'/>");

        output.append(outputSpec);
        output.append("</rsb:info>");

        return output.toString();
    }
}
