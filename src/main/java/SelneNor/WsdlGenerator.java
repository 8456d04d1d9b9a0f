/*
 * Builds a WSDL document as a string for one document/literal SOAP operation. getServiceName
 * derives the service name from the current request's resource path, and generateWsdl uses it to
 * name every part while appending types, two messages, a port type, a binding and a service to one
 * StringBuffer in that order. The schema is built from the operation's input and output field
 * lists, filtered by how often the data item uses each field when it has wildcard fields. The
 * class shares only the static constants below and keeps no instance state.
 */
package SelneNor;

import java.util.Vector;

/**
 * WSDL reflection
 */
public class WsdlGenerator	{
	/**
	 * The message names are fixed, so every generated document reuses soapReq and soapResp
	 * whatever the service is called.
	 */
	static final String requestMessageName = "soapReq";
	static final String responseMessageName = "soapResp";
	static final String soapHttpTransport = "http://schemas.xmlsoap.org/soap/http";
	static final String soapBindingNs = "http://schemas.xmlsoap.org/wsdl/soap/";
	
	static final String tnsPrefix = "tns";
	
	static final String wsdlNs = "http://schemas.xmlsoap.org/wsdl/";
	static final String xmlSchemaNs = "http://www.w3.org/2001/XMLSchema";
	
	/**
	 * Used as the WSDL target namespace, as the schema target namespace and as the prefix of every
	 * soapAction.
	 */
	static final String serviceNamespace = "http://www.connector.example/ns?Ops/v2/anonymous/";
	
	
	///////////////////////////////////////////////////////////////////////////
	// METHODS
	static String getServiceName() {
		// Without a current request context the fallback name is used.
		if (RequestContext2.get() != null ) {		
			SourceUri uri = RequestContext2.get().getResource();						
			try {
				PathResolver pathResolver = new PathResolver(uri.getPath());
				String name = PathJoiner.getFileName(pathResolver.resolve());
				// Only the text before the first dot is kept, e.g. orders.rsb becomes orders and
				// a.b.rsb becomes a; a name starting with a dot is left whole because i is 0.
				int i = name.indexOf('.');
				if (i > 0)
					name = name.substring(0, i);
				return name;
			}
			catch(Exception ex) {
			}
		}

		// Also reached when resolving the path throws, since the catch block swallows the
		// exception.
		return "RSBCall";
	}

	// Generates the WSDL
	public String generateWsdl(OperationInfo oi,DataItem ctx) {
		String baseUrl = getBaseUrl();
		
		String targetNs = serviceNamespace;
		// service name
		String serviceName = getServiceName();
		
		// Every name is derived from the service name, e.g. orders gives elements orders and
		// ordersResponse, item type ordersResponseItem, ordersPortType, ordersBinding,
		// ordersService and ordersPort.
		String inputElem = serviceName; 
		String outputElem = serviceName + "Response";
		
		// Stream
		StringBuffer sb = new StringBuffer();
				
		// The tns prefix is declared here for targetNs, and it stays in scope for the tns:
		// references inside the nested schema, messages, port type and binding.
		sb.append("<definitions name='ServiceHub' ")
			.append("targetNamespace='").append(targetNs).append("' ")
			.append("xmlns:tns='").append(targetNs).append("' ")
			.append("xmlns:soap='").append(soapBindingNs).append("' ")
			.append("xmlns='").append(wsdlNs).append("'>\r\n");
		
		// types
		sb.append("<types>\r\n");
		appendSchema(sb, inputElem, outputElem, oi.inputs, oi.outputs, ctx);
		sb.append("</types>\r\n");
	
		// request and response messages
		appendMessage(sb, requestMessageName, tnsPrefix + ':' + inputElem);

		// The message parts point at the schema elements built by appendSchema, so the names
		// passed here must match inputElem and outputElem; the service address appended afterwards
		// is the base URL followed by ?@soap=.
		appendMessage(sb, responseMessageName, tnsPrefix + ':' + outputElem);
		

		// add port				
		appendPortType(sb, serviceName, requestMessageName, responseMessageName);
			
		// soap binding
		appendBinding(sb, serviceName);
			
		// soap endpoint
		appendService(sb, serviceName, oi.description, baseUrl + "?@soap=");

		// finalize definition
		sb.append("</definitions>");
		
		return sb.toString();
	}	
	
	
	private String getBaseUrl() {
		return PathJoiner.getBaseUrl();
	}
	
	
	private boolean hasWildcardAttributes( DataItem ctx ) {
		Vector<FieldDefinition> attributes = ctx.getFields("*");
		// More than one field matching * counts as wildcard; appendSchema then keeps only fields
		// whose usage count is above zero.
		return ( attributes.size() > 1 );
	}
	
	// Binding
	private void appendBinding(StringBuffer sb, String serviceName) {
		// Document style with literal bodies; the soapAction is the service namespace, a #, and
		// the service name.
		sb.append("<binding name='").append(serviceName + "Binding").append("' ")
			.append("type='").append(tnsPrefix).append(':')
			.append(serviceName + "PortType").append("'>\r\n")
			.append("<soap:binding transport='").append(soapHttpTransport).append("'/>\r\n")
			.append("<operation name='").append(serviceName).append("'>\r\n")
			.append("<soap:operation style='document' soapAction='")
			.append(serviceNamespace).append('#').append(serviceName)
			.append("'/>\r\n")
			.append("<input>")
			.append("<soap:body use='literal'/>")
			.append("</input>\r\n")
			.append("<output>")
			.append("<soap:body use='literal'/>")
			.append("</output>\r\n")
		    .append("</operation>\r\n")
		    .append("</binding>\r\n");
	}
	
	// Messages
	private void appendMessage(StringBuffer sb, String msgName, String elementName) {
		sb.append("<message name='").append(msgName).append("'>\r\n")				
			.append("<part name='parameters' element='")
			.append(elementName)
			.append("'/>\r\n")
			.append("</message>\r\n");
	}
	
	// Type
	private void appendPortType(StringBuffer sb, String serviceName,
			String inputMsg, String outputMsg) {
		sb.append("<portType name='").append(serviceName + "PortType").append("'>\r\n")
			.append("<operation name='").append(serviceName).append("'>\r\n")
			.append("<input message='").append(tnsPrefix).append(':')
			.append(inputMsg).append("'/>\r\n")
			.append("<output message='").append(tnsPrefix).append(':')
			.append(outputMsg).append("'/>\r\n")
			.append("</operation>\r\n")
			.append("</portType>\r\n");
	}
	
	// Schema
	private void appendSchema(StringBuffer sb, String inputElem, String outputElem, Vector inputs, Vector outputs, DataItem ctx) {		
		boolean hasWildcard = hasWildcardAttributes( ctx );

		// schema header
		sb.append("<schema targetNamespace='").append(serviceNamespace).append("' ")
			.append("xmlns='").append(xmlSchemaNs).append("' ")
			.append("elementFormDefault='qualified'>\r\n");
		
		boolean outputWildcard = false;
		
		// An output field named exactly * switches the response to the generic RSBItem and RSBAttr
		// name-and-value types instead of per-field elements.
		for (int i = 0; i < outputs.size(); i++) {
			FieldDefinition fd = ((FieldDefinition)outputs.get(i));
			if (fd.name.equals("*"))
				outputWildcard = true;
		}
		
		if (outputWildcard) {
			sb.append("<complexType name='RSBAttr'>\r\n")
			  .append("<sequence>\r\n")
			  .append("<element name='Name' type='string' />\r\n")
			  .append("<element name='Value' type='string' minOccurs='0' maxOccurs='unbounded' />\r\n")
			  .append("</sequence>\r\n")
			  .append("</complexType>\r\n")

			  .append("<complexType name='RSBItem'>\r\n")
			  .append("<sequence>\r\n")				
			  .append("<element name='Attr' type='tns:RSBAttr' minOccurs='0' maxOccurs='unbounded' />\r\n")
			  .append("</sequence>\r\n")
			  .append("</complexType>\r\n");
		}
		else {
			sb.append("<complexType name='" + outputElem + "Item'>\r\n")
			.append("<sequence>\r\n");
		
			for (int i = 0; i < outputs.size(); i++) {
				FieldDefinition fd = ((FieldDefinition)outputs.get(i));
				String fieldName = fd.name;				
				int usageCount = 0;
				
				// A failing usage lookup leaves the count at 0, which drops the field only when
				// hasWildcard is true.
				try {
					usageCount = ctx.getUsageCount(fieldName);
				}
				catch(Exception ex) {
				}
				
				if (!hasWildcard || usageCount > 0) {					
					String maxOccurs = "1";
					// A # anywhere after the first character makes the element repeatable and
					// removes the last character, e.g. column_value# becomes column_value with
					// maxOccurs unbounded.
					if (fieldName.indexOf('#') > 0) {
						fieldName = fieldName.substring(0, fieldName.length() - 1);
						maxOccurs = "unbounded";
					}
					
					sb.append("<element name='" + 
							fieldName + "' type='" + 
							getXmlType(fd) + 
							"' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
				}
			}
			
			sb.append("</sequence>\r\n")
			  .append("</complexType>\r\n");
		}

		// input definition
		sb.append("<element name='").append(inputElem).append("'>\r\n")
		        .append("<complexType><sequence>\r\n");
		
					
		// Input fields follow the same filtering and # rules as the outputs, but go into an
		// anonymous complex type inside the request element.
		for (int i = 0; i < inputs.size(); i++) {
			FieldDefinition fd = ((FieldDefinition)inputs.get(i));
			String fieldName = fd.name;			
			int usageCount = 0;
			
			try {
				usageCount = ctx.getUsageCount(fieldName);
			}
			catch(Exception ex) {
			}
			
			if (!hasWildcard || usageCount > 0) {					
				String maxOccurs = "1";
				if (fieldName.indexOf('#') > 0) {
					fieldName = fieldName.substring(0, fieldName.length() - 1);
					maxOccurs = "unbounded";
				}
				
				sb.append("<element name='" + 
						fieldName + "' type='" + 
						getXmlType(fd) + 
						"' minOccurs='0' maxOccurs='" + maxOccurs + "' />\r\n");
			}					
		}
		
		sb.append("</sequence></complexType>\r\n")
	      .append("</element>\r\n");
	        
		// output definition
		sb.append("<complexType name='").append(outputElem).append("'><sequence>\r\n");
		
		// The response type always wraps zero or more Item elements, typed by whichever item type
		// was emitted above.
		if (outputWildcard) {
			sb.append("<element name='Item' type='tns:RSBItem' minOccurs='0' maxOccurs='unbounded'/>");
		}
		else {			
			sb.append("<element name='Item' type='tns:" + outputElem + "Item" + "' minOccurs='0' maxOccurs='unbounded'/>");
		}
		
		// The response element is declared after its named type and refers to it through the tns
		// prefix.
		sb.append("</sequence></complexType>\r\n")				
		  .append("<element name='").append(outputElem).append("' type='tns:").append(outputElem).append("' />\r\n")
		  .append("</schema>\r\n");
	}
	

	// Service (endpoint)
	private void appendService(StringBuffer sb, String serviceName, String documentation, String baseUrl) {
		// address
		sb.append("<service name='").append(serviceName + "Service").append("'>\r\n")
		   .append("<documentation>").append(documentation).append("</documentation>\r\n")
		   .append("<port name='").append(serviceName + "Port").append("' binding='").append(tnsPrefix).append(':')
		   .append(serviceName + "Binding").append("'>\r\n")
		   .append("<soap:address location='").append(baseUrl).append("'/>\r\n")
		   .append("</port>\r\n")
		   .append("</service>\r\n");
	}
	
	private String getXmlType(FieldDefinition field) {
		// Because the schema's default namespace is XML Schema, a field without a data type maps
		// to the built-in string; otherwise dataType is written as given.
		if (PathJoiner.isEmpty(field.dataType))
			return "string";
		else
			return field.dataType;
	}	
	
}
