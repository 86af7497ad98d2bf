/*
 * Sends IHE XDS/XCA SOAP transactions for one configured consumer. Stored queries, multi-patient
 * queries and cross-gateway fetches pass through storedQuery, makeRequest and
 * parseRegistryResponse. Document and imaging retrievals first resolve a repository URL, then
 * build a request DOM and pass through the private retrieveDocument and makeRetrieve. Every
 * transaction copies the audit parameter's user, organisation and patient into a
 * SoapTransactionParameter before the inherited createSoap or createSoapAttachment builds the
 * message and the inherited request sends it. Many failure branches write an audit record with
 * outcome "4" before throwing, while a successful exchange is audited with "0" only when the
 * consumer's write-audit flag is set.
 */
package com.lanbelor.xds.query.io;

import com.lanbelor.configuration.xds.actor.XdsConsumerCreator;
import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.exception.SoapFaultException;
import com.lanbelor.soap.fault.Fault;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.parameter.SoapTransactionParameter;
import com.lanbelor.soap.parameter.SoapTransactionPatientData;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XcaEndpoint;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMapperInitiatingException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingAccessException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingException;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapper;
import com.lanbelor.xds.io.retrieve.RepositoryUrlMapperClient;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.ssl.XdsSSLSocketSetup;
import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;
import com.melvitro.log.base.ActiveParticipant;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.naming.NamingException;
import javax.net.ssl.SSLException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relies on the SoapClient superclass for request, getDuration, createSoap, createSoapAttachment
 * and setLogOutputStream. The instance keeps one consumer configuration and one repository URL
 * mapper across all its calls.
 */
public class XdsConsumerRequest extends SoapClient
{
	/**
	 * Only init assigns this field. makeRequest and makeRetrieve read its write-audit flag on
	 * every successful call, so it must be non-null before any request is sent.
	 */
	private XdsConsumer xdsConsumer = null;

	
	/**
	 * Builds the consumer from the default configuration. A failure while loading it is printed
	 * and thrown as an IllegalStateException, so no request object without a consumer is built.
	 */
	public XdsConsumerRequest()
	{
		// The client name given to SoapClient is fixed here, while the other constructors derive
		// it from the consumer's device name.
		super("XdsConsumer.default");
		XdsConsumerCreator consumer = new XdsConsumerCreator();
		try {
			// config(null) supplies the consumer, and init stores it. Each catch below only prints
			// the trace, so the null check that follows decides whether construction fails.
			init(consumer.config(null));
		}
		catch (NamingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The field stays null when config threw, because init never ran. It also stays null when
		// config returned null, because init then stores that null after its own SSL step fails or
		// succeeds.
		if (this.xdsConsumer == null) {
			throw new IllegalStateException("Cannot load the default XDS consumer configuration");
		}
	}
	
	
	/**
	 * The device name becomes part of the client name: a device named "cons1" yields
	 * "XdsConsumer.cons1". A null consumer fails on getXdsDeviceName before init is reached.
	 */
	public XdsConsumerRequest(XdsConsumer consumer)
	{
		super("XdsConsumer."+consumer.getXdsDeviceName());
		init(consumer);
	}
	
	
	/**
	 * The log stream is set only after init, so the SSL status line that init prints still goes to
	 * System.out and not to this stream.
	 */
	public XdsConsumerRequest(XdsConsumer consumer, OutputStream log_stream) throws Exception
	{
		super("XdsConsumer."+consumer.getXdsDeviceName());
		this.init(consumer);
		this.setLogOutputStream(log_stream);
	}
	
	
	/**
	 * Tries to configure SSL for the consumer and prints which mode resulted. Any exception from
	 * the SSL setup is printed and reported as "without SSL" instead of being rethrown.
	 */
	private void init(XdsConsumer consumer)
	{
		try {
			if (XdsSSLSocketSetup.getInstance().setupSSL(consumer)) {
				System.out.println("-------------------> XDS-Consumer with SSL <-------------------");
			}
			else {
				System.out.println("-------------------> XDS-Consumer without SSL <-------------------");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("-------------------> XDS-Consumer without SSL <-------------------");
		}
		
		// The consumer is stored whatever the SSL outcome, so a constructor that reaches init
		// always ends with this field set to its argument.
		this.xdsConsumer = consumer;
	}
	
	
    /**
     * All three public query methods share the private storedQuery and differ only in the SOAP
     * action attached to the endpoint. This one uses the ITI registry stored query action.
     */
    public SOAPMessage storedQuery(XdsAuditParameter auditParameter, 
    							   Document metadata, 
    							   SoapEndpoint endpoint) throws	QueryCreationException, 
    																ResultParserException, 
    																QueryFailedException, 
    																SoapRequestException
    {
        return this.storedQuery(auditParameter, metadata, new SoapParameter(endpoint, "urn:ihe:iti:2007:RegistryStoredQuery"));
    }
    
    
    public SOAPMessage multiplePatientQuery(XdsAuditParameter auditParameter, 
    										Document metadata, 
    										SoapEndpoint endpoint) throws	QueryCreationException, 
																			ResultParserException, 
																			QueryFailedException, 
																			SoapRequestException
    {
        // Uses the same path as storedQuery but with the multi-patient stored query action, so the
        // reply is still checked for an AdhocQueryResponse.
        return this.storedQuery(auditParameter, metadata, new SoapParameter(endpoint, "urn:ihe:iti:2009:MultiPatientStoredQuery"));
    }
    
    
    public SOAPMessage fetchRequest(XdsAuditParameter auditParameter, 
    								Document metadata, 
    								SoapEndpoint endpoint) throws	QueryCreationException, 
    																ResultParserException, 
    																QueryFailedException, 
    																SoapRequestException
    {
        // The cross-gateway fetch also goes through the registry response check, so its reply must
        // contain an AdhocQueryResponse with a status attribute.
        return this.storedQuery(auditParameter, metadata, new SoapParameter(endpoint, "urn:ihe:iti:2011:CrossGatewayFetch"));
    }
    
    
    private SOAPMessage storedQuery(XdsAuditParameter auditParameter, 
    								Document metadata, 
    								SoapParameter soapParameter) throws	QueryCreationException, 
    																	ResultParserException, 
    																	QueryFailedException, 
    																	SoapRequestException
    {
        // A missing endpoint is audited and rejected before the audit parameter's destination is
        // touched, so the audit record carries whatever destination it held before the call.
        if (soapParameter.getEndpoint() == null) {
            XdsAudit.logStoredQuery(auditParameter, "4");
            throw new QueryFailedException("No registry endpoint set");
        }
        // Destination and assertion must be set before the transaction parameter is built, because
        // auditParameterToTransactionParameter reads getDestination from this same audit
        // parameter.
        auditParameter.setDestination(soapParameter.getEndpoint().getEndpoint());
        auditParameter.setAssertion(soapParameter.getEndpoint().getSecurityTokens());
        
        SOAPMessage soap_request = null;
        try {
        	SoapTransactionParameter transaction = auditParameterToTransactionParameter(auditParameter);
        	soapParameter.setSoapTransactionParameter(transaction);
        	
            // Any exception from converting or building the message, checked or not, is audited
            // and wrapped in QueryCreationException with the cause kept.
            soap_request = createSoap(soapParameter, metadata);
        }
        catch (Exception e) {
            e.printStackTrace();
            
            XdsAudit.logStoredQuery(auditParameter, "4");
            throw new QueryCreationException("Cannot create the SOAP message!", e);
        }
        
        // The URL passed on is the same string just stored as the audit destination, so the two
        // agree in makeRequest's error messages.
        return this.makeRequest(auditParameter, soapParameter.getEndpoint().getEndpoint(), soap_request);
    }
    
    
    /**
     * Flattens the audit parameter into the values SoapTransactionParameter needs. A null user or
     * organisation leaves its name and id null instead of failing.
     */
    private SoapTransactionParameter auditParameterToTransactionParameter(XdsAuditParameter audit_parameter)
    {
    	String user = null;
    	String user_id = null;
    	String organisation = null;
    	String organisation_id = null;
    	
    	ActiveParticipant ap = audit_parameter.getUser();
    	if (ap != null) {
    		user = ap.getName();
    		user_id = ap.getId();
    	}
    	
    	// The same local variable is reused for the organisation after the user values have been
    	// copied out.
    	ap = audit_parameter.getOrganization();
    	if (ap != null) {
    		organisation = ap.getName();
    		organisation_id = ap.getId();
    	}

    	SoapTransactionParameter parameter = new SoapTransactionParameter(audit_parameter.getTransactionID(), 
    																	  audit_parameter.getDestination(), 
    																	  user, 
    																	  user_id, 
    																	  audit_parameter.getUserType(), 
    																	  organisation, 
    																	  organisation_id);
    	
    	// Patient data is attached only for a non-empty ID: null or "" adds none, while
    	// "123^^^&1.2&ISO" would be wrapped as given.
    	String patientID = audit_parameter.getPatientID();
    	if ((patientID != null) && (patientID.length() != 0)) {
    		parameter.setPatientData(new SoapTransactionPatientData(patientID));
    	}

    	return parameter;
    }
    
    
    /**
     * 
     * @param audit_parameter XdsAuditParameter
     * @param url String
     * @param soap_request SOAPMessage
     * @return the soap response
     * @throws SoapRequestException
     * @throws ResultParserException
     * @throws QueryFailedException
     */
    private SOAPMessage makeRequest(XdsAuditParameter audit_parameter, 
    								String url, 
    								SOAPMessage soap_request) throws SoapRequestException, 
    																 ResultParserException, 
    																 QueryFailedException
    {
        // Every transport catch records the elapsed time from SoapClient first, so the failure
        // audit carries a duration, then audits and rethrows as SoapRequestException.
        SOAPMessage soap_response = null;
        try {
        	soap_response = this.request(soap_request, url);
            audit_parameter.setDuration(this.getDuration());
        }
        catch (SOAPException e) {
            e.printStackTrace();
            
            // SOAP-level, SOAP fault and malformed-URL failures are audited as a failed stored
            // query. Only the SSL branch below uses logSSLFailure instead.
            audit_parameter.setDuration(this.getDuration());
            XdsAudit.logStoredQuery(audit_parameter, "4");
            throw new SoapRequestException("Error during connect to "+url+" "+e.getMessage(), e);
        }
        catch (SoapFaultException e) {
        	e.printStackTrace();
        	
            audit_parameter.setDuration(this.getDuration());
        	XdsAudit.logStoredQuery(audit_parameter, "4");
            throw new SoapRequestException("Error during connect to "+url+" "+e.getMessage(), e);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        	
            audit_parameter.setDuration(this.getDuration());
        	XdsAudit.logStoredQuery(audit_parameter, "4");
            throw new SoapRequestException("Error creating URL "+audit_parameter.getDestination()+" "+e.getMessage(), e);
        }
        catch (SSLException e) {
        	e.printStackTrace();
        	
            audit_parameter.setDuration(this.getDuration());
        	XdsAudit.logSSLFailure(audit_parameter);
            throw new SoapRequestException("Error during ssl connect to "+url+" "+e.getMessage(), e);
        }
        
        try {
            // parseRegistryResponse throws on a SOAP fault, a missing status or a failure status,
            // so the success audit below is reached only for a usable registry response.
            SOAPBody body = soap_response.getSOAPBody();
            this.parseRegistryResponse(body, audit_parameter);
            
        	if (this.xdsConsumer.isWriteAudit()) {
        		XdsAudit.logStoredQuery(audit_parameter, "0");
        	}
        }
        catch (SOAPException e) {
            // A failure to read the SOAP body is wrapped without an audit record, unlike the
            // transport failures above.
            throw new ResultParserException("Error parsing SoapMessage", e);
        }
        
        return soap_response;
    }
    
    
    /**
     * 
     * @param auditparameter XdsAuditParameter
     * @param soap_request SOAPMessage
     * @return the soap response
     * @throws SoapRequestException
     */
    private SOAPMessage makeRetrieve(XdsAuditParameter auditparameter, 
    								 SOAPMessage soap_request) throws SoapRequestException
    {
        // The target URL comes from the audit parameter's destination, which both retrieve entry
        // points set to the resolved endpoint just before this call.
        SOAPMessage soap_response = null;
        try {
        	soap_response = this.request(soap_request, auditparameter.getDestination());
            auditparameter.setDuration(this.getDuration());
        }
        catch (SOAPException e) {
        	e.printStackTrace();
        	
            auditparameter.setDuration(this.getDuration());
            XdsAudit.logRetrieveDocument(auditparameter, "4");
            throw new SoapRequestException("Error during connect to "+auditparameter.getDestination()+" "+e.getMessage(), e);
        }
        catch (SoapFaultException e) {
        	e.printStackTrace();
        	
            auditparameter.setDuration(this.getDuration());
            XdsAudit.logRetrieveDocument(auditparameter, "4");
            throw new SoapRequestException("Error during connect to "+auditparameter.getDestination()+" "+e.getMessage(), e);
        }
        catch (MalformedURLException e) {
        	e.printStackTrace();
        	
            auditparameter.setDuration(this.getDuration());
        	XdsAudit.logRetrieveDocument(auditparameter, "4");
            throw new SoapRequestException("Error creating URL "+auditparameter.getDestination()+" "+e.getMessage(), e);
        }
        catch(SSLException e) {
        	e.printStackTrace();
        	
            auditparameter.setDuration(this.getDuration());
        	XdsAudit.logRetrieveDocument(auditparameter, "4");
        	XdsAudit.logSSLFailure(auditparameter);
            throw new SoapRequestException("Error during ssl connect to "+auditparameter.getDestination()+" "+e.getMessage(), e);
        }
        
    	// The retrieve response body is not inspected here, so the success audit is written
    	// whenever the transport succeeded and the consumer's flag is set.
    	if (this.xdsConsumer.isWriteAudit()) {
    		XdsAudit.logRetrieveDocument(auditparameter, "0");
    	}
        
        return soap_response;
    }

    
    /**
     * 
     * @param soap_body Element
     * @param audit_parameter XdsAuditParameter
     * @return the given soap body
     * @throws ResultParserException
     * @throws QueryFailedException
     */
    private Element parseRegistryResponse(Element soap_body, 
    									  XdsAuditParameter audit_parameter) throws ResultParserException, 
    																				QueryFailedException
    {
        // Checks the reply in three stages: an AdhocQueryResponse child, otherwise a SOAP Fault
        // child, otherwise a generic parse error. Each failing stage audits before throwing.
        Node response = this.getAdhocQueryResponse(soap_body);
        if (response == null) {
        	Fault fault = this.getSoapFault(soap_body);
        	
        	if (fault == null) {
        		XdsAudit.logStoredQuery(audit_parameter, "4");
        		throw new ResultParserException("Result is not valid mandatory tag AdhocQueryResponse missing!\n"+
        										"Please check the registry response.");
        	}
        	else {
                XdsAudit.logStoredQuery(audit_parameter, "4");
            	// The message is built from the fault's parts. Code "env:Receiver" with reason "x"
            	// gives "SoapFault: env:Receiver\nReason: x", and when both are null the generic
            	// text below is used.
            	String code = fault.getCode().getValue();
            	String reason = null;
            	
            	if ((fault.getDetail() != null) && (fault.getDetail().getReason() != null)) {
            		reason = fault.getDetail().getReason().getValue();
            	}
            	
            	String message = "";
            	if (code != null) {
            		message = "SoapFault: "+code+"\n";
            	}
            	if (reason != null) {
            		message += "Reason: "+reason;
            	}
            	
            	if (message.length() == 0) {
            		message = "SoapFault error happens!\n"+
    						  "Please check the registry response.";
            	}
                
            	throw new ResultParserException(message);
        		
        	}
        }

        // DOM getAttribute returns "" for an absent attribute, so the length test is what actually
        // catches a missing status.
        String status = ((Element)response).getAttribute("status");

        if ((status!=null) && (status.length() != 0)) {
            // Failure is detected by substring, so any status without "Failure" in it, such as one
            // ending in "Success" or "PartialSuccess", is accepted and returned.
            if (status.indexOf("Failure") != -1) {
                String errorCode = this.getRegistryErrorCode((Element)response);
                XdsAudit.logStoredQuery(audit_parameter, "4");

                // The more specific RegistryError code is preferred in the message, and the raw
                // status is used only when no RegistryError element exists.
                if (errorCode == null) {
                    throw new QueryFailedException("RegistryResponse Status: " + status);
                }
                else {
                    throw new QueryFailedException("RegistryErrorCode: "+errorCode);
                }
            }
        }
        else {
            XdsAudit.logStoredQuery(audit_parameter, "4");
            throw new ResultParserException("Response has no status attribute available");
        }

        // Returns the same element it was given, because the check works only by throwing.
        return soap_body;
    }
    
    
    /**
     * Searches all descendants in the ebXML rs namespace and takes the first RegistryError only.
     * An error without an errorCode attribute yields "" and not null.
     */
    private String getRegistryErrorCode(Element elem)
    {
        NodeList nl = elem.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryError");
        if (nl==null || nl.getLength()==0) {
            return null;
        }
        
        return ((Element)nl.item(0)).getAttribute("errorCode");
    }
    
    
    /**
     * 
     * @param soap_body Element
     * @return the first AdhocQueryResponse child or null
     */
    private Node getAdhocQueryResponse(Element soap_body)
    {
        // Only direct children of the body are examined, and whitespace text nodes are skipped.
        // Matching is a substring test on the qualified name, so any prefix, for example
        // "query:AdhocQueryResponse", is accepted.
        for (Node child = soap_body.getFirstChild(); child != null; child = child.getNextSibling()) {
        	if (child.getNodeType() != Node.TEXT_NODE) {
                String node_name = child.getNodeName();
                
                if (node_name.contains("AdhocQueryResponse")) {
                    return child;
                }
        	}
        }
        return null;
    }
    
    
    /**
     * 
     * @param soap_body Element
     * @return the first Fault child or null
     */
    private Fault getSoapFault(Element soap_body)
    {
        // Uses the same direct-child scan as getAdhocQueryResponse. The first non-text child whose
        // name contains "Fault" is wrapped in a Fault object.
        for (Node child = soap_body.getFirstChild(); child != null; child = child.getNextSibling()) {
        	if (child.getNodeType() != Node.TEXT_NODE) {
        		String node_name = child.getNodeName();
            	
                if (node_name.contains("Fault")) {
                	return new Fault((Element)child);
                }
        	}
        }
        return null;
    }

    
    /**
     * Created lazily by the first non-XCA retrieveDocument call unless the setter supplied one
     * earlier, and reused for every later call on this instance.
     */
    private RepositoryUrlMapper url_mapper = null;

    
    /**
     * Supplying a mapper here skips the lazy lookup through RepositoryUrlMapperClient in
     * retrieveDocument.
     */
    public void setRepositoryUrlMapper(RepositoryUrlMapper url_mapper)
    {
    	this.url_mapper = url_mapper;
    }
    
    
    /**
     * 
     * @param audit_parameter
     * @param item
     * @param endpoint
     * 
     * @return the soap response
     * 
     * @throws IOException
     * @throws DOMException
     * @throws ParserConfigurationException
     * @throws SOAPException
     * @throws SoapRequestException
     * @throws RepositoryUniqueIdMapperInitiatingException
     * @throws RepositoryUniqueIdMappingAccessException
     * @throws RepositoryUniqueIdMappingException
     * @throws ResultParserException
     */
    public SOAPMessage retrieveDocument(XdsAuditParameter audit_parameter, 
    									DocumentItem item, 
    									SoapEndpoint endpoint) throws 	IOException, 
    																	DOMException, 
    																	ParserConfigurationException, 
    																	SOAPException, 
    																	SoapRequestException, 
    																	RepositoryUniqueIdMapperInitiatingException, 
    																	RepositoryUniqueIdMappingAccessException, 
    																	RepositoryUniqueIdMappingException, 
    																	ResultParserException
    {
    	// An XCA endpoint is used exactly as given. No repository mapping or ".AY" handling is
    	// applied on this branch.
    	if (endpoint instanceof XcaEndpoint) {
        	audit_parameter.setDestination(endpoint.getEndpoint());
        		
            return this.retrieveDocumentSet(audit_parameter, item, endpoint);
    	}
    	
    	
        if (this.url_mapper == null) {
            try {
                // Any failure while obtaining the shared mapper is printed and rethrown as an
                // initiating exception carrying only the message.
                this.url_mapper = RepositoryUrlMapperClient.getInstance().getRepositoryUrlMapper();
                System.out.println("XdsConsumerRequest use "+this.url_mapper);
            }
            catch (Exception e) {
            	e.printStackTrace();
                throw new RepositoryUniqueIdMapperInitiatingException(e.getMessage());
            }
        }

        // The lookup uses the repository unique ID as it was received, before the suffix handling
        // below changes it.
        String[] urls = this.url_mapper.getRepositoryURLForRepositoryUniqueID(item.getRepositoryUniqueID());
        
        String repUID = item.getRepositoryUniqueID();
        
        if ((repUID != null) && (repUID.trim().length() > 0)) {
  		  	// The suffix is cut from the item itself, so the request built later carries the
  		  	// shortened ID: "1.2.3.AY" becomes "1.2.3".
  		  	if (repUID.trim().endsWith(".AY")) {
	      	  	  	System.out.println("#AY# XdsConsumerRequest.retrieveDocument: found '.AY'-Suffix in RepositoryUniqueId -> removing");

	      		  	repUID = repUID.substring(0, repUID.length() - 3);

	      		  	System.out.println("#AY# XdsConsumerRequest.retrieveDocument: after  repUID= "+repUID);
	      		  	
	      		  	item.setRepositoryUniqueID(repUID);
  		  	}
		}
        
        if (endpoint.getEndpoint().startsWith("https")) {
        	if (urls.length < 2 || urls[1] == null) {
            	endpoint.setEndpoint(urls[0]);
        	}
        	else {
            	endpoint.setEndpoint(urls[1]);
        	}
        }
        else {
        	endpoint.setEndpoint(urls[0]);
        }

        // The check runs after selection, so a mapper that returned an empty or null URL in the
        // chosen slot fails here before any request is sent.
        if ((endpoint.getEndpoint() == null) || (endpoint.getEndpoint().length() == 0)) {
            throw new RepositoryUniqueIdMappingException("Repository URL mapper returns a repository with empty wsdl urls!");
        }
        
    	audit_parameter.setDestination(endpoint.getEndpoint());
        return this.retrieveDocumentSet(audit_parameter, item, endpoint);
    }
    
    
    /**
	 * 
	 * @param audit_parameter
	 * @param items
	 * @param endpoint
	 * A Repository Actor requires two endpoints, one for
	 * http communication and one for https communication
	 * 
	 * @return the soap response
	 * 
	 * @throws DOMException
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 * @throws SoapRequestException
	 * @throws RepositoryUniqueIdMappingAccessException
	 * @throws RepositoryUniqueIdMappingException
	 */
	public SOAPMessage retrieveImagingDocument(XdsAuditParameter audit_parameter, 
	    									   DicomSet[] items,
	    									   SoapEndpoint endpoint) throws DOMException, 
	    																	 ParserConfigurationException, 
	    																	 SOAPException, 
	    																	 SoapRequestException, 
	    																	 RepositoryUniqueIdMappingAccessException, 
	    																	 RepositoryUniqueIdMappingException
	{
		// XCA endpoints again bypass repository lookup and are used as given.
		if (endpoint instanceof XcaEndpoint) {
	    	audit_parameter.setDestination(endpoint.getEndpoint());
	    	
	        return this.retrieveImagingDocumentSet(audit_parameter, items, endpoint);
		}
		
		
		XdsRepositoryManager manager = new XdsRepositoryManager();
		XdsRepository repository = null;
		
		try {
			// Only the first item's repository is looked up, and all items are then sent to that
			// one repository's URL. An empty array fails here.
			repository = manager.getDeviceForUniqueID(items[0].getRepository());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RepositoryUniqueIdMappingAccessException(e.getMessage());
		}
		
		if (repository == null) {
	        throw new RepositoryUniqueIdMappingException("No repository found for uid "+items[0].getRepository());
		}
		
        // Unlike retrieveDocument, a missing configured URL leaves the caller's endpoint unchanged
        // instead of replacing it, so the original address is used.
        if (endpoint.getEndpoint().startsWith("https")) {
        	if (repository.getRetrieveImagimgDocumentSetSSLUrl() != null) {
            	endpoint.setEndpoint(repository.getRetrieveImagimgDocumentSetSSLUrl());
        	}
        }
        else {
        	if (repository.getRetrieveImagimgDocumentSetUrl() != null) {
            	endpoint.setEndpoint(repository.getRetrieveImagimgDocumentSetUrl());
        	}
        }

        // Reached with the original endpoint when the repository has no URL for the chosen scheme,
        // so only an originally empty endpoint fails here.
        if ((endpoint.getEndpoint() == null) || (endpoint.getEndpoint().length() == 0)) {
            throw new RepositoryUniqueIdMappingException("Repository URL mapper returns a repository with empty wsdl urls!");
        }
        
    	audit_parameter.setDestination(endpoint.getEndpoint());
        return this.retrieveImagingDocumentSet(audit_parameter, items, endpoint);
	}
    

    /**
     * 
     * @param auditparameter XdsAuditParameter
     * @param item DocumentItem
     * @param endpoint SoapEndpoint
     * @return the soap response
     * @throws DOMException
     * @throws ParserConfigurationException
     * @throws SOAPException
     * @throws SoapRequestException
     */
    private SOAPMessage retrieveDocumentSet(XdsAuditParameter auditparameter, 
    										DocumentItem item, 
    										SoapEndpoint endpoint) throws	DOMException, 
    																		ParserConfigurationException, 
    																		SOAPException, 
    																		SoapRequestException
    {
        // Builds the plain document request DOM for one item, then sends it with the ITI
        // RetrieveDocumentSet action.
        Document metadata = this.buildRetrieveDocumentSetRequest(item);

        return this.retrieveDocument(auditparameter, metadata, true, new SoapParameter(endpoint, "urn:ihe:iti:2007:RetrieveDocumentSet"));
    }
    
    
    /**
     * 
     * @param auditParameter
     * @param items
     * @param endpoint
     * 
     * @return the soap response
     * 
     * @throws DOMException
     * @throws ParserConfigurationException
     * @throws SOAPException
     * @throws SoapRequestException
     */
    private SOAPMessage retrieveImagingDocumentSet(XdsAuditParameter auditParameter, 
    											   DicomSet[] items, 
    											   SoapEndpoint endpoint) throws	DOMException, 
    																				ParserConfigurationException, 
    																				SOAPException, 
    																				SoapRequestException
    {
        // Builds the grouped imaging request for all items, then sends it with the radiology
        // RetrieveImagingDocumentSet action.
        Document metadata = this.buildRetrieveImagingDocumentSetRequest(items);
        
    	return this.retrieveDocument(auditParameter, metadata, true, new SoapParameter(endpoint, "urn:ihe:rad:2009:RetrieveImagingDocumentSet"));
    }
    
    
    /**
     * 
     * @param auditParameter XdsAuditParameter
     * @param metadata Document
     * @param isMultipart boolean
     * @param soapParameter SoapParameter
     * @return the soap response
     * @throws DOMException
     * @throws ParserConfigurationException
     * @throws SOAPException
     * @throws SoapRequestException
     */
    private SOAPMessage retrieveDocument(XdsAuditParameter auditParameter, 
    									 Document metadata, 
    									 boolean isMultipart, 
    									 SoapParameter soapParameter) throws DOMException, 
    								    									 ParserConfigurationException, 
    								    									 SOAPException, 
    								    									 SoapRequestException
    {
    	// The transaction parameter reads the audit destination, which each public retrieve method
    	// sets before reaching here.
    	SoapTransactionParameter transaction = auditParameterToTransactionParameter(auditParameter);
    	soapParameter.setSoapTransactionParameter(transaction);
        auditParameter.setAssertion(soapParameter.getEndpoint().getSecurityTokens());
        
        SOAPMessage soapRetrieveRequest = null;
        
        // Both callers pass true, which makes createSoapAttachment receive an empty attachment
        // array instead of null.
        if (isMultipart) {
            soapRetrieveRequest = this.createSoapAttachment(soapParameter, metadata, new SoapAttachment[0]);
        }
        else {
            soapRetrieveRequest = this.createSoapAttachment(soapParameter, metadata, null);
        }

        return this.makeRetrieve(auditParameter, soapRetrieveRequest);
    }
    
    
	/**
	 * 
	 * @param item DocumentItem
	 * @return the RetrieveDocumentSetRequest document
	 * @throws DOMException
	 * @throws ParserConfigurationException
	 */
	private Document buildRetrieveDocumentSetRequest(DocumentItem item) throws 	DOMException, 
																				ParserConfigurationException
	{
        // Namespace awareness is needed because every element below is created with
        // createElementNS under a prefixed qualified name.
        DocumentBuilderFactory document_factory = DocumentBuilderFactoryImpl.newInstance();
        document_factory.setNamespaceAware(true);    
        // The root is created in the xds-b namespace with prefix xdsb, and exactly one
        // DocumentRequest is appended to it.
        Document RetrieveDocumentSetRequest = document_factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:iti:xds-b:2007", "xdsb:RetrieveDocumentSetRequest", null);
        
        Element root = RetrieveDocumentSetRequest.getDocumentElement();
        
        Element HomeCommunityId = null;
        // HomeCommunityId is built only for a non-empty value. createDocument then places it first
        // inside the DocumentRequest.
        if ((item.getHomeCommunityID() != null) && (item.getHomeCommunityID().length() != 0)) {
            HomeCommunityId = RetrieveDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
            HomeCommunityId.setTextContent(item.getHomeCommunityID());
        }

        Element document = createDocument(RetrieveDocumentSetRequest, HomeCommunityId, item.getRepositoryUniqueID(), item.getUniqueID());
        root.appendChild(document);
        
        return RetrieveDocumentSetRequest;
	}
	
	
	/**
	 * Groups the items into StudyRequest, then SeriesRequest, then DocumentRequest by matching
	 * UIDs. Items (S1,R1,I1), (S1,R1,I2) and (S1,R2,I3) give one study whose R1 series holds two
	 * documents and whose R2 series holds one.
	 */
	private Document buildRetrieveImagingDocumentSetRequest(DicomSet[] items) throws DOMException, 
																					 ParserConfigurationException
	{
        DocumentBuilderFactory document_factory = DocumentBuilderFactoryImpl.newInstance();
        document_factory.setNamespaceAware(true);    
        Document RetrieveImagingDocumentSetRequest = document_factory.newDocumentBuilder().getDOMImplementation().createDocument("urn:ihe:rad:xdsi-b:2009", "xdsi:RetrieveImagingDocumentSetRequest", null);
        
        Element root = RetrieveImagingDocumentSetRequest.getDocumentElement();
        
        for (int i=0; i<items.length; i++) {
        	
        	// The study list is queried again from the root for each item, so studies added for
        	// earlier items are found.
        	NodeList studies = root.getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "StudyRequest");
			if (studies.getLength() == 0) {
				createFromStudy(RetrieveImagingDocumentSetRequest, root,items[i]);
			}
			else {
                boolean study_allready_added = false;
				for (int x=0; x<studies.getLength(); x++) {
					// A matching study reuses the existing element: its series are searched and
					// the document goes into the matching series, or a new series is added under
					// this study.
					if (((Element)studies.item(x)).getAttribute("studyInstanceUID").equals(items[i].getStudy())) {
	                	  study_allready_added = true;
						  NodeList series = ((Element)studies.item(x)).getElementsByTagNameNS("urn:ihe:rad:xdsi-b:2009", "SeriesRequest");
						  if (series.getLength() == 0) {
							  createFromSeries(RetrieveImagingDocumentSetRequest,items[i], (Element) studies.item(x));
						  }
						  else {
			                  boolean series_allready_added = false;
							  for (int z=0; z<series.getLength(); z++) {
								  if (((Element)series.item(z)).getAttribute("seriesInstanceUID").equals(items[i].getSeries())) {
					                	  series_allready_added = true;
								      Element HomeCommunityId = null;
								      if ((items[i].getHomeCommunityID() != null) && (items[i].getHomeCommunityID().length() != 0)) {
								          HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "HomeCommunityId");
								          HomeCommunityId.setTextContent(items[i].getHomeCommunityID());
								      }
								      Element document = createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, items[i].getRepository(), items[i].getInstance());
								      ((Element)series.item(z)).appendChild(document);
								  }
							  }
							  // No series with this UID exists under the matched study, so a new
							  // SeriesRequest holding the document is appended to it.
							  if (!series_allready_added) {
								  createFromSeries(RetrieveImagingDocumentSetRequest,items[i],  (Element) studies.item(x));
							  }
						  }
					}
				}
				// No existing study has this UID, so a new StudyRequest with its series and
				// document is appended to the root.
				if (!study_allready_added){
					createFromStudy(RetrieveImagingDocumentSetRequest, root, items[i]);				  
				}	
			}
        }

        // Transfer syntaxes are taken from the first item only. When it lists none, the two
        // defaults below are sent.
        Element TransferSyntaxUIDList = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUIDList");
        if ((items[0].getTransferSyntaxes() != null) && (items[0].getTransferSyntaxes().length != 0)) {
        	for (int i=0; i<items[0].getTransferSyntaxes().length; i++) {
                Element TransferSyntaxUID = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
                TransferSyntaxUID.setTextContent(items[0].getTransferSyntaxes()[i]);
                TransferSyntaxUIDList.appendChild(TransferSyntaxUID);
        	}
        }
        else {
        	// The default pair are the implicit and explicit VR little endian transfer syntax
        	// UIDs, as the variable names state.
        	Element ImplicitVRLittleEndian = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
        	ImplicitVRLittleEndian.setTextContent("1.2.840.10008.1.2");
        	TransferSyntaxUIDList.appendChild(ImplicitVRLittleEndian);
        	
        	Element ExplicitVRLittleEndian = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:TransferSyntaxUID");
        	ExplicitVRLittleEndian.setTextContent("1.2.840.10008.1.2.1");
        	TransferSyntaxUIDList.appendChild(ExplicitVRLittleEndian);
        }
        // Appended after the loop, so the transfer syntax list follows all StudyRequest elements
        // in document order.
        root.appendChild(TransferSyntaxUIDList);
        
        return RetrieveImagingDocumentSetRequest;
	}
	
	/**
	 * Builds a complete study branch for one item: a new study holding a new series holding the
	 * item's DocumentRequest, appended to the root.
	 */
	private void createFromStudy(Document RetrieveImagingDocumentSetRequest,Element root, DicomSet item) {
		Element study = createStudy(RetrieveImagingDocumentSetRequest, item.getStudy());
		Element series = createSeries(RetrieveImagingDocumentSetRequest, item.getSeries());
  	  
		Element HomeCommunityId = null;
		if ((item.getHomeCommunityID() != null) && (item.getHomeCommunityID().length() != 0)) {
  	        HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
  	        HomeCommunityId.setTextContent(item.getHomeCommunityID());
		}
  	  
		Element document = createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, item.getRepository(), item.getInstance());
		series.appendChild(document);
		study.appendChild(series);
		root.appendChild(study);		
	}
	
	
	/**
	 * Adds a new series holding the item's DocumentRequest under an existing study element found
	 * by the caller.
	 */
	private void createFromSeries(Document RetrieveImagingDocumentSetRequest, DicomSet item, Element study) {
		Element series = createSeries(RetrieveImagingDocumentSetRequest, item.getSeries());
	  
		Element HomeCommunityId = null;
		if ((item.getHomeCommunityID() != null) && (item.getHomeCommunityID().length() != 0)) {
			HomeCommunityId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:HomeCommunityId");
			HomeCommunityId.setTextContent(item.getHomeCommunityID());
		}
	  
		Element document = createDocument(RetrieveImagingDocumentSetRequest, HomeCommunityId, item.getRepository(), item.getInstance());
		series.appendChild(document);
		study.appendChild(series);
	}		
	
	
	private Element createStudy(Document RetrieveImagingDocumentSetRequest, String study) {
	 	Element StudyRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:StudyRequest");
     	// The study UID is stored as a non-namespaced attribute, which is the form the grouping
     	// loop reads back with getAttribute.
     	StudyRequest.setAttribute("studyInstanceUID", study); 
     	return StudyRequest;
	}
	 
	 
	private Element createSeries(Document RetrieveImagingDocumentSetRequest, String series) {
		Element SeriesRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:rad:xdsi-b:2009", "xdsi:SeriesRequest");
		// The series UID is stored the same way so the grouping loop can match later items against
		// it.
		SeriesRequest.setAttribute("seriesInstanceUID", series);
		return SeriesRequest;
	}


	/**
	 * Shared by both builders, so the document parameter is whichever request document is being
	 * built. Children are appended in the order HomeCommunityId (when given), RepositoryUniqueId,
	 * then DocumentUniqueId.
	 */
	private Element createDocument(Document RetrieveImagingDocumentSetRequest,
								   Element HomeCommunityId,
								   String repositoryUID,
								   String documentUID)
	{
		Element DocumentRequest = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentRequest");
        Element RepositoryUniqueId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:RepositoryUniqueId");
    	Element DocumentUniqueId = RetrieveImagingDocumentSetRequest.createElementNS("urn:ihe:iti:xds-b:2007", "xdsb:DocumentUniqueId");
        RepositoryUniqueId.setTextContent(repositoryUID);
    	DocumentUniqueId.setTextContent(documentUID);
		if (HomeCommunityId != null) {
			DocumentRequest.appendChild(HomeCommunityId);
		}
		DocumentRequest.appendChild(RepositoryUniqueId);
		DocumentRequest.appendChild(DocumentUniqueId);
		return DocumentRequest;
	}
}
