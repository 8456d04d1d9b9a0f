package SelneNor;

import java.util.Vector;

public class EmployeeSearchQuery extends EmployeeRequest implements Searchable
{
	@Override
	public void execute(RequestContext3 context) throws QbException3
	{
		EmployeeRecord employee = new EmployeeRecord();

		// Get the name match type.
		String enumVal = context.getInput("namematchtype");
		// The include list is split once and then used by both the exact and the search paths.
		String includeRetElems = context.getInput("includeretelements");
		Vector retElements = new Vector();
		splitCsvInto(includeRetElems, retElements);

		// The comparison is case-sensitive. Only "EXACT" takes this branch, and any other value,
		// "exact" included, runs the general search.
		if(enumVal.equals("EXACT"))
		{
			String name = context.getInput("name");
			if(StringUtils2.isEmpty(name))
			{
				// An exact match needs a name, so an empty one fails with code 500 before anything
				// is sent.
				throw ErrorFactory2.formatException("500", "Please enter the {0} fullname to search for in QuickBooks.", new Object[]{"Employee"});
			}

			try
			{
				// Add the parts of the object only if the flag we used is true.
				applyConnectionOptions(context, employee);
				// Connection and employee inputs are applied before the name is set and the lookup
				// is run.
				applyEmployeeInputs(context, employee);

				// Name is the first element used to find an existing record.
				employee.setName(name);

				// Try to obtain the employee.
				fillEmployees(context, employee, retElements);
			}
			catch(Exception e)
			{
				// Rethrow the error unless it was handled.
				if(!isNotFoundException(e))
				{
					// A not-found error is dropped, so an exact search with no match ends with no
					// output. Any other failure is rethrown wrapped.
					throw new WrappedOAuthException(e);
				}
			}
			// Stops here so that the exact lookup never falls through into the list search.
			return;
		}

		QueryBuilder2 qb = new QueryBuilder2();

		// Use the EmployeeQVD to search for objects.
		qb.setQueryType(2);

		// Format the date in proper format if we need to do so.
		String sdt = context.getInput("startdate");
		sdt = formatDateTime(context, sdt);

		String edt = context.getInput("enddate");
		edt = formatDateTime(context, edt);

		// The startmodifieddate and endmodifieddate inputs take precedence over the startdate and
		// enddate aliases whenever they are non-empty.
		String sdtm = context.getInput("startmodifieddate");
		String edtm = context.getInput("endmodifieddate");

		if(!StringUtils2.isEmpty(sdtm))
		{
			sdt = formatDateTime(context, sdtm);
		}

		if(!StringUtils2.isEmpty(edtm))
		{
			edt = formatDateTime(context, edtm);
		}

		String maxres = context.getInput("maxresults");

		// Add the include elements to the request if necessary.
		if(!StringUtils2.isEmpty(includeRetElems))
		{
			// The raw comma-separated text is passed to the query. The split Vector is used only
			// when filling the output.
			qb.config("IncludeRetElements="+includeRetElems);
		}

		// Add the parts of the object only if the flag we used is true.
		applySearchFilters(context, qb, sdt, edt, maxres);

		// Parse out the number for max results.
		int maxResults = 0;
		// maxResults 0, the value when maxresults is empty, means no limit. For example,
		// maxresults=5 with 12 hits outputs 5 records.
		int lengthMax = 0;
		if(!StringUtils2.isEmpty(maxres))
		{
			maxResults = NumberParser.parse(maxres);
		}

		// Add the query timezone.
		applyDefaultSessionOptions(context, qb);

		// Logged after all options are set, so the log shows the request exactly as it is sent.
		this.logSearchRequest(context, qb);

		qb.search();

		// Append the list elements into our invoke context.
		for(int i = 0; i < qb.getResultCount() && (maxResults <= 0 ? true : lengthMax < maxResults); i++)
		{
			// Each hit is loaded into a fresh record with length enforcement off, then emitted as
			// a separate item.
			EmployeeRecord employeeWrapper = new EmployeeRecord();
			employeeWrapper.config("EnforceMaxLength=False");

			// Set the name and term of the object then add it to the context.
			employeeWrapper.load(qb.getResult(i));

			context.setItem(null);

			// Counted before filling, so the loop condition stops once maxResults records have
			// been emitted.
			lengthMax++;

			fillEmployees(context, employeeWrapper, retElements);
		}
	}

	@Override
	public String getDescription()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info                   desc='Searches Employees in QuickBooks by name.'>");
		sb.append(connectionParams);
		sb.append("<input name='name'               desc='Full or partial employee name.' />");
		sb.append("<input name='activestatus'       desc='Whether or not the employee is active in the company file.' values='ALL, ACTIVE, INACTIVE, NA' default='ACTIVE' />");
		sb.append("<input name='isactive'      \t\t  desc='Alternative method of specifying the active status. Insert true, t, 1, false, f, or 0.'/>");
		sb.append("<input name='maxresults'         desc='The maximum number of results to return.' />");
		// The EXACT value here must match the string compared in execute.
		sb.append("<input name='namematchtype'      desc='Type of match to perform on name.' values='EXACT, STARTSWITH, ENDSWITH, CONTAINS' default='CONTAINS' />");
		sb.append("<input name='startdate'          desc='An alias for startmodifieddate. This input is deprecated and will be removed in the next version.'/>");
		sb.append("<input name='enddate'            desc='An alias for endmodifieddate. This input is deprecated and will be removed in the next version.'/>");
		sb.append("<input name='startmodifieddate'  desc='Earliest modified datetime to search for.'/>");
		sb.append("<input name='endmodifieddate'    desc='Latest modified datetime to search for.'/>");
		sb.append("<input name='minbalance'         desc='A minimum balance which returned records should have. Limits the search to records with balances greater than or equal to MinBalance.'/>");
		sb.append("<input name='maxbalance'         desc='A maximum balance which returned records should have. Limits the search to records with balances less than or equal to MaxBalance.'/>");
		sb.append("<input name='outputitem'         desc='The type of item to output. Unless otherwise specified, each output item will be an entity.' default='entity' values='entity,earnings'/>");
		sb.append("<input name='includeretelements' desc='Elements to include in the response.' />");
		sb.append(outputSpec);
		sb.append("</rsb:info>");
		return sb.toString();
	}
}
