/*
 * Tests a connection by building a NoteBuilder from the optional conn string plus the context's
 * connection options, then flushing it. It sets success to true and sends only if the flush
 * returns. Known connection-failure messages are matched by substring and turned into 500 errors
 * with guidance. Any other failure is wrapped, and the builder is closed on every path.
 */
package SelneNor;

public class TestConnectionFunction extends QuickBooksRequestBuilder implements Searchable {
	public void execute(RequestContext3 context) throws QbException3 {
		NoteBuilder buffer = new NoteBuilder();
		try {
			String conn = context.getParam("conn");
			// A blank conn leaves the builder's defaults. The context options are applied
			// afterwards either way.
			if (!StringUtils2.isBlank(conn)) {
				buffer.setConnectionString(conn);
			}
			applyConnectionOptions(context, buffer);
			buffer.flush();
			// Reached only when the flush completes without throwing.
			context.setParam("success", "true");
			context.send();
		} catch (Exception x) {
			String msg = x.getMessage();
			if (msg == null) {
				// A null message is treated as empty so the substring checks below can run.
				msg = "";
			}
			// Timeout texts map to a remote machine error, refused connections to a Remote
			// Connector error, and a 401 to a credentials error.
			if ((msg.indexOf("Connection timed out: connect") >= 0)
				|| (msg.indexOf("Connection failed: A connection attempt failed because the connected party did not properly respond after a period of time") >= 0)
			) {
				throw ErrorFactory2.formatException(
					"500", "Could not connect to the remote machine. "
						+ "Please check the specified URL, the firewall configuration, "
						+ "and the remote machine.");
			} else if ((msg.indexOf("Connection refused: connect") >= 0) || 
				(msg.indexOf("Connection failed: No connection could be made because the target machine actively refused it") >= 0)) {
				throw ErrorFactory2.formatException("500",
					"Could not connect to the Remote Connector. Please make "
						+ "sure the Remote Connector is configured and running, "
						+ "and the connection string is correct.");
			} else if (msg.indexOf("401 Authorization Required") >= 0) {
				throw ErrorFactory2.formatException("500",
					"Authorization failed. Please specify the correct User and Password."); 
			}
			// Any message not matched above is rethrown wrapped, with the original exception
			// inside.
			throw new WrappedOAuthException(x);
		} finally {
			buffer.close();
		}
	}

	public String getDescription() {
		StringBuffer xml = new StringBuffer();
		xml.append("<rsb:info                        desc='Test and verify the QuickBooks connection.'>");
		// The connection parameter descriptions inherited from the base builder are inserted
		// between the header and the output entry.
		xml.append(connectionStringParams);
		xml.append("<output name=success             desc='Whether test success or not.'/>");
		xml.append("</rsb:info>");
		return xml.toString();
	}
}
