package SelneNor;

import java.util.ArrayList;
import java.util.Vector;

class ResultCollector implements ItemListener, ResultBatchListener
{

	private Vector<DataRow> results = new Vector<DataRow>();

	public Vector<DataRow> getResults() {
		return results;
	}

	@Override
	public void collect(RequestContext3 ctx) throws QbException3
	{
		DataRow row = ctx.getCurrentRow();
		String xml = ctx.getResponseXml();
	   	StringUtils2.parseInto(xml, row, false);
		results.add(row);
	}

	@Override
	public void onBatch(ArrayList<DataRow> batch) throws QbException3 {
		return;
	}

}
