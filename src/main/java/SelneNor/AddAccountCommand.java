/*
 * Builds a qbxml request that adds an account, then either submits it or writes it to a file,
 * chosen by the writetofile parameter; execute writes the header, checks the name, then writes the
 * body and trailer.
 */
package SelneNor;

public class AddAccountCommand extends QueryOperationBase implements
		Searchable {

	public void execute(RequestContext3 context)
			throws QbException3 {

		QbxmlMessageWriterC sb = new QbxmlMessageWriterC();
		
		try {
			
			// generate qbxml request for xml header
			writeHeader( context, sb );

			// check for missing required data...
			if ( StringUtils2.isNullOrEmpty ( context.getParam( "name" ) ) )
				throw ErrorFactory2.formatException ( "500", "Account name is missing.", new Object[]{} );
			
			// generate the qbxml request data...
			writeBody( context, sb );
			
			// add trailers to request
			writeTrailer( context, sb );		
			
			// With writetofile empty the writer is finished and submitted; otherwise the content
			// is written to a file without calling finish.
			if (StringUtils2.isNullOrEmpty(context.getParam("writetofile"))) {
				sb.finish();
				submit( context, sb );		
			} else {
				sb.addProperty("FullRequest=True");
				writeToFile(context, sb.getContent());
				
			}
		} catch (Exception e) {
			throw new WrappedOAuthException(e);
		}
		
	}
	
	public String getDescription() {
	    StringBuffer sb = new StringBuffer();
	    
	    sb.append( "<rsb:info                   desc='Adds an Account in QuickBooks.'>" ); 
		// The parameter and output fragments are inherited fields placed inside the rsb:info
		// element.
		sb.append ( connectionParams );
		sb.append( fileInputs );
		sb.append( requestOutputs );
		sb.append( responseOutputs );
		sb.append( "</rsb:info>" );
		return sb.toString();

	}
	
	protected int getFlags() {
		return 0;
	}
}
