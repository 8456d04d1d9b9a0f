/*
 * Builds employee add and update requests from named input values, and turns employee records back
 * into output rows. The input and output specs declare the parameter names. applyEmployeeFields
 * copies each supplied input onto an EmployeeRecord, turns text choices such as employee type,
 * gender and pay period into integer codes, and ends with applyEarnings for the earnings list.
 * applyCustomFields adds name/value custom fields. On the way back, fillEmployees uses fillFields
 * and fillEarnings to write the record into the context and advance rows. getRequestMode(), 0 for
 * add and 1 for update, decides which inputs are offered, how earnings are handled and what the
 * log says.
 */
package SelneNor;

import java.util.Vector;

/**
 * Helpers called here without a qualifier, such as isValueSet, toQbDate, addAddressFields,
 * getRequestMode and the spec helpers, are not declared in this class and so are inherited.
 */
public class EmployeeRequest extends QuickBooksRequestBuilder {

	/**
	 * Every output column an employee row can carry, built once when the class loads. The address
	 * entries come from outputAddressFields with an empty prefix, and customFieldOutputParams is
	 * appended last. fillEarnings writes the names ending in '#' once for each earnings entry.
	 */
	public static String outputSpec = "<output name='accountnumber'                 desc='The account number for this employee.'/>"  
					+ "<output name='name'                          desc='The name of the employee.'/>" 
					+ outputAddressFields("","Employee") 
					+ "<output name='alternatephone'                desc='An alternate phone number for the employee.'/>"  
					+ "<output name='earningsid#'                   desc='Id of the employee earnings entry.'/>"
					+ "<output name='earningsrate#'                 desc='Employee Earnings rate. Used for payroll. Format Float.'/>" 
					+ "<output name='earningsratepercent#'          desc='Employee Earnings ratepercent. Used for payroll. Format Float.'/>" 
					+ "<output name='earningswageid#'               desc='A reference id to the wage. Used for payroll.'/>"
					+ "<output name='earningswagename#'             desc='A reference name to the wage. Used for payroll.'/>"
					+ "<output name='email'                         desc='The email address of the employee.'/>" 
					+ "<output name='salutation'                    desc='A salutation, such as Mr., Mrs., etc.'/>" 
					+ "<output name='firstname'                     desc='First name of the employee.'/>"
					+ "<output name='middleinitial'                 desc='Middle initial of the employee.'/>"
					+ "<output name='lastname'                      desc='Last name of the employee.'/>"
					+ "<output name='jobtitle'                      desc='Job title of the employee.'/>" 
					+ "<output name='employeetype'                  desc='The type of employee.'/>"   
					+ "<output name='gender'                        desc='The gender of the Employee: gMale or gFemale.'/>" 
					+ "<output name='hireddate'                     desc='The date the employee was hired.'/>" 
					+ "<output name='ssn'                           desc='The social security number for the employee.'/>"  
					+ "<output name='isactive'                      desc='This property indicates whether this object is currently enabled for use by QuickBooks.'/>"
					+ "<output name='notes'                         desc='This property may contain any notes you wish to make concerning the transaction.'/>"
					+ "<output name='payperiod'                     desc='Indicates how often employees are paid. The default value is whatever the QuickBooks user has set in the QuickBooks Employee Preferences.'/>" 
					+ "<output name='payrollclassid'                desc='A reference to the class into which this employee payroll falls. Id/Name Reference Properties.'/>" 
					+ "<output name='payrollclassname'              desc='A reference to the class into which this employee payroll falls. Id/Name Reference Properties.'/>" 
					+ "<output name='phone'                         desc='The phone number of the employee.'/>" 
					+ "<output name='printas'                       desc='The name to be printed.'/>" 
					+ "<output name='mobilephone'                   desc='The employees mobile phone number.'/>" 
					+ "<output name='pager'                         desc='The employees pager number.'/>"  
					+ "<output name='pagerpin'                      desc='A personal identification number for the employees pager.'/>"     
					+ "<output name='fax'                           desc='The employees fax number.'/>" 
					+ "<output name='birthdate'                     desc='The employees date of birth.'/>" 
					+ "<output name='id'                            desc='A RefId is an alphanumerical identifier assigned by the server whenever an object is added to QuickBooks.'/>"
					+ "<output name='releaseddate'                  desc='The date the employee was released (if he/she was released).'/>"
					+ "<output name='timedataforpaychecks'          desc='Indicates whether time data is used to create paychecks for this employee.'/>"
					+ "<output name='timecreated'                   desc='The time the employee was created.'/>"
					+ "<output name='timemodified'                  desc='The time the employee was modified.'/>"
					+ "<output name='editsequence'                  desc='An identifier for this copy of the object.'/>"
					+ "<output name='sicktimeaccrualperiod'         desc='Sicktime hours accrual period.'/>"
					+ "<output name='sicktimeaccrualstartdate'      desc='Sicktime accrual start date. Minimum QBXMLVersion \"5.0\". The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.'/>"
					+ "<output name='sicktimeaccrued'               desc='Sicktime hours accrued. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. The integrated application has no permission to access personal data. The QuickBooks administrator can grant permission to access personal data through the Integrated Application preferences.'/>"
					+ "<output name='sicktimeavailable'             desc='Sicktime hours available. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. The integrated application has no permission to access personal data. The QuickBooks administrator can grant permission to access personal data through the Integrated Application preferences.'/>"
					+ "<output name='sicktimemaximum'               desc='Sicktime maximum hours. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported'/>"
					+ "<output name='sicktimeyearlyreset'        desc='Sicktime hours resets each year. Default false.'/>"
					+ "<output name='sicktimeused'                  desc='Sicktime hours used. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. Minimum QBXMLVersion \"5.0\". '/>"
					+ "<output name='vacationtimeaccrualperiod'     desc='Vacationtime hours accrual period.'/>"
					+ "<output name='vacationtimeaccrualstartdate ' desc='Vacationtime accrual start date. Minimum QBXMLVersion \"5.0\". The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.'/>"
					+ "<output name='vacationtimeaccrued'           desc='Vacationtime hours accrued. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.'/>"
					+ "<output name='vacationtimeavailable'         desc='Vacationtime hours available. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.'/>"
					+ "<output name='vacationtimemaximum'           desc='VacationTime maximum hours. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.'/>"
					+ "<output name='vacationtimeyearlyreset'    desc='Vacationtime hours resets each year. Default false.'/>"
					+ "<output name='vacationtimeused'              desc='Vacationtime hours used. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. Minimum QBXMLVersion \"5.0\".'/>"
					+ customFieldOutputParams;

	
	/**
	 * Built on each call rather than stored, because the list depends on getRequestMode(). Only
	 * update mode (1) adds earningsbehavior, which applyEarnings then requires for every earnings
	 * row in that mode.
	 */
	protected String inputSpec() {
		// The yearly-reset inputs declare a default of false and a true/false value list. The
		// accrual-period inputs list BeginningOfYear, EveryHourOnPaycheck and EveryPaycheck, which
		// are the exact spellings applyEmployeeFields compares against.
		return "<input name='accountnumber'                  desc='The account number for this employee.'/>" + 
						inputAddressFields("","Employee") + 
						"<input name='alternatephone'                 desc='An alternate phone number for the employee.'/>" + 
						"<input name='earningsid#'                    desc='Id of the employee earnings entry.'/>" +
						"<input name='earningsrate#'                  desc='Employee Earnings rate. Used for payroll. Format Float.'/>" + 
						"<input name='earningsratepercent#'           desc='Employee Earnings ratepercent. Used for payroll. Format Float.'/>" + 
						"<input name='earningswageid#'                desc='A reference id to the wage. Used for payroll.'/>" + 
						"<input name='earningswagename#'              desc='A reference name to the wage. Used for payroll.'/>" + 
						(getRequestMode()==1?"<input name='earningsbehavior#'   desc='The behavior for the earning. This is required for updating earnings. There are three behaviors: Add, Delete and Update.' values='ADD,DELETE,UPDATE'/>":"") + 
						"<input name='salutation'                     desc='A salutation, such as Mr., Mrs., etc.'/>" + 
						"<input name='firstname'                      desc='First name of the employee.'/>" + 
						"<input name='middleinitial'                  desc='Middle initial of the employee.'/>" + 
						"<input name='lastname'                       desc='Last name of the employee.'/>" + 
						"<input name='jobtitle'                       desc='Job title of the employee.'/>" + 
						"<input name='email'                          desc='The email address of the employee.'/>" + 
						"<input name='employeetype'                   desc='The type of employee. A default value of etRegular will be assigned after Add operations if the field is not specified. This property is allowed in Add operations, and not used in Update operations.' />" + 
						"<input name='gender'                         desc='The gender of the Employee: gMale or gFemale. This property is allowed in Add operations, and not used in Update operations.' />" + 
						"<input name='hireddate'                      desc='The date the employee was hired. The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.'/>" + 
						"<input name='isactive'                       desc='Boolean indicating whether this object is currently enabled for use by QuickBooks.' />" + 
						"<input name='notes'                          desc='This property may contain any notes you wish to make concerning the transaction.' />" + 
						"<input name='payperiod'                      desc='Indicates how often employees are paid. The default value is whatever the QuickBooks user has set in the QuickBooks Employee Preferences.' />" + 
						"<input name='payrollclassid'                 desc='A reference to the class into which this employee payroll falls. Id/Name Reference Properties.'/>" + 
						"<input name='payrollclassname'               desc='A reference to the class into which this employee payroll falls. Id/Name Reference Properties.'/>" + 
						"<input name='phone'                          desc='The phone number of the employee.'/>" + 
						"<input name='printas'                        desc='The name to be printed.'/>" + 
						"<input name='mobilephone'                    desc='The employees mobile phone number.'/>" + 
						"<input name='pager'                          desc='The employees pager number.'/>" + 
						"<input name='pagerpin'                       desc='A personal identification number for the employees pager.'/>" + 
						"<input name='fax'                            desc='The employees fax number.'/>" + 
						"<input name='birthdate'                      desc='The employees date of birth.'/>" + 
						"<input name='timedataforpaychecks'           desc='Indicates whether time data is used to create paychecks for this employee.' />" + 
						"<input name='sicktimeaccrualperiod'          desc='Sicktime hours accrual period.' value='BeginningOfYear,EveryHourOnPaycheck,EveryPaycheck' />" + 
						"<input name='sicktimeaccrualstartdate'       desc='Sicktime accrual start date. Minimum QBXMLVersion \"5.0\". The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.'/>" + 
						"<input name='sicktimeaccrued'                desc='Sicktime hours accrued. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. The integrated application has no permission to access personal data. The QuickBooks administrator can grant permission to access personal data through the Integrated Application preferences.'/>" + 
						"<input name='sicktimeavailable'              desc='Sicktime hours available. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. The integrated application has no permission to access personal data. The QuickBooks administrator can grant permission to access personal data through the Integrated Application preferences.' />" + 
						"<input name='sicktimemaximum'                desc='Sicktime maximum hours. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported'/>" + 
						"<input name='sicktimeyearlyreset'            desc='Sicktime hours resets each year. Default false.' values='true,false' def='false' />" + 
						"<input name='sicktimeused'                   desc='Sicktime hours used. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. Minimum QBXMLVersion \"5.0\". '/>" + 
						"<input name='vacationtimeaccrualperiod'      desc='Vacationtime hours accrual period.' value='BeginningOfYear,EveryHourOnPaycheck,EveryPaycheck' />" + 
						"<input name='vacationtimeaccrualstartdate'   desc='Vacationtime accrual start date. Minimum QBXMLVersion \"5.0\". The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.'/>" + 
						"<input name='vacationtimeaccrued'            desc='Vacationtime hours accrued. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.'/>" + 
						"<input name='vacationtimeavailable'          desc='Vacationtime hours available. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.' />" + 
						"<input name='vacationtimemaximum'            desc='VacationTime maximum hours. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported.'/>" + 
						"<input name='vacationtimeyearlyreset'        desc='Vacationtime hours resets each year. Default false.' values='true,false' def='false' />" + 
						"<input name='vacationtimeused'               desc='Vacationtime hours used. Time is represented in hours followed by minutes, with the character \":\" (colon) separating them. For instance, two hours and thirty minutes is represented as \"2:30\". Seconds are not supported. Minimum QBXMLVersion \"5.0\".'/>"; 
	}

	/**
	 * Applies the indexed earnings inputs to the record's earnings list. In add mode the list is
	 * rebuilt, one entry per row that names a wage. In update mode each row names a behavior, and
	 * every behavior except ADD also gives the position of an existing entry as earningsid. It
	 * throws on a missing behavior, a missing or out-of-range id, or an add row with neither wage
	 * name nor wage id. Any other request mode leaves count at 0, so nothing is applied and no
	 * flag is written.
	 */
	private void applyEarnings(RequestContext3 context, EmployeeRecord request) throws QbException3{
		int count = 0;
		
		//request mode 1 is update, 0 is add
		if (getRequestMode()==1){
			// In update mode the number of behavior values sets how many rows are read. Indexed
			// earnings values past that count are never looked at.
			count = context.countValues("earningsbehavior");
		}
		else if (getRequestMode()==0){
			// Add mode takes the larger of the two wage counts, so a row that gives only a name or
			// only an id is still counted. For example, 2 names and 3 ids give 3 rows.
			int count1 = context.countValues("earningswagename");
			int count2 = context.countValues("earningswageid");				
			count = count1 > count2?count1:count2;
			// The setters below write at index iLoop. The list is emptied first so that it holds
			// only this request's rows, added in loop order.
			request.clearEarnings();
		}
		
		// Each pass reads all six indexed values for the row. Any of them may be empty; which ones
		// must be present depends on the mode and the behavior.
		for (int iLoop=0; iLoop<count; iLoop++){
			String earningsId = context.getIndexedValue("earningsid",iLoop);
			String earningsWageName = context.getIndexedValue("earningswagename",iLoop);
			String earningsWageId = context.getIndexedValue("earningswageid",iLoop);
			String earningsRatePercent = context.getIndexedValue("earningsratepercent",iLoop);
			String earningsRate = context.getIndexedValue("earningsrate",iLoop);
			String earningsBehavior = context.getIndexedValue("earningsbehavior",iLoop);
			// writeIndex is the earnings entry the setters target. It starts as the row index,
			// which add mode uses unchanged. In update mode it is replaced by either the new
			// entry's position or the parsed earningsid.
			int writeIndex = iLoop;
			
			if (getRequestMode()==1){
				// The behavior is checked here, before toUpperCase is called on it below. Without
				// it, an update row with no behavior would neither add, update nor delete
				// anything.
				if (StringUtils2.isEmpty(earningsBehavior)){
					throw ErrorFactory2.formatException("500","The earningsbehavior must be specified for updating earnings.",new Object[0]);
				}
				// toUpperCase makes the match case-insensitive, so 'add' and 'Add' both work. The
				// new entry's position is the count taken before adding: with 3 existing entries
				// it becomes 3.
				if (earningsBehavior.toUpperCase().equals("ADD")){
					writeIndex = request.earningsCount();
					request.addEarnings();					
				}
				else{
					// UPDATE, DELETE and any other behavior text take this branch, and each needs
					// the position of an entry that already exists.
					if (StringUtils2.isEmpty(earningsId)){
						throw ErrorFactory2.formatException("500","The earningsid must be specified to update or delete earnings items.",new Object[0]);
					}
					// id stays -1 when parsing fails, so text such as 'abc' reaches the error
					// below. The parse exception itself is dropped, and writeIndex keeps the row
					// index in that case.
					int id = -1;
					try {
						id = Integer.parseInt(earningsId);
						writeIndex = id;
					} catch (Exception e) {}
					// Positions at or above earningsCount are rejected: with 2 entries only 0 and
					// 1 pass. The message includes the earningsid text exactly as it was given.
					if (id==-1||id>=request.earningsCount()){
						throw ErrorFactory2.formatException("500","The earningsid {0} is not a proper id.",new Object[]{earningsId});
					}
				}
				
				// continue skips the setters, so any rate or wage values on a DELETE row are
				// ignored.
				if (earningsBehavior.toUpperCase().equals("DELETE")){
					request.removeEarnings(writeIndex);
					continue;
				}
			}
			else if (getRequestMode()==0){
				// An add row needs at least one wage reference; a row with rates only is rejected
				// before anything is appended for it.
				if (StringUtils2.isEmpty(earningsWageName) && StringUtils2.isEmpty(earningsWageId)){
					throw ErrorFactory2.formatException("500","Either the earningswagename or the earningswageid must be provided.",new Object[0]);
				}
				// Each valid add row appends one entry, which the setters below then address
				// through writeIndex, still equal to iLoop.
				request.addEarnings();					
			}
			
			// Each setter runs only when its value is supplied, so an UPDATE row that gives only a
			// rate leaves the entry's wage id and name as they were. Rates are checked with
			// isValueSet, while wage id and name are checked with StringUtils2.isEmpty.
			if (isValueSet(earningsRate)){
				request.setEarningsRate(writeIndex, earningsRate);	
			}
			
			if (isValueSet(earningsRatePercent)){
				request.setEarningsRatePercent(writeIndex, earningsRatePercent);	
			}

			if (!StringUtils2.isEmpty(earningsWageId)){
				request.setEarningsWageId(writeIndex, earningsWageId);	
			}
			
			if (!StringUtils2.isEmpty(earningsWageName)){
				request.setEarningsWageName(writeIndex, earningsWageName);	
			}
		}
		
		// This runs when an update processed at least one earnings row and the record has none
		// left, for example when its only entry is deleted with earningsid 0. The request then
		// carries ClearEarningsFlag=True as a raw field.
		if (getRequestMode()==1&&count>0&&request.earningsCount()==0){
			request.rawField("ClearEarningsFlag=True");
		}
	}

	/**
	 * Copies every supplied employee input onto the record. Each field is set only when its input
	 * is present, so omitted inputs leave the record's values alone; the address is the exception,
	 * rebuilt every time from the current address. Choice inputs are matched against fixed
	 * spellings, and an unknown spelling throws before the remaining fields are applied.
	 */
	protected void applyEmployeeFields(RequestContext3 context,
			EmployeeRecord request) throws QbException3 {
		// Name has no typed setter here and goes in as a raw Name= entry. It is guarded with
		// StringUtils2.isEmpty rather than isValueSet.
		if (!StringUtils2.isEmpty(context.getValue("name"))){
			request.rawField("Name=" + context.getValue("name"));
		}
		if (isValueSet(context.getValue("accountnumber"))){
			request.setAccountNumber(context.getValue("accountnumber"));	
		}
		//apply the address fields (method is from QuickBooksRequestBuilder)
		request.setAddress(buildAddressXml(context,"",request.getAddress()));

		if (isValueSet(context.getValue("alternatephone"))){
			request.setAltPhone(context.getValue("alternatephone"));	
		}
		
		if (isValueSet(context.getValue("email"))){
			request.setEmail(context.getValue("email"));	
		}
		
		if (isValueSet(context.getValue("salutation"))){
			request.rawField("Salutation="+context.getValue("salutation"));
		}
		
		if (isValueSet(context.getValue("firstname"))){	
			request.rawField("FirstName="+context.getValue("firstname"));
		}

		if (isValueSet(context.getValue("middleinitial"))){
			request.rawField("MiddleInitial="+context.getValue("middleinitial"));	
		}
		
		if (isValueSet(context.getValue("lastname"))){
			request.rawField("LastName="+context.getValue("lastname"));
		}
		
		if (isValueSet(context.getValue("jobtitle"))){
			request.rawField("JobTitle="+context.getValue("jobtitle"));
		}
		
		if (!StringUtils2.isEmpty(context.getValue("employeetype"))){
			// The value is lowercased first, so matching is case-insensitive and accepts both the
			// bare name and the et-prefixed form: 'etOfficer' becomes 'etofficer' and maps to 2.
			// Codes 0 to 4 are the ones fillFields turns back into Unspecified through Owner.
			String employeeType = context.getValue("employeetype").toLowerCase();
			if (employeeType.equals("unspecified")){
				request.setEmployeeType(0);
			}
			else if (employeeType.equals("regular")){
				request.setEmployeeType(1);
			}
			else if (employeeType.equals("officer")){
				request.setEmployeeType(2);
			}
			else if (employeeType.equals("statutory")){
				request.setEmployeeType(3);
			}
			else if (employeeType.equals("owner")){
				request.setEmployeeType(4);
			}
			else if (employeeType.equals("etunspecified")){
				request.setEmployeeType(0);
			}
			else if (employeeType.equals("etregular")){
				request.setEmployeeType(1);
			}
			else if (employeeType.equals("etofficer")){
				request.setEmployeeType(2);
			}
			else if (employeeType.equals("etstatutory")){
				request.setEmployeeType(3);
			}
			else if (employeeType.equals("etowner")){
				request.setEmployeeType(4);
			}
			else{
				// Any other text, such as 'contractor', stops the whole request with an error that
				// lists the accepted names.
				throw ErrorFactory2.formatException("500","Unknown {0}. Please set one of the following: {1}.",new Object[]{"EmployeeType","Unspecified, Regular, Officer, Statutory, Owner"});
			}
		}
		
		if (!StringUtils2.isEmpty(context.getValue("gender"))){
			// Gender follows the same scheme: lowercased, with or without the g prefix. So
			// 'gFemale' maps to 2, which fillFields reads back as Female.
			String gender = context.getValue("gender").toLowerCase();
			if (gender.equals("unspecified")){
				request.setGender(0);
			}
			else if (gender.equals("male")){
				request.setGender(1);
			}
			else if (gender.equals("female")){
				request.setGender(2);
			}
			else if (gender.equals("gunspecified")){
				request.setGender(0);
			}
			else if (gender.equals("gmale")){
				request.setGender(1);
			}
			else if (gender.equals("gfemale")){
				request.setGender(2);
			}
			else{
				throw ErrorFactory2.formatException("500","Unknown {0}. Please set one of the following: {1}.",new Object[]{"Gender","Unspecified, Male, Female"});
			}
		}
		
		if (isValueSet(context.getValue("hireddate"))){
			// Dates go through toQbDate before they are set. The hired, released, birth and both
			// accrual start dates all take this path.
			request.setHiredDate(toQbDate(context.getValue("hireddate")));	
		}
		
		if (!StringUtils2.isEmpty(context.getValue("isactive"))){
			// isactive is tested with StringUtils2.isEmpty and converted by
			// NumberParser.parseBoolean, so its text is not checked against a fixed list here.
			request.setActive(NumberParser.parseBoolean(context.getValue("isactive")));
		}
		
		if (isValueSet(context.getValue("notes"))){
			request.setNotes(context.getValue("notes"));	
		}
		
		if (!StringUtils2.isEmpty(context.getValue("payperiod"))){
			// Accepts the seven names with or without the pp prefix, in any case: 'BiWeekly' and
			// 'ppBiweekly' both give 3. Codes 1 to 7 match what fillFields writes back. fillFields
			// also reads a code 0 as NotSet, which no input here produces.
			String payPeriod = context.getValue("payperiod").toLowerCase();			
			if (payPeriod.equals("daily")){
				request.setPayPeriod(1);
			}
			else if (payPeriod.equals("weekly")){
				request.setPayPeriod(2);
			}
			else if (payPeriod.equals("biweekly")){
				request.setPayPeriod(3);
			}
			else if (payPeriod.equals("semimonthly")){
				request.setPayPeriod(4);
			}
			else if (payPeriod.equals("monthly")){
				request.setPayPeriod(5);
			}
			else if (payPeriod.equals("quarterly")){
				request.setPayPeriod(6);
			}
			else if (payPeriod.equals("yearly")){
				request.setPayPeriod(7);
			}
			else if (payPeriod.equals("ppdaily")){
				request.setPayPeriod(1);
			}
			else if (payPeriod.equals("ppweekly")){
				request.setPayPeriod(2);
			}
			else if (payPeriod.equals("ppbiweekly")){
				request.setPayPeriod(3);
			}
			else if (payPeriod.equals("ppsemimonthly")){
				request.setPayPeriod(4);
			}
			else if (payPeriod.equals("ppmonthly")){
				request.setPayPeriod(5);
			}
			else if (payPeriod.equals("ppquarterly")){
				request.setPayPeriod(6);
			}
			else if (payPeriod.equals("ppyearly")){
				request.setPayPeriod(7);
			}
			else{
				throw ErrorFactory2.formatException("500","Unknown {0}. Please set one of the following: {1}.",new Object[]{"PayPeriod","Daily, Weekly, Biweekly, Semimonthly, Monthly, Quarterly, Yearly"});				
			}
		}
		
		if (isValueSet(context.getValue("payrollclassid"))){
			// Payroll class id and name are set independently, so a request may carry either
			// reference or both.
			request.setPayrollClassId(context.getValue("payrollclassid"));		
		}
		
		if (isValueSet(context.getValue("payrollclassname"))){
			request.setPayrollClassName(context.getValue("payrollclassname"));
		}		
		
		if (isValueSet(context.getValue("phone"))){
			request.setPhone(context.getValue("phone"));	
		}
		
		if (isValueSet(context.getValue("releaseddate"))){
			request.setReleasedDate(toQbDate(context.getValue("releaseddate")));	
		}
		
		if (isValueSet(context.getValue("ssn"))){
			request.setSsn(context.getValue("ssn"));	
		}
		
		if (isValueSet(context.getValue("printas"))){
			request.rawField("PrintAs="+context.getValue("printas"));
		}
		
		if (isValueSet(context.getValue("mobilephone"))){
			request.rawField("Mobile="+context.getValue("mobilephone"));
		}
		
		if (isValueSet(context.getValue("pager"))){
			request.rawField("Pager="+context.getValue("pager"));
		}		
		
		if (isValueSet(context.getValue("pagerpin"))){
			request.rawField("PagerPIN="+context.getValue("pagerpin"));
		}
		
		if (isValueSet(context.getValue("fax"))){
			request.rawField("Fax="+context.getValue("fax"));
		}
		
		if (isValueSet(context.getValue("birthdate"))){
			// BirthDate is written as a raw field after date conversion, like the other rawField
			// entries in this method.
			request.rawField("BirthDate="+toQbDate(context.getValue("birthdate")));
		}
		
		if (!StringUtils2.isEmpty(context.getValue("timedataforpaychecks"))){
			// Accepts UseTimeData or DoNotUseTimeData, with or without the td prefix and in any
			// case, mapped to 1 and 2. These are the same codes fillFields turns back into names.
			String timedataforpaychecks = context.getValue("timedataforpaychecks").toLowerCase();
			if ((timedataforpaychecks.equals("usetimedata"))){
				request.setTimeDataForPaychecks(1);
			}
			else if ((timedataforpaychecks.equals("donotusetimedata"))){
				request.setTimeDataForPaychecks(2);
			}
			else if ((timedataforpaychecks.equals("tdusetimedata"))){
				request.setTimeDataForPaychecks(1);
			}			
			else if ((timedataforpaychecks.equals("tddonotusetimedata"))){
				request.setTimeDataForPaychecks(2);
			}			
			else{
				throw ErrorFactory2.formatException("500","Unknown {0}. Please set one of the following: {1}.",new Object[]{"TimeDataForPaychecks","UseTimeData, DoNotUseTimeData"});				
			}
		}
		
		// The sick-time block runs only when at least one of these six values is set.
		// sicktimeyearlyreset is not among them, so supplying it alone changes nothing.
		if (isValueSet(context.getValue("sicktimeaccrualperiod")) || isValueSet(context.getValue("sicktimeaccrualstartdate")) || isValueSet(context.getValue("sicktimeaccrued")) || isValueSet(context.getValue("sicktimemaximum"))|| isValueSet(context.getValue("sicktimeavailable")) || isValueSet(context.getValue("sicktimeused"))){
			String sicktimeaccrualperiod = context.getValue("sicktimeaccrualperiod");
			if (!StringUtils2.isEmpty(sicktimeaccrualperiod)){
				// Unlike the other choice fields, the accrual period is compared exactly, without
				// lowercasing, and has no else branch. So 'beginningofyear' or an unknown name
				// sets nothing and raises no error. Codes 1 to 3 match what fillFields reads back.
				if (sicktimeaccrualperiod.equals("BeginningOfYear")){
					request.setSickAccrualPeriod(1);
				}
				else if (sicktimeaccrualperiod.equals("EveryHourOnPaycheck")){
					request.setSickAccrualPeriod(2);
				}
				else if (sicktimeaccrualperiod.equals("EveryPaycheck")){
					request.setSickAccrualPeriod(3);
				}
			}
			
			if (isValueSet(context.getValue("sicktimeaccrualstartdate"))){
				request.setSickAccrualStartDate(toQbDate(context.getValue("sicktimeaccrualstartdate")));
			}
			
			if (isValueSet(context.getValue("sicktimeaccrued"))){
				request.setSickAccrued(context.getValue("sicktimeaccrued"));	
			}
			
			if (isValueSet(context.getValue("sicktimemaximum"))){
				request.setSickMaximum(context.getValue("sicktimemaximum"));	
			}
			
			if (isValueSet(context.getValue("sicktimeavailable"))){
				request.setSickAvailable(context.getValue("sicktimeavailable"));	
			}
			
			if (isValueSet(context.getValue("sicktimeused"))){
				request.setSickUsed(context.getValue("sicktimeused"));
			}
			
			// Read only inside the block and set only when non-empty, so an omitted reset leaves
			// the record's flag as it was.
			String sicktimeyearlyreset = context.getValue("sicktimeyearlyreset");
			if (!StringUtils2.isEmpty(sicktimeyearlyreset)){
				request.setSickYearlyReset(NumberParser.parseBoolean(sicktimeyearlyreset));		
			}
		}
		
		// Vacation time mirrors the sick-time block: it is entered only when one of these six
		// values is set, uses exact-case accrual period names, and applies the yearly reset only
		// inside.
		if (isValueSet(context.getValue("vacationtimeaccrualperiod")) || isValueSet(context.getValue("vacationtimeaccrualstartdate")) || isValueSet(context.getValue("vacationtimeaccrued")) || isValueSet(context.getValue("vacationtimemaximum"))|| isValueSet(context.getValue("vacationtimeavailable")) || isValueSet(context.getValue("vacationtimeused"))){
			String vacationtimeaccrualperiod = context.getValue("vacationtimeaccrualperiod");
			if (!StringUtils2.isEmpty(vacationtimeaccrualperiod)){
				if (vacationtimeaccrualperiod.equals("BeginningOfYear")){
					request.setVacAccrualPeriod(1);
				}
				else if (vacationtimeaccrualperiod.equals("EveryHourOnPaycheck")){
					request.setVacAccrualPeriod(2);
				}
				else if (vacationtimeaccrualperiod.equals("EveryPaycheck")){
					request.setVacAccrualPeriod(3);
				}
			}
			
			if (isValueSet(context.getValue("vacationtimeaccrualstartdate"))){
				request.setVacAccrualStartDate(toQbDate(context.getValue("vacationtimeaccrualstartdate")));
			}
			
			if (isValueSet(context.getValue("vacationtimeaccrued"))){
				request.setVacAccrued(context.getValue("vacationtimeaccrued"));	
			}
			
			if (isValueSet(context.getValue("vacationtimemaximum"))){
				request.setVacMaximum(context.getValue("vacationtimemaximum"));	
			}
			
			if (isValueSet(context.getValue("vacationtimeavailable"))){
				request.setVacAvailable(context.getValue("vacationtimeavailable"));	
			}
			
			if (isValueSet(context.getValue("vacationtimeused"))){
				request.setVacUsed(context.getValue("vacationtimeused"));
			}
			
			String vacationtimeyearlyreset = context.getValue("vacationtimeyearlyreset");
			if (!StringUtils2.isEmpty(vacationtimeyearlyreset)){
				request.setVacYearlyReset(NumberParser.parseBoolean(vacationtimeyearlyreset));		
			}
		}
		
		// Earnings are applied after the other fields. In update mode they index into entries
		// already on the record, so the record passed in must hold the employee's current earnings
		// list.
		applyEarnings(context, request);
	}

	/**
	 * Adds the indexed custom field name/value pairs and limits the returned elements to ListID,
	 * EditSequence and DataExtRet. That IncludeRetElements entry is written on every call, even
	 * when no custom fields are supplied.
	 */
	protected void applyCustomFields(RequestContext3 context,
			EmployeeRecord request) throws QbException3 {
		int count = context.countValues("customfield_name");
		boolean found = false;

		request.rawField("IncludeRetElements=ListID,EditSequence,DataExtRet");
		// With at least one customfield_name value, the record's list id becomes the return
		// identifier before the loop; after the loop, found sets it again.
		if (count>0){
			request.setRetIdentifier(request.getListId());
		}

		for (int iLoop=0; iLoop<count; iLoop++){
			String fieldName = context.getIndexedValue("customfield_name",iLoop);
			// Rows with an empty name are skipped, so a value given without a name is dropped.
			if (StringUtils2.isEmpty(fieldName)) continue;
			String fieldValue = context.getIndexedValue("customfield_value",iLoop);
			// A missing value becomes an empty string rather than being skipped, so a name with no
			// value still adds a custom field.
			if (fieldValue == null){
				fieldValue = "";
			}
			request.addCustomField(fieldName,fieldValue);
			found = true;
		}
		
		if (found){
			request.setRetIdentifier(request.getListId());
		}
	}
	
	protected void processResponse(RequestContext3 context, EmployeeRecord file) throws QbException3 {
		// An empty field list means no filtering: fillFields treats a size of zero as writing
		// every block.
		fillEmployees(context, file, new Vector<String>());
	}

	/**
	 * Writes one response record into the context. If outputitem is exactly 'earnings', it emits
	 * one row per earnings entry, each repeating the employee's fields. Otherwise it writes all
	 * fields and every earnings entry into one row and advances once. In the per-entry mode an
	 * employee with no earnings produces no row, since advanceRow is never reached.
	 */
	protected void fillEmployees(RequestContext3 context, EmployeeRecord file, Vector<String> fields) throws QbException3 {
		// The response is logged before anything is written to the context.
		logResponse(context, file);
		String outputItem = context.getValue("outputitem");
		if (!StringUtils2.isEmpty(outputItem)&&outputItem.equals("earnings")){
			fillEarnings(context, file, true,fields);
		}		
		else{
			// Fields, then earnings, then advanceRow: both sets of values must be in place before
			// the row advances.
			fillFields(context, file,fields);
			fillEarnings(context, file, false,fields);
			context.advanceRow();
		}
	}

	/**
	 * Copies the record's values into the current output row. fields filters by element name: when
	 * it is empty every block is written, otherwise only blocks whose name is listed, so a list
	 * holding only 'Phone' writes just phone. Name and the date and time columns are written only
	 * when non-empty; most other values are set even when empty.
	 */
	private void fillFields(RequestContext3 context, EmployeeRecord file,Vector<String> fields) throws QbException3 {
		int count = fields.size();

		if (count==0||fields.contains("AccountNumber"))
			context.setValue("accountnumber",file.getAccountNumber());			

		if ((count==0||fields.contains("Name"))&&!StringUtils2.isEmpty(file.getName()))
			context.setValue("name",file.getName());	

		if (count==0||fields.contains("Salutation"))				
			context.setValue("salutation",file.rawField("Salutation"));	

		if (count==0||fields.contains("FirstName"))
			context.setValue("firstname",file.rawField("FirstName"));
		
		// To select middleinitial through the filter, the list must contain MiddleName.
		if (count==0||fields.contains("MiddleName"))
			context.setValue("middleinitial",file.rawField("MiddleInitial"));
		
		if (count==0||fields.contains("LastName"))
			context.setValue("lastname",file.rawField("LastName"));		
		
		if (count==0||fields.contains("JobTitle"))
			context.setValue("jobtitle",file.rawField("JobTitle"));		
		
		// The address columns are written by addAddressFields with the same empty prefix used for
		// input.
		if (count==0||fields.contains("EmployeeAddress"))		
			addAddressFields(context, "", file.getAddress());
			
		if (count==0||fields.contains("AltPhone"))
			context.setValue("alternatephone",file.getAltPhone());			
			
		if (count==0||fields.contains("Email"))
			context.setValue("email",file.getEmail());			
				
		if (count==0||fields.contains("EmployeeType")) {
			// A code outside 0 to 4 matches no case and leaves employeetype unset for this row;
			// gender below does the same outside 0 to 2.
			switch (file.getEmployeeType()) {
			case 0:
				context.setValue("employeetype","Unspecified");
				break;
			case 1:
				context.setValue("employeetype","Regular");
				break;
			case 2:
				context.setValue("employeetype","Officer");
				break;
			case 3:
				context.setValue("employeetype","Statutory");
				break;
			case 4:
				context.setValue("employeetype","Owner");
				break;
			}		
		}
		
		if (count==0||fields.contains("Gender")) {
			switch (file.getGender()) {
			case 0:
				context.setValue("gender","Unspecified");
				break;
			case 1:
				context.setValue("gender","Male");
				break;
			case 2:
				context.setValue("gender","Female");
				break;			
			}		
		}
		
		if ((count==0||fields.contains("HiredDate"))&&!StringUtils2.isEmpty(file.getHiredDate()))
			context.setValue("hireddate",file.getHiredDate());	
	
		// isactive is written as the string form of getActive().
		if (count==0||fields.contains("IsActive"))			
			context.setValue("isactive",""+file.getActive());	
			
		if (count==0||fields.contains("Notes"))
			context.setValue("notes",file.getNotes());					
			
		// The single filter name EmployeePayrollInfo covers four outputs: pay period, time data
		// for paychecks and both payroll class values. Code 0 is written as NotSet, and codes
		// outside the listed ones leave the column unset.
		if (count==0||fields.contains("EmployeePayrollInfo")) {						
			switch (file.getPayPeriod()) {
			case 0:
				context.setValue("payperiod","NotSet");
				break;
			case 1:
				context.setValue("payperiod","Daily");
				break;
			case 2:
				context.setValue("payperiod","Weekly");
				break;
			case 3:
				context.setValue("payperiod","Biweekly");
				break;
			case 4:
				context.setValue("payperiod","Semimonthly");
				break;
			case 5:
				context.setValue("payperiod","Monthly");
				break;
			case 6:
				context.setValue("payperiod","Quarterly");
				break;
			case 7:
				context.setValue("payperiod","Yearly");
				break;			
			}				
			switch (file.getTimeDataForPaychecks()) {
			case 0:
				context.setValue("timedataforpaychecks","NotSet");
				break;
			case 1:
				context.setValue("timedataforpaychecks","UseTimeData");
				break;
			case 2:
				context.setValue("timedataforpaychecks","DoNotUseTimeData");
				break;
			}		
			// Within this block, both payroll class values are written even when empty.
			context.setValue("payrollclassid",file.getPayrollClassId());			
			context.setValue("payrollclassname",file.getPayrollClassName());
		}

		if (count==0||fields.contains("Phone"))
			context.setValue("phone",file.getPhone());					
		
		if (count==0||fields.contains("SSN"))
			context.setValue("ssn",file.getSsn());	
								
		// The record's ListID is published as the id column, the value the update inputs take as
		// id.
		if (count==0||fields.contains("ListID"))
			context.setValue("id",file.getListId());		
		
		if ((count==0||fields.contains("ReleasedDate"))&&!StringUtils2.isEmpty(file.getReleasedDate()))
			context.setValue("releaseddate",file.getReleasedDate());	
		
		if (count==0||fields.contains("PrintAs"))
			context.setValue("printas",file.rawField("PrintAs"));					
		
		if (count==0||fields.contains("Mobile"))
			context.setValue("mobilephone",file.rawField("Mobile"));					
		
		if (count==0||fields.contains("Pager"))
			context.setValue("pager",file.rawField("Pager"));	
		
		if (count==0||fields.contains("PagerPIN"))
			context.setValue("pagerpin",file.rawField("PagerPIN"));	
		
		if (count==0||fields.contains("Fax"))
			context.setValue("fax",file.rawField("Fax"));	

		if ((count==0||fields.contains("BirthDate"))&&!StringUtils2.isEmpty(file.rawField("BirthDate")))
			context.setValue("birthdate",file.rawField("BirthDate"));						
			
		if ((count==0||fields.contains("TimeCreated"))&&!StringUtils2.isEmpty(file.rawField("TimeCreated")))
			context.setValue("timecreated",file.rawField("TimeCreated"));	
			
		if ((count==0||fields.contains("TimeModified"))&&!StringUtils2.isEmpty(file.rawField("TimeModified")))
				context.setValue("timemodified",file.rawField("TimeModified"));	
			
		if (count==0||fields.contains("EditSequence"))
				context.setValue("editsequence",file.rawField("EditSequence"));	

		if (count==0||fields.contains("SickHours")) {
			// SickHours covers every sick-time column. Accrual code 0 writes an empty string, and
			// codes 1 to 3 write the exact names applyEmployeeFields accepts, so a value read here
			// can be sent back unchanged.
			if (file.getSickAccrualPeriod()==0)
				context.setValue("sicktimeaccrualperiod","");	
			else if (file.getSickAccrualPeriod()==1)
				context.setValue("sicktimeaccrualperiod","BeginningOfYear");					
			else if (file.getSickAccrualPeriod()==2)
				context.setValue("sicktimeaccrualperiod","EveryHourOnPaycheck");	
			else if (file.getSickAccrualPeriod()==3)
				context.setValue("sicktimeaccrualperiod","EveryPaycheck");	
			
			context.setValue("sicktimeaccrued",file.getSickAccrued());	
			context.setValue("sicktimeavailable",file.getSickAvailable());	
			context.setValue("sicktimeused",file.getSickUsed());	
			context.setValue("sicktimemaximum",file.getSickMaximum());	
			
			if (!StringUtils2.isEmpty(file.getSickAccrualStartDate()))
				context.setValue("sicktimeaccrualstartdate",file.getSickAccrualStartDate());	
			
			// The yearly reset is always written as 'true' or 'false', so this column is never
			// empty when the block runs.
			context.setValue("sicktimeyearlyreset",file.isSickYearlyReset()?"true":"false");																
		}
	
		if (count==0||fields.contains("VacationHours")) {
			// Same mapping as the sick-time block, under the VacationHours filter name.
			if (file.getVacAccrualPeriod()==0)
				context.setValue("vacationtimeaccrualperiod","");	
			else if (file.getVacAccrualPeriod()==1)
				context.setValue("vacationtimeaccrualperiod","BeginningOfYear");					
			else if (file.getVacAccrualPeriod()==2)
				context.setValue("vacationtimeaccrualperiod","EveryHourOnPaycheck");	
			else if (file.getVacAccrualPeriod()==3)
				context.setValue("vacationtimeaccrualperiod","EveryPaycheck");	
			
			context.setValue("vacationtimeaccrued",file.getVacAccrued());	
			context.setValue("vacationtimeavailable",file.getVacAvailable());	
			context.setValue("vacationtimeused",file.getVacUsed());	
			context.setValue("vacationtimemaximum",file.getVacMaximum());	
			
			if (!StringUtils2.isEmpty(file.getVacAccrualStartDate()))
				context.setValue("vacationtimeaccrualstartdate",file.getVacAccrualStartDate());	
			
			context.setValue("vacationtimeyearlyreset",file.isVacYearlyReset()?"true":"false");																
		}
	
		// applyRecordToFile adds a RecordToFile entry to the linked record when recordtofile is
		// set. Because fillFields runs for each per-entry earnings row, this repeats on every such
		// row.
		applyRecordToFile(context,file.getLinkedRecord());				
	}
	
	/**
	 * Writes the earnings entries under the '#' output names. earningsid# is the entry's position,
	 * 0 for the first, which is the same position applyEarnings accepts as earningsid for UPDATE
	 * and DELETE. With perItem true, each entry is followed by the employee fields and its own
	 * row. With perItem false, every entry is set on the current row and the caller advances it.
	 */
	private void fillEarnings(RequestContext3 context, EmployeeRecord file, boolean perItem, Vector<String> fields) throws QbException3 {
		int earningsCount = file.earningsCount();
		for (int iLoop=0;iLoop<earningsCount;iLoop++){
			context.setValue("earningsid#",""+iLoop);
			context.setValue("earningsrate#",file.getEarningsRate(iLoop));
			context.setValue("earningsratepercent#",file.getEarningsRatePercent(iLoop));
			context.setValue("earningswageid#",file.getEarningsWageId(iLoop));
			context.setValue("earningswagename#",file.getEarningsWageName(iLoop));			
			
			// In per-entry mode the employee fields are written again for each entry, so every row
			// is complete on its own.
			if (perItem){
				fillFields(context, file, fields);
				context.advanceRow();
			}			
		}
	}	
	
	/**
	 * Writes the outgoing request to the event log named by logfile, only when that input is set.
	 * Add and update modes log the full request XML under a heading; any other mode logs only a
	 * short description of this builder.
	 */
	protected void logRequest(RequestContext3 context, EmployeeRecord request) throws QbException3 {
		String logFile = context.getValue("logfile");
		if (!StringUtils2.isEmpty(logFile)){					
			String logEntry = "";
			if (getRequestMode()==1)
				logEntry = logEntry + "Update request:\r\n" + request.getRequestXml() + "\r\n";
			else if (getRequestMode()==0)
				logEntry = logEntry + "Add request:\r\n" + request.getRequestXml() + "\r\n";
			else
				logEntry = logEntry + StringUtils2.describe(this) + " request sent\r\n";			
			// The sink is looked up by name on each call and written at level 3, the same level
			// logResponse uses.
			EventLogSink sink = EventLogSink.lookup(logFile); 
			sink.write(3,"\r\n" + logEntry);	
		}		
	}	
	
	protected void logResponse(RequestContext3 context, EmployeeRecord request) throws QbException3 {
		String logFile = context.getValue("logfile");
		if (!StringUtils2.isEmpty(logFile)){				
			EventLogSink sink = EventLogSink.lookup(logFile); 
			// Logs the linked record rather than the record passed in, under a Response heading.
			sink.write(3,"\r\nResponse:\r\n" + request.getLinkedRecord());	
		}		
	}
	
	/**
	 * Marks the record with the recordtofile input wrapped in double quotes, so 42 becomes
	 * RecordToFile="42". Nothing is written when the input is empty.
	 */
	@Override
	protected void applyRecordToFile(RequestContext3 context, EmployeeRecord record) throws QbException3{
		String idToRecord = context.getValue("recordtofile");
		if (!StringUtils2.isEmpty(idToRecord)){
			record.rawField("RecordToFile=\"" + idToRecord + "\"");
		}
	}	

	/** The inputs an update takes besides the employee's fields. */
	protected static String additionalInputs = "<input name='id'                    desc='The ID of the employee to update.' required='true'/>"
			+ "<input name='includeretelements'    desc='Elements to include in the response.'/>";

	/** The IncludeRetElements of a request for one employee. */
	protected void applyEmployeeInputs(RequestContext3 context, EmployeeRecord record) throws QbException3 {
		// Only a non-empty includeretelements is passed on, and it goes in unchanged, so a list
		// such as ListID,Name is used exactly as given.
		String include = context.getValue("includeretelements");
		if (!StringUtils2.isEmpty(include)) {
			// This goes through config, whereas applyCustomFields writes its IncludeRetElements
			// entry with rawField.
			record.config("IncludeRetElements=" + include);
		}
	}
}
