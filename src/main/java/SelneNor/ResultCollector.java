/*
 * Collects the context's current row after parsing the response XML into it, keeping the rows in
 * arrival order. onBatch ignores batches.
 */
package SelneNor;

import java.util.ArrayList;
import java.util.Vector;

class ResultCollector implements ItemListener
{

	private Vector<ParamMap> results = new Vector<ParamMap>();

	public Vector<ParamMap> getResults() {
		return results;
	}

	@Override
	public void collect(RequestContext3 ctx) throws QbException3
	{
		ParamMap row = ctx.getCurrentRow();
		String xml = ctx.getResponseXml();
	   	// The row is filled before it is stored. The stored row is the same object the context
	   	// returned.
	   	PathJoiner.parseInto(xml, row, false);
		results.add(row);
	}

	@Override
	public void onBatch(ArrayList<ParamMap> batch) throws QbException3 {
		return;
	}

	/** The rows collected. */
	public java.util.List<ParamMap> getRows() {
		// Returns a new list each call, so changing it does not affect the collected rows.
		// getResults instead returns the live Vector.
		return new ArrayList<ParamMap>(results);
	}
}
