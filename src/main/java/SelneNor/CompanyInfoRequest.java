/*
 * Fetches the company record from QuickBooks and publishes it as named outputs. getDescription
 * returns an rsb:info XML block that declares the connection inputs and every output. execute
 * configures a QbxmlMessageWriterB from the request and calls getCompanyInfo. It then logs the
 * request and response XML when a logfile input is given, copies each value into the request
 * outputs, and pushes one output record. The two logging helpers share the same logfile lookup and
 * log level.
 */
package SelneNor;

public class CompanyInfoRequest extends QuickBooksRequestBuilder implements Searchable {

	private static String OPERATION = "getcompany";

	@Override
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<rsb:info               desc='Gets the company information from QuickBooks.'>");

		// The connection parameters are declared before the outputs, so the block describes the
		// inputs first.
		sb.append(connectionParams);
		
		// The empty prefix declares the unprefixed company address outputs. The later "legal" and
		// "shipping" calls declare the prefixed sets that execute fills with addAddressFields
		// using the same prefixes.
		sb.append(outputAddressFields("","Company"));

		sb.append("<output name='name'                  desc='Company name.'/>");
		sb.append("<output name='type'                  desc='The type of company.'/>");
		sb.append("<output name='ein'                   desc='The EIN of the company.'/>");
		sb.append("<output name='email'                 desc='Company email address.'/>");
		sb.append("<output name='fax'                   desc='Company fax number.'/>");
		sb.append("<output name='firstmonthfiscal'      desc='The first month in the company fiscal year.'/>");
		sb.append("<output name='firsmonthtax'          desc='The first month in the company tax year.'/>");
		sb.append("<output name='legaladdress'         desc='Full legal address of the company.'/>");
		
		sb.append(outputAddressFields("legal","Company","legal "));
		
		sb.append("<output name='legalname'            desc='Legal company name.'/>");
		sb.append("<output name='phone'                 desc='Company phone number.'/>");
		
		// Names ending in # are repeated outputs, filled per index by setOutputAt in the service
		// loop of execute.
		sb.append("<output name='services_domain#'      desc='Indicates the provider of the service that the company is (or has been) subscribed to. For example: \"Intuit\".'/>");
		sb.append("<output name='services_status#'      desc='The status of the Intuit service that the company is (or has been) subscribed to.'/>");
		sb.append("<output name='services_name#'        desc='The name of the Intuit service that the company is (or has been) subscribed to.'/>");
		
		sb.append(outputAddressFields("shipping","Company","shipping "));
		sb.append("<output name='ssn'                   desc='The SSN of the company.'/>");
		sb.append("<output name='taxform'               desc='The tax form used by the company.'/>");
		sb.append("<output name='website'               desc='Company website URL.'/>");
		
		sb.append("</rsb:info>");
		
		return sb.toString();
	}
	
	@Override
	public void execute(RequestContext3 req) throws QbException3 {

		QbxmlMessageWriterB messageWriter = new QbxmlMessageWriterB();

		try {
			// accept the given SSL server certificate, if any
			String sslServerCert = req.resolveValue("SSLServerCert");
			// The certificate is passed only when the input is non-empty, as a
			// "SSLAcceptServerCert=" configuration string on the writer.
			if(!StringUtils2.isNullOrEmpty(sslServerCert))
				messageWriter.config("SSLAcceptServerCert="+sslServerCert);
			
			// Connection options are applied before getCompanyInfo so the fetch uses them. Logging
			// follows the fetch, so the request and response XML of that call are written.
			applyConnectionOptions(req,messageWriter);
			messageWriter.getCompanyInfo();
			logRequest(req,messageWriter);
			logResponse(req,messageWriter);
			
			addAddressFields(req,"",messageWriter.getAddress());

			req.setOutput("name",messageWriter.getCompanyName());
			req.setOutput("type",messageWriter.getCompanyType());
			req.setOutput("ein",messageWriter.getEin());
			req.setOutput("email",messageWriter.getEmail());
			req.setOutput("fax",messageWriter.getFax());
			req.setOutput("firstmonthfiscal",messageWriter.getFirstMonthFiscalYear());
			req.setOutput("firsmonthtax",messageWriter.getFirstMonthTaxYear());
			addAddressFields(req,"legal",messageWriter.getLegalAddress());
			req.setOutput("legalname",messageWriter.getLegalName());
			req.setOutput("phone",messageWriter.getPhone());
			// Reads the writer's QBOpenCompanyFile setting back and publishes it as an output.
			req.setOutput("openedcompanyfile",messageWriter.config("QBOpenCompanyFile"));
			// Writes one indexed entry per service, from 0 to getServiceCount() - 1; with zero
			// services no services outputs are set.
			for(int i=0;i<messageWriter.getServiceCount();i++){
				req.setOutputAt("services_domain",messageWriter.getServiceDomain(i),i);
				req.setOutputAt("services_status",messageWriter.getServiceStatus(i),i);
				req.setOutputAt("services_name",messageWriter.getServiceName(i),i);
			}
			addAddressFields(req,"shipping",messageWriter.getShipAddress());
			req.setOutput("ssn",messageWriter.getSsn());
			req.setOutput("taxform",messageWriter.getTaxForm());
			req.setOutput("website",messageWriter.getWebsite());
			// Pushes all the values set above as one record; this line is reached only if every
			// earlier step succeeded.
			req.pushOutput();
			
		}catch(Exception e){
			// A not-found exception is swallowed, so execute returns without pushing a record; any
			// other exception is wrapped and rethrown.
			if(!isNotFoundException(e)){
				throw new WrappedOAuthException(e);
			}
		}
	}
	
	
	/**
	 * Writes at level 2 to the sink named by the logfile input, and only when that input is
	 * non-empty; logResponse below does the same for the response XML.
	 */
	protected void logRequest(RequestContext3 req,QbxmlMessageWriterB messageWriter)
	throws QbException3 {
		
		String logFile = req.resolveValue("logfile");
		if(!StringUtils2.isNullOrEmpty(logFile))
				EventLogSink.lookup(logFile).log(2,"\r\nRequest:\r\n"+messageWriter.getRequestXml());
	}
	
	protected void logResponse(RequestContext3 req,QbxmlMessageWriterB messageWriter)
	throws QbException3 {
		
		String logFile = req.resolveValue("logfile");
		if(!StringUtils2.isNullOrEmpty(logFile))
				EventLogSink.lookup(logFile).log(2,"\r\nResponse:\r\n"+messageWriter.getResponseXml());
	}
	
}
