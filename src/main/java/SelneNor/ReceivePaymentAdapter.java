/*
 * Builds receive payment requests and reads their responses through a QbxmlMessageWriterK.
 * populateRequest copies scalar values from the request context onto the message and then calls
 * applyToLines, which either rebuilds the applied-to lines (add mode, or update with none present)
 * or edits existing lines by ref id according to a per-row behavior. After the response,
 * writeOutput logs it and writes summary fields and applied-to values back to the context, either
 * once or as one committed row per applied-to line. Request and response are logged only when a
 * "logfile" value names an event log sink. Request mode 0 is handled as add and 1 as update.
 */
package SelneNor;

import java.util.Vector;

// Specialized receive payment adapter supporting applied-to line manipulation.
public class ReceivePaymentAdapter extends QuickBooksRequestBuilder {

   /**
    * Describes every output field; names ending in '#' repeat once per applied-to line, and the
    * custom field outputs are appended at the end.
    */
   public static String outputSpec =
      "<output name='unusedpayment'                     "+
      "desc='This property will contain the amount of the payment that was not applied to existing invoices.' />"+
      "<output name='amount'                          "+
      "desc='The amount of the payment received from the Customer.' />"+
      "<output name='autoapply'                       "+
      "desc='How the payment should be applied.' />"+
      "<output name='appliedtoamount#'                "+
      "desc='The amount to be applied.'/>"+
      "<output name='appliedtobalanceremaining#'      "+
      "desc='The balance remaining to be applied.'/>"+
      "<output name='appliedtocreditappliedamount#'   "+
      "desc='The credit applied amount to be applied.'/>"+
      "<output name='appliedtocreditmemoid#'          "+
      "desc='The credit memo id to be applied.'/>"+
      "<output name='appliedtodiscountaccountid#'     "+
      "desc='The discount account id to be applied.'/>"+
      "<output name='appliedtodiscountaccountname#'   "+
      "desc='The discount account name to be applied.'/>"+
      "<output name='appliedtodiscountamount#'        "+
      "desc='The discount amount to be applied.'/>"+
      "<output name='appliedtopaymentamount#'         "+
      "desc='The credit memo id to be applied.'/>"+
      "<output name='appliedtorefid#'                 "+
      "desc='The ref id to be applied.'/>"+
      "<output name='appliedtoreferencenumber#'       "+
      "desc='The ref number to be applied.'/>"+
      "<output name='appliedtotxndate#'               "+
      "desc='The txn date to be applied.'/>"+
      "<output name='appliedtotxntype#'               "+
      "desc='The txn type to be applied.'/>"+
      "<output name='accountsreceivableid'            "+
      "desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
      "<output name='accountsreceivablename'          "+
      "desc='A reference to the Accounts Receivable account where the money received from this transaction will go.'/>"+
      "<output name='customerid'                      "+
      "desc='The Customer id property indicates the Customer who has purchased goods or services from the company.'/>"+
      "<output name='customername'                    "+
      "desc='The Customer name property indicates the Customer who has purchased goods or services from the company.'/>"+
      "<output name='deposittoaccountid'              "+
      "desc='The account that the payment should be deposited to.'/>"+
      "<output name='deposittoaccountname'            "+
      "desc='The account that the payment should be deposited to.'/>"+
      "<output name='paymentmethodid'                 "+
      "desc='This property is used to reference an object that is already done within QuickBooks. '/>"+
      "<output name='paymentmethodname'               "+
      "desc='This property is used to reference an object that is already done within QuickBooks. '/>"+
      "<output name='memo'                            "+
      "desc='A memo to appear on internal reports.'/>"+
      "<output name='exchangerate'                    "+
      "desc='The exachange rate of the payment currency to the home currency.' />"+
      "<output name='totalamountinhomecurrency'       "+
      "desc='The total amount in home currency.' />"+
      "<output name='id'                              "+
      "desc='An Id is an alphanumerical identifier assigned by the server whenever an object is added to QuickBooks. '/>"+
      "<output name='txnnumber'                       "+
      "desc='The transaction number.' />"+
      "<output name='referencenumber'                 "+
      "desc='This is the reference number assigned to a transaction. '/>"+
      "<output name='timecreated'                     "+
      "desc='The time the payment was created.'/>"+
      "<output name='timemodified'                    "+
      "desc='The time the payment was modified.'/>"+
      "<output name='date'                            "+
      "desc='The date of the transaction.'/>"+
      ReceivePaymentAdapter.customFieldOutputParams;


   /** Parts of the add operation's description: the write-to-file input, and the custom field inputs. */
   public static String paymentInputs = writeToFileParam;
   public static String trailingInputs = customFieldInputParams;

   /** Set once the payment is being written as output. */
   protected boolean isFrozenFlag = false;

   /**
    * The input description depends on the current request mode: the appliedto_behavior# input is
    * listed only in mode 1, and applyToLines requires that value on each row when it edits
    * existing lines.
    */
   protected String buildInputSpec()
   {
      return "<input name='customername'               " +
             "desc='The name of the customer. Either id or name must be provided.' />" +
             "<input name='customerid'                      " +
             "desc='The id of the customer. Either id or name must be provided.' />" +
             "<input name='autoapply'                       " +
             "desc='How the payment should be applied.' value='ExistingTransactions,FutureTransactions,Custom' />" +
             "<input name='appliedtorefid#'                 " +
             "desc='The ref id to be applied. In a ReceivePayment message, each AppliedTo aggregate represents the transaction that this part of the payment is being applied to.' />" +
             "<input name='appliedtocreditappliedamount#'   " +
             "desc='The credit applied amount to be applied.' />" +
             "<input name='appliedtocreditmemoid#'          " +
             "desc='The credit memo id to be applied.' />" +
             "<input name='appliedtodiscountaccountid#'     " +
             "desc='The discount account id to be applied.' />" +
             "<input name='appliedtodiscountaccountname#'   " +
             "desc='The discount account name to be applied.' />" +
             "<input name='appliedtodiscountamount#'        " +
             "desc='The discount amount to be applied.' />" +
             "<input name='appliedtopaymentamount#'         " +
             "desc='The payment amount to be applied.' />" +
             ( ( getRequestMode() == 1 ) ?
             	 "<input name=appliedto_behavior#  " + 
                 "desc='The behavior for the appliedto. This is required for updating appliedto. There are three behaviors: Add, Delete and Update.'" +
                 " values='ADD,DELETE,UPDATE'/>" : "" )+
             "<input name='accountsreceivableid'            " +
             "desc='A reference to the Accounts Receivable account where the money received from this transaction will go. This may be done with its Id or its full Name.' />" +
             "<input name='accountsreceivablename'          " +
             "desc='A reference to the Accounts Receivable account where the money received from this transaction will go. This may be done with its Id or its full Name.' />" +
             "<input name='deposittoaccountid'              " +
             "desc='The account id that the payment should be deposited to.' />" +
             "<input name='deposittoaccountname'            " +
             "desc='The account name that the payment should be deposited to.' />" +
             "<input name='memo'                            " +
             "desc='A memo to appear on internal reports.' />" +
             "<input name='exchangerate'                    " +
             "desc='The exachange rate of the payment currency to the home currency.' />" +
             "<input name='totalamountinhomecurrency'       " +
             "desc='The total amount in home currency.' />" +
             "<input name='referencenumber'                 " +
             "desc='The number of the ReceivePayment' />" +
             "<input name='paymentmethodid'                 " +
             "desc='The id of the paymentmethod to update.' />" +
             "<input name='paymentmethodname'               " +
             "desc='A reference to the method of payment used. e.g. Cash.' />" +
             "<input name='date'                            " +
             "desc='The date of the transaction. The standard formatting for dates is YYYY-MM-DD; i.e., September 2, 2002 is formatted as 2002-09-02.' />";
   }

   /**
    * Reads the applied-to values as parallel lists indexed like appliedtorefid and writes them
    * onto the message's applied-to lines. In append mode the existing lines are cleared and one
    * line is added per row; otherwise each row is matched to an existing line by ref id and added,
    * updated or removed according to its behavior, and lines not named by any row can afterwards
    * be removed.
    */
   protected void applyToLines( RequestContext3 reqContext,
                              QbxmlMessageWriterK outMessage )
                              throws QbException3
   {
	   // In a ReceivePayment message, each AppliedTo aggregate represents the transaction that this part of the payment is being applied to.
	   boolean bReqUpdate = false;
	   // Snapshot of the ref ids present before this call edits the lines, filled only on the
	   // update path and read only by the absent-line deletion at the end.
	   String[] refidarr = null;
	   // The count of appliedtorefid values sets the number of rows; the other applied-to values
	   // are read at the same index, and values past this count in those lists are ignored.
	   int len = reqContext.getValueCount( "appliedtorefid" );
	   boolean appendonly = true;
	   // Append mode covers add requests and update requests whose message has no applied-to lines
	   // yet; any other case, including a mode other than 0 or 1, takes the update path.
	   if( getRequestMode() == 0 ||  //for add mode, we only support adding to applied to line.
		   ( getRequestMode() == 1  && 
				  outMessage.getAppliedToCount() == 0 ) ) 
	   {
		   appendonly = true;
	   } 
	   else
	   {
		   appendonly = false;
		   bReqUpdate = true;
	   }
	   if( appendonly )
	   {
		   // Starting from an empty list keeps line i in step with row i, since each row on the
		   // append path adds exactly one line.
		   outMessage.clearAppliedTo();
	   } 
	   else 
	   {
		   // Copied up front because additions and removals in the loop shift line positions and
		   // the count.
		   refidarr = new String[outMessage.getAppliedToCount()];
		   for( int i=0; i<outMessage.getAppliedToCount(); i++ ) 
		   {
			   refidarr[i] = outMessage.getAppliedToRefId( i );
		   }
	   }
	   // Comma-terminated list of ref ids named by non-ADD rows, for example "A,B," after rows for
	   // A and B; rows marked ADD are not listed.
	   String existedRefIds = "";
	   for( int i=0; i<len; i++ ) 
	   {
		   String reftmp = reqContext.getValueAt( "appliedtorefid", i );
		   String ammouttmp = reqContext.getValueAt("appliedtocreditappliedamount", i);
		   String cmemotmp = reqContext.getValueAt("appliedtocreditmemoid", i);
		   String disaid = reqContext.getValueAt("appliedtodiscountaccountid", i);
		   String disanam = reqContext.getValueAt("appliedtodiscountaccountname", i);
		   String disamount = reqContext.getValueAt("appliedtodiscountamount", i);
		   String payamount = reqContext.getValueAt("appliedtopaymentamount", i);
		   String behavestr = reqContext.getValueAt( "appliedto_behavior", i );

		   // Correct for the append path only, where the line for row i is the i-th one added; the
		   // update path below replaces it.
		   int target_index = i;
		   if( bReqUpdate ) 
		   {
			  // Each row on the update path must carry a behavior; a missing or empty one fails
			  // the whole call with error 500, possibly after earlier rows have already changed
			  // the message.
			  if( StringUtils2.isNullOrEmpty( behavestr ) )
			  {
				  throw ErrorFactory2.formatException( "500", "The {0} must be specified for Update items.", new Object[]{ "appliedto_behavior" } );
			  } 
			  // Behavior is compared case-insensitively. Any value other than ADD, including
			  // UPDATE, DELETE or an unknown word, targets the first line whose ref id equals the
			  // row's ref id, and appends a new line when none matches.
			  if( !behavestr.toUpperCase().equals( "ADD" ) )
			  {
				  existedRefIds += reftmp + ",";
				  boolean found = false;
				  for( int j=0; j<outMessage.getAppliedToCount(); j++ )
				  {
					  if( reftmp != null && reftmp.equals( outMessage.getAppliedToRefId( j ) ) ) 
					  {
						  found = true;
						  target_index = j;
						  break;
					  }
				  }
				  if( !found ) 
				  {
					  target_index = outMessage.getAppliedToCount();
					  outMessage.addAppliedTo();
				  }
			  } 
			  else 
			  {
				 target_index = outMessage.getAppliedToCount();
				 outMessage.addAppliedTo();
			  }
			  // A DELETE for a ref id that was not found removes the line just appended, leaving
			  // the count unchanged; in both cases the row's other values are skipped.
			  if( behavestr.toUpperCase().equals( "DELETE" ) ) 
			  {
				 outMessage.removeAppliedTo( target_index );
				 continue; 
			  }
		   } 
		   else
		   {
			   // On the append path, applied-to rows are accepted only when autoapply is empty or
			   // exactly "Custom" (case-sensitive); any other value fails with error 500.
			   if( !StringUtils2.isNullOrEmpty( reqContext.getValue("autoapply")) &&
				   !reqContext.getValue("autoapply").equals( "Custom" ) )
			   {
				   throw ErrorFactory2.formatException( "500", "AutoApply must be set to Custom if ApplyTo level details are specified when inserting a ReceivePayment!", new Object[]{});
			   }
				outMessage.addAppliedTo();
		   }
		   // Only values that pass isValueSet are written, so on update the fields a row leaves
		   // out keep the line's existing values.
		   if( isValueSet( reftmp ) )
			  outMessage.setAppliedToRefId( target_index, reftmp );
		   if( isValueSet( ammouttmp ) )
			  outMessage.setAppliedToCreditAppliedAmount( target_index, ammouttmp );
		   if( isValueSet( cmemotmp ) )
			  outMessage.setAppliedToCreditMemoId( target_index, cmemotmp );
		   if( isValueSet( disaid ) )
			  outMessage.setAppliedToDiscountAccountId( target_index, disaid );
		   if( isValueSet( disanam ) )
			  outMessage.setAppliedToDiscountAccountName( target_index, disanam );
		   if( isValueSet( disamount ) )
			  outMessage.setAppliedToDiscountAmount( target_index, disamount );
		   if( isValueSet( payamount ) ) 
			  outMessage.setAppliedToPaymentAmount( target_index, payamount );
	   }
	   // Absent-line deletion runs only on the update path and only when deleteabsentlines
	   // contains "receivepaymentlineitems" in any case; refidarr is always filled there because
	   // the update path took the snapshot branch.
	   if( bReqUpdate && !StringUtils2.isNullOrEmpty( reqContext.getValue("deleteabsentlines") ) &&
		   reqContext.getValue("deleteabsentlines").toLowerCase().contains( "receivepaymentlineitems" ) )
	   {
		   for( int i=0; i<refidarr.length; i++ ) 
           {
		      String stmp = refidarr[i];
		      // Wrapping both sides in commas matches whole ids only: with existedRefIds "A,B,"
		      // the string ",A,B," contains ",B," but not ",C," or ",AB,", so an original line C
		      // would be removed.
		      if( ("," + existedRefIds).indexOf( "," + stmp + "," ) == -1 )  //need to be deleted.
		      {
              // Positions have shifted since the snapshot, so the line is found again by ref id in
              // the current list and only the first match is removed.
              for( int j=0; j<outMessage.getAppliedToCount(); j++ ) 
              {
			      if( stmp.equals( outMessage.getAppliedToRefId( j ) ) ) 
			      {
					  outMessage.removeAppliedTo( j );
					  break;
				   }
			   }
		      }
		   }
	   }
   }
   
   /**
    * Copies each set scalar value from the context onto the message, then fills the applied-to
    * lines; unset values leave the message's existing fields untouched, which matters on update.
    */
   protected void populateRequest( RequestContext3 reqContext,
                                   QbxmlMessageWriterK outMessage )
                                   throws QbException3
   {
      String customername = reqContext.getValue("customername");
      if( isValueSet( customername ) )
          outMessage.setCustomerName(customername );
      String customerid = reqContext.getValue("customerid");
      if( isValueSet( customerid ) )
          outMessage.setCustomerId(customerid );
      String amttmp = reqContext.getValue("amount");
      if( isValueSet( amttmp ) )
          outMessage.setTotalAmount(amttmp );
      String autoapply = reqContext.getValue("autoapply");
      // The three autoapply names map to codes 2, 1 and 3, and writeSummaryFields maps the same
      // codes back; any other non-empty name is ignored here without error, though applyToLines
      // rejects it when applied-to rows are appended.
      if( !StringUtils2.isNullOrEmpty(autoapply) )
      {
     	 if( autoapply.equals( "ExistingTransactions") )
     		 outMessage.setAutoApply( 2 );
     	 else if( autoapply.equals( "FutureTransactions") )
     		 outMessage.setAutoApply( 1 );
     	 else if( autoapply.equals( "Custom") )
     		 outMessage.setAutoApply( 3 );
      }
      
      String acctid = reqContext.getValue("accountsreceivableid");
      if( isValueSet( acctid ) )
      	  outMessage.setARAccountId(acctid );
      String acctname = reqContext.getValue("accountsreceivablename");
      if( isValueSet( acctname ) )
           outMessage.setARAccountName(acctname );
      String depacctid = reqContext.getValue("deposittoaccountid");
      if( isValueSet( depacctid ) )
           outMessage.setDepositToAccountId(depacctid );
      String depacctname = reqContext.getValue("deposittoaccountname");
      if( isValueSet( depacctname ) )
           outMessage.setDepositToAccountName(depacctname );
      String memo = reqContext.getValue("memo");
      if( isValueSet( memo ) )
           outMessage.setMemo(memo );
      
      String referencenumber = reqContext.getValue("referencenumber");
      if( isValueSet( referencenumber ) )
          outMessage.setRefNumber(referencenumber );
      
      String paymentmthod = reqContext.getValue("paymentmethodname");
      if( isValueSet( paymentmthod ) )
          outMessage.setPaymentMethodName(paymentmthod );
      
      String paymentmthodid = reqContext.getValue("paymentmethodid");
      if( isValueSet( paymentmthodid ) )
        outMessage.setPaymentMethodId(paymentmthodid );
      
      String datetmp = reqContext.getValue( "date" );
      if( isValueSet( datetmp ) )
      {
    	  outMessage.setTxnDate( toQbDate( datetmp ) );
      }
      // Called last, so an error it throws comes after the scalar fields above are already set on
      // the message.
      applyToLines( reqContext, outMessage );
   }
   
   /**
    * Adds custom fields from the parallel customfield_name and customfield_value lists. The
    * IncludeRetElements config is set first in every case; get is called with the current
    * transaction id once before the fields when any names are supplied, and once more after them
    * only if at least one field was set. Null or empty names are skipped, and a null value becomes
    * the empty string.
    */
   protected void addCustomFields( RequestContext3 reqContext,
		      						 QbxmlMessageWriterK reqBody )
   					throws QbException3
   {
	   int count = reqContext.getValueCount( "customfield_name" );
	   boolean added = false;
	   reqBody.config( "IncludeRetElements=TxnID,EditSequence,DataExtRet" );
	   if( count > 0 ) 
	   {
		   reqBody.get( reqBody.getTxnId() );
	   }
		   
	   for( int i=0; i<count; i++ ) 
	   {
		   String name = reqContext.getValueAt( "customfield_name", i );
		   if( StringUtils2.isNullOrEmpty( name ) )
			   continue;
		   String value = reqContext.getValueAt( "customfield_value", i );
		   if( value == null )
		      value = "";
		   reqBody.setCustomField( name, value );
		   added = true;
	   }
	   if( added )
		   reqBody.get( reqBody.getTxnId() );		   
   }

   /**
    * Uses an empty filter, which writeSummaryFields treats as all fields; rowpath is not used.
    */
   protected void buildResponse( RequestContext3 reqContext,
                                 QbxmlMessageWriterK inMessage,
                                 String rowpath )
                                 throws QbException3
   {
	  Vector<String> outputFields = new Vector<String>();
      buildResponseWithFilter( reqContext, inMessage, "", outputFields );
   }

   /**
    * Ignores rowpath and passes empty nextuid and nextitemstr, so "rows@next" is written as empty
    * and the value cleared by writeOutput is the one stored under the empty name.
    */
   protected void buildResponseWithFilter( RequestContext3 reqContext,
                                           QbxmlMessageWriterK inMessage,
                                           String rowpath,
                                           Vector<String> outputFields )
                                           throws QbException3
   {
      writeOutput( reqContext, inMessage, "", "", outputFields );
   }
   
   /**
    * When outputitem is exactly "applyto", each applied-to line becomes its own committed row that
    * also carries the summary fields; otherwise the summary fields and applied-to outputs are
    * written once without commitRow here, followed by rows@next and the clearing of the nextuid
    * value. The response is logged before any output is written.
    */
   protected void writeOutput( RequestContext3 reqContext, 
                               QbxmlMessageWriterK inbody,
                               String nextuid,
                               String nextitemstr,
                               Vector<String> outputFields )
                               throws QbException3
   {
      logResponse( reqContext, inbody );
      isFrozenFlag = true;
      String outputitem = reqContext.getValue("outputitem");
      if( !StringUtils2.isNullOrEmpty(outputitem) && outputitem.equals( "applyto" ) )
      {
   	       writeAppliedToRows( reqContext, inbody, true, nextitemstr, outputFields );
      } 
      else
      {
            writeSummaryFields( reqContext, inbody, outputFields );
            writeAppliedToRows( reqContext, inbody, false, nextitemstr, outputFields );
            reqContext.setOutput("rows@next", nextitemstr );
            reqContext.putValue( nextuid, (String)null );
      }
   }
   
   /**
    * An empty filter selects every field; otherwise a field is written only when the filter
    * contains its response element name, such as "TxnID" for id or "CustomerRef" for both customer
    * outputs. Fields read through config, and the date, are written only when non-empty.
    */
   private void writeSummaryFields( RequestContext3 reqContext, 
		                            QbxmlMessageWriterK inbody,
		                            Vector<String> filterOutput )
		                            throws QbException3
   {
	   int of = filterOutput.size();
	   if ( of == 0 || filterOutput.contains( "TxnID" ) )
	   {
		   reqContext.setOutput("id", inbody.getTxnId() );
	   }
	   
	   if ( of == 0 || filterOutput.contains( "RefNumber" ) )
	   {
	       reqContext.setOutput("referencenumber", inbody.getRefNumber() );
	   }

	   if ( of == 0 || filterOutput.contains( "UnusedPayment" ) )
	   {
	       reqContext.setOutput("unusedpayment", inbody.getUnusedPayment() );
	   }
       
	   if ( of == 0 || filterOutput.contains( "TotalAmount" ) )
	   {
		   reqContext.setOutput("amount", inbody.getTotalAmount() );
	   }
	   
	   if ( of == 0 || filterOutput.contains( "TxnNumber" ) )
	   {
       reqContext.setOutput("txnnumber", inbody.config( "TransactionNumber" ) );
	   }
       if ( of == 0 || filterOutput.contains( "Memo" ) )
    	   reqContext.setOutput("memo", inbody.getMemo() );
       // autoapply is written regardless of the filter, and a code other than 1, 2 or 3 writes
       // nothing.
       if( inbody.getAutoApply() == 2 )
           reqContext.setOutput("autoapply", "ExistingTransactions" );
       else if( inbody.getAutoApply() == 1 ) 
           reqContext.setOutput("autoapply", "FutureTransactions");
       else if( inbody.getAutoApply() == 3 ) 
           reqContext.setOutput("autoapply", "Custom");
       
       if ( of == 0 || filterOutput.contains( "ARAccountRef" ) )
       {
            reqContext.setOutput("accountsreceivablename", inbody.getARAccountName() );
            reqContext.setOutput("accountsreceivableid", inbody.getARAccountId() );
       }
       if ( of == 0 || filterOutput.contains( "CustomerRef" ) )
       {
           reqContext.setOutput("customername", inbody.getCustomerName() );
           reqContext.setOutput("customerid", inbody.getCustomerId() );
       }
       if ( of == 0 || filterOutput.contains( "DepositToAccountRef" ) )
       {
           reqContext.setOutput("deposittoaccountname", inbody.getDepositToAccountName() );
           reqContext.setOutput("deposittoaccountid", inbody.getDepositToAccountId() );
       }
       if ( of == 0 || filterOutput.contains( "PaymentMethodRef" ) )
       {
           reqContext.setOutput("paymentmethodname", inbody.getPaymentMethodName() );
           reqContext.setOutput("paymentmethodid", inbody.getPaymentMethodId() );
       }
       
       if(( of == 0|| filterOutput.contains( "ExchangeRate" )) && !StringUtils2.isNullOrEmpty(inbody.config( "ExchangeRate" ) ))
          reqContext.setOutput("exchangerate", inbody.config( "ExchangeRate" ));
       
       if(( of == 0|| filterOutput.contains( "TotalAmountInHomeCurrency" )) && !StringUtils2.isNullOrEmpty(inbody.config( "TotalAmountInHomeCurrency" )) )
            reqContext.setOutput("totalamountinhomecurrency", inbody.config( "TotalAmountInHomeCurrency" ));
       
       if(( of == 0|| filterOutput.contains( "TimeCreated" )) && !StringUtils2.isNullOrEmpty(inbody.config( "TimeCreated" )) )
             reqContext.setOutput("timecreated", inbody.config( "TimeCreated" ));
       
       if(( of == 0|| filterOutput.contains( "TimeModified" )) && !StringUtils2.isNullOrEmpty(inbody.config( "TimeModified" )) )
             reqContext.setOutput("timemodified", inbody.config( "TimeModified" ));
       
       if( ( of == 0|| filterOutput.contains( "TxnDate" ) ) &&
          !StringUtils2.isNullOrEmpty(inbody.getTxnDate()) )
             reqContext.setOutput("date", inbody.getTxnDate() );
       
       // Custom field outputs are read from the response XML on every call, whatever the filter.
       readCustomFieldOutputs( reqContext, inbody.getResponseXml() );
   }

   /**
    * The applied-to outputs are written for every line regardless of the filter, which only
    * reaches the summary fields. With bWriteOut set, each line also repeats the summary fields and
    * is committed as its own row, so three lines give three rows; without it no row is committed
    * here.
    */
   private void writeAppliedToRows( RequestContext3 reqContext, 
   								QbxmlMessageWriterK inbody,
   								boolean bWriteOut,
	                            String nextitemstr,
	                            Vector<String> filterOutput )
	                            throws QbException3
   {
	  int len = inbody.getAppliedToCount();
	  for( int i=0; i< len; i++) 
	  {
          reqContext.setOutput("appliedtoamount#", inbody.getAppliedToAmount( i ) );
          reqContext.setOutput("appliedtobalanceremaining#", inbody.getAppliedToBalanceRemaining( i ) );
          reqContext.setOutput("appliedtocreditappliedamount#", inbody.getAppliedToCreditAppliedAmount( i ) );
          reqContext.setOutput("appliedtocreditmemoid#", inbody.getAppliedToCreditMemoId( i ) );
          reqContext.setOutput("appliedtodiscountaccountid#", inbody.getAppliedToDiscountAccountId( i ) );
          reqContext.setOutput("appliedtodiscountaccountname#", inbody.getAppliedToDiscountAccountName( i ) );
          reqContext.setOutput("appliedtodiscountamount#", inbody.getAppliedToDiscountAmount( i ) );
          reqContext.setOutput("appliedtopaymentamount#", inbody.getAppliedToPaymentAmount( i ) );
          reqContext.setOutput("appliedtorefid#", inbody.getAppliedToRefId( i ) );
          reqContext.setOutput("appliedtoreferencenumber#", inbody.getAppliedToRefNumber( i ) );
          // The transaction date is skipped when empty, while the other applied-to values are
          // written as returned.
          if( !StringUtils2.isNullOrEmpty(inbody.getAppliedToTxnDate( i )) )
             reqContext.setOutput("appliedtotxndate#", inbody.getAppliedToTxnDate( i ) );
          reqContext.setOutput("appliedtotxntype#", inbody.getAppliedToTxnType( i ) );
          if( bWriteOut )
          {
             writeSummaryFields( reqContext, inbody, filterOutput );
             reqContext.setOutput("rows@next", nextitemstr );
             reqContext.commitRow();
          }
	  }
   }
   
   /**
    * Does nothing unless a "logfile" value is set; mode 1 logs the request XML as an update, mode
    * 0 as an add, and any other mode only the class type name, all at level 3 on the sink looked
    * up by that name.
    */
   protected void logRequest( RequestContext3 reqContext, 
			   QbxmlMessageWriterK reqBody )
			   throws QbException3
   {
       String name = reqContext.getValue( "logfile" );
       if( StringUtils2.isNullOrEmpty(name) )
          return;
       String str = "";
       if( getRequestMode() == 1 )
       {
    	     str += "Update request:\r\n" + reqBody.getRequestXml() + "\r\n";
       }
       else if( getRequestMode() == 0 )
       {
    	     str += "Add request:\r\n" + reqBody.getRequestXml() + "\r\n";
       }
       else
       {
         str += StringUtils2.typeName(this) + " request sent\r\n";
       }
       EventLogSink.lookup( name ).log(3, "\r\n" + str );
   }

   /**
    * Same condition, sink and level as logRequest, logging the response XML.
    */
   protected void logResponse( RequestContext3 reqContext, QbxmlMessageWriterK inMessage )
                                throws QbException3
   {
      String name = reqContext.getValue( "logfile" );
      if( StringUtils2.isNullOrEmpty(name) )
         return;
      EventLogSink.lookup( name ).log(3,
                                                   "\r\nResponse:\r\n" +
                                                   inMessage.getResponseXml() );
   }
}
