/*
 * Gets one item by id, or by name when id is blank, and passes the query to processResponse. A
 * not-found error ends the call quietly; any other error is rethrown wrapped. getDescription lists
 * id, name and outputitem.
 */
package SelneNor;

/**
 * Gets a single Item in QuickBooks.
 */
public class ItemGetQuery extends ItemQbxmlAdapter implements Searchable
{

	@Override
	public void execute(RequestContext3 ctx) throws QbException3
	{

		ItemQuery oq = new ItemQuery();

		try
		{

			// Connection options and logging happen before any lookup, so they are applied even
			// when the inputs then turn out invalid.
			applyConnectionOptions(ctx, oq);

			logRequest(ctx, oq);

			// When both id and name are given, id wins and name is ignored.
			if (!StringUtils2.isNullOrEmpty(ctx.getValue("id")))
			{
				oq.setId(ctx.getValue("id"));
				processResponse(ctx, oq);
			}
			else
			{
				if (StringUtils2.isNullOrEmpty(ctx.getValue("name")))
					throw ErrorFactory2.formatException("500", "Either id or name must be provided.", new Object[0]);
				else
				{
					oq.fetchByName(ctx.getValue("name"));
					processResponse(ctx, oq);
				}
			}
		}
		catch (Exception ee)
		{
			// A not-found error is swallowed, so a missing item produces no exception and no
			// output beyond what ran before the failure.
			if (!isNotFoundException(ee))
			{
				throw new WrappedOAuthException(ee);
			}
		}
	}

	@Override
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer();

		// Operation Spec Description
		buf.append("<rsb:info              desc='Gets a single Item in QuickBooks.'>");
		buf.append(inputSpec);

		// Query Inputs
		buf.append("<input name=id         desc='Item ID. Either id or name must be provided.' />");
		buf.append("<input name=name       desc='Item name. Either id or name must be provided.' />");
		buf.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,lineitem,salestaxitem'/>");

		buf.append(outputSpec);

		// Finish Tag
		buf.append("</rsb:info>");

		return buf.toString();
	}
}
