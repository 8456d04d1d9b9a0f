package SelneNor;

public class CloseConnectionHandler implements QbRequestHandler {
	@Override
    public String describe() {
        return "<rsb:info desc='Close the alive http connections.'><input name='connectionid' desc='The connection id.' required='true' /></rsb:info>";
    }

	@Override
    public void process(RequestContext3 req) throws QbException3 {
		ConnectionManager.closeConnection(req.getInput("connectionid"));
	}
}
