/*
 * Request handler that closes the connection named by its connectionid input through
 * ConnectionManager, and describes that single required input in getDescription.
 */
package SelneNor;

public class CloseConnectionHandler implements Searchable {
	@Override
    public String getDescription() {
        return "<rsb:info desc='Close the alive http connections.'><input name='connectionid' desc='The connection id.' required='true' /></rsb:info>";
    }

	@Override
    public void execute(RequestContext3 req) throws QbException3 {
		ConnectionManager.closeConnection(req.getInput("connectionid"));
	}
}
