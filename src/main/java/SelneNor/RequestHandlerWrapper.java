/*
 * Visitor that wraps each visited data item in a writable HtcResult and hands it to the handler;
 * with a null handler each visit does nothing.
 */
package SelneNor;

public class RequestHandlerWrapper implements ItemVisitor
{
	private SchemaOperation handler = null;

	public RequestHandlerWrapper (SchemaOperation handler)
	{
		this.handler = handler;
	}

	@Override
	public void visit (RequestContext c, DataItem ti)
		throws QbException3
	{
		if (handler != null)
		{
			HtcResult request = new HtcResult (ti);
			request.setWritable (true);
			handler.accept (request);
		}
	}
}
