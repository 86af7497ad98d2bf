package com.lanbelor.xds.query.stored;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMapperInitiatingException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingAccessException;
import com.lanbelor.xds.io.retrieve.RepositoryUniqueIdMappingException;
import com.lanbelor.xds.metadata.DicomSet;
import com.lanbelor.xds.metadata.DocumentResponse;
import com.lanbelor.xds.query.ObjectRef;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.ResultParser;
import com.lanbelor.xds.query.exception.DoubleQueryArgumentException;
import com.lanbelor.xds.query.exception.MissingQueryArgumentException;
import com.lanbelor.xds.query.exception.QueryCreationException;
import com.lanbelor.xds.query.exception.QueryFailedException;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.io.XdsConsumerRequest;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.parameter.CodeQueryParameter;
import com.lanbelor.xds.query.stored.parameter.DateTimeRange;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.log.base.ParticipantObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Stored Query issued by the XDS.b document consumer.  This comprises of all
 * XDS.b stored queries and retrieve document set.
 *
 *
 */
public class XdsStoredQuery extends XdsConsumerRequest {
    
    /**
     * Stays null until setSoapEndpoint is called. Every request method hands it to the base class
     * request call as it stands, with no null check here.
     */
    private SoapEndpoint    endpoint = null;
    /**
     * One parser is created per instance and reused by every query method. Whatever state it keeps
     * describes the response it parsed most recently, whichever method sent the request.
     */
    private ResultParser    parser = null;
    
    /**
     * Creates a stored query.
     */
    public XdsStoredQuery() {
        // The parser is not initialised at the field, so every constructor has to create it.
        // Without this line every query method would fail on a null parser.
        super();
        parser = new ResultParser();
    }
    
    /**
     * Creates a stored query with specific document consumer.
     *
     * @param  consumer          Document consumer
     */
    public XdsStoredQuery(XdsConsumer consumer) {
        // Same as the default constructor, but the consumer goes to the base class. The parser
        // still has to be created here.
        super(consumer);
        parser = new ResultParser();
    }
    
    /**
     * Creates a stored query with specific document consumer.
     *
     * @param  consumer          Document consumer
     * @param  log_stream        Log output stream
     */
    public XdsStoredQuery(XdsConsumer consumer, OutputStream log_stream) {
        // This chains to the consumer constructor first, so the parser exists before the log
        // stream is handed to the base class setter.
        this(consumer);
        setLogOutputStream(log_stream);
    }
    
    /**
     * Sets an optional endpoint used for the requests.
     * 
     * @param  endpoint          SOAP endpoint
     */
    public void setSoapEndpoint(SoapEndpoint endpoint) {
        this.endpoint = endpoint;
    }
    
    /** Returns endpoint set through <code>setSoapEndpoint()</code>. */
    public SoapEndpoint getSoapEndpoint() {
        return endpoint;
    }
    
    /**
     * Returns the error list of the last query.  This method is only usable 
     * for partial responses.
     */
    public List<PartialError> getPartialSuccessErrorList() {
        // The list comes from the shared parser and describes its most recent parse. The Unparsed
        // and Soap variants return the raw message without calling the parser, so they leave this
        // list as it was.
        return parser.getPartialSuccessErrorList();
    }
    
    
    // ==============================================================
    // Retrieve
    
    /**
     * Retrieves a document referenced by a uuid, a unique id, or a URL (IHE XDS.a).
     *
     * @param  audit_parameter            audit parameter
     * @param  item                       Data object describing a document
     * @return the document or null object
     */
    public DocumentResponse retrieveDocument(XdsAuditParameter audit_parameter, DocumentItem item)
        throws MalformedURLException, IOException, DOMException, ParserConfigurationException, SOAPException, SoapRequestException,
        RepositoryUniqueIdMapperInitiatingException, RepositoryUniqueIdMappingAccessException, RepositoryUniqueIdMappingException,
        ResultParserException {
        
        // A null item returns null before the audit parameter is touched. In that case
        // audit_parameter is never dereferenced and may itself be null.
        if (item == null)
            return null;
      
        System.out.println("******* CHECK FOR XDS.a !!!!!!!!!!!!!! repuid:" + item.getRepositoryUniqueID() + " uri:" + item.getURI());
        // The URL route is taken only when the URI is longer than five characters and the
        // repository unique id is null or empty. An item that carries both a URI and a repository
        // id goes the repository retrieve route, so the repository id always takes precedence over
        // the URI.
        if ((item.getURI() != null) && (item.getURI().length() > 5) && (item.getRepositoryUniqueID() == null || item.getRepositoryUniqueID().length() == 0)) {
            System.out.println("******* USE XDS.a !!!!!!!!!!!!!! ");
            // The destination is recorded before the URI is parsed or checked. A malformed URI or
            // a rejected scheme therefore still leaves the URI set as destination on the audit
            // parameter.
            audit_parameter.setDestination(item.getURI());
            
            // A string without a protocol the URL class knows throws MalformedURLException here.
            // That exception reaches the caller unchanged, with the destination already set.
            URL url = new URL(item.getURI());
            String protocol = url.getProtocol();
            // Only the http and https schemes, in any letter case, are fetched. Any other scheme
            // parsed from the item URI is turned away here with MalformedURLException, before a
            // connection is opened.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
                throw new MalformedURLException("Unsupported document URI scheme: " + protocol);
            // The stream is handed back open inside the response. This method never reads or
            // closes it, so whoever receives the DocumentResponse owns the stream and has to close
            // it.
            InputStream stream = url.openStream();
            // On this route the first two constructor arguments stay null. Only the document
            // unique id, the mime type text and the open stream come from the item and the
            // connection.
            return new DocumentResponse(null, null, item.getUniqueID(), item.getMimeType().getMimeType(), stream);
        }
        
        // On the repository route the participant object id is the document unique id and the role
        // text is "Retrieve Documents". The repository unique id follows as the first detail.
        ParticipantObject po = new ParticipantObject(item.getUniqueID(), "Retrieve Documents", null, null, null);
        po.setDetailType("Repository Unique Id");
        // getBytes() without an argument encodes with the platform default charset, so the detail
        // bytes depend on the running JVM for non-ASCII ids.
        po.setDetailValue(item.getRepositoryUniqueID().getBytes());
        // The home community detail is added only for a non-empty id. Both null and "" leave the
        // second detail pair unset.
        if (item.getHomeCommunityID() != null && item.getHomeCommunityID().length() != 0) {
            po.setDetailType2("ihe:homeCommunityID");
            po.setDetailValue2(item.getHomeCommunityID().getBytes());
        }
        // The participant object has to be on the audit parameter before the request call, because
        // that parameter object is passed into the request method together with the item.
        audit_parameter.setParticipantObject(po);
        
        // The endpoint is null unless setSoapEndpoint was called. It is passed on unchanged here
        // and in every other request method of this class.
        SOAPMessage   retrieve_response = retrieveDocument(audit_parameter, item, endpoint);
        // Only the first extracted document is returned, even when the response holds more than
        // one. A response without a document gives null.
        List<DocumentResponse> documents = parser.extractDocuments(retrieve_response);
        return documents.isEmpty() ? null : documents.get(0);
    }
    
    
    /**
     * Retrieves a list of documents by DICOM Retrieve.
     *
     * @param  audit_parameter            audit parameter
     * @param  items                      Single entry or array of DICOM entries
     * @return list of documents or <code>null</code> if no items are given
     */
    public List<DocumentResponse> retrieveImagingDocument(XdsAuditParameter audit_parameter, DicomSet[] items)
        throws DOMException, ParserConfigurationException, SOAPException, SoapRequestException, 
               RepositoryUniqueIdMappingAccessException, RepositoryUniqueIdMappingException, ResultParserException, IOException {
        
        // Null and zero-length arrays both return null, not an empty list, and no audit data is
        // set in either case.
        if (items == null || items.length == 0)
            return null;
        
        // The audit participant object holds only the study of the first DICOM entry. The other
        // entries are sent in the request but are not named in the audit record.
        audit_parameter.setParticipantObject(new ParticipantObject(items[0].getStudy(), "Retrieve Imaging Documents", null, null, null));
        SOAPMessage   retrieve_response = retrieveImagingDocument(audit_parameter, items, endpoint);
        // Unlike retrieveDocument, the whole extracted list is returned, with no cut to the first
        // element.
        return parser.extractDocuments(retrieve_response);
    }
    
    
    
    // ==============================================================
    // FindDocument
    
    /**
     * Retrieves a list of document data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  classCodes                 List of Class Codes
     * @param  typeCodes                  List of Type Codes
     * @param  practiceSettingCodes       List of Practice Setting Codes
     * @param  creationDateTimeRange      Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange  Service Start Date and Time Range
     * @param  serviceStopDateTimeRange   Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes List of Healthcare Facility Type Codes
     * @param  eventCodes                 List of Event Codes
     * @param  confidentialityCodes       List of Confidentiality Codes
     * @param  authorPersons              List of Author Person Patterns
     * @param  formatCodes                List of Format Classes
     * @param  status                     List of Status
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDocumentsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        // This overload passes null for availability, metadata_level and type and otherwise
        // forwards every argument in the same order.
        return getDocumentsForPatient(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange,
                healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
    }
    
    
    /**
     * Retrieves a list of document data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     * @param  availability                 perform checks for document availability, ignored if null
     * @param  metadata_level               Metadata level value
     * @param  type                         metadata elements to return, ignored if null
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDocumentsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        // This sends the same request as getDocumentsForPatientUnparsed and only adds parsing into
        // a flat list of document items.
        return parser.parseDocument(getDocumentsForPatientUnparsed(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes,
            creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
            confidentialityCodes, authorPersons, formatCodes, status, availability, metadata_level, type));
    }
    
    /**
     * Retrieves the unparsed query response for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  classCodes                 List of Class Codes
     * @param  typeCodes                  List of Type Codes
     * @param  practiceSettingCodes       List of Practice Setting Codes
     * @param  creationDateTimeRange      Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange  Service Start Date and Time Range
     * @param  serviceStopDateTimeRange   Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes List of Healthcare Facility Type Codes
     * @param  eventCodes                 List of Event Codes
     * @param  confidentialityCodes       List of Confidentiality Codes
     * @param  authorPersons              List of Author Person Patterns
     * @param  formatCodes                List of Format Classes
     * @param  status                     List of Status
     * @param  availability               perform checks for document availability, ignored if null
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     *
     * @return unparsed query response
     */
    public SOAPMessage getDocumentsForPatientUnparsed(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        // The builder is fetched through getInstance on every call and never kept in a field.
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        Document query = deq.findDocuments(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, availability, metadata_level, type);
        // The participant object is created after the query is built because it embeds the
        // serialized query text. Moving this above the builder call would leave it with no query.
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", query, null));
        // The patient id is recorded in the audit parameter only by queries that take a single
        // patient. The uuid, unique id and multi-patient variants never set it here.
        audit_parameter.setPatientID(patientID);
        // The raw SOAP response is returned unparsed. Callers that need items use
        // getDocumentsForPatient, which wraps exactly this call.
        return storedQuery(audit_parameter, query, endpoint);
    }
    
    
    /**
     * Retrieves a list of document data for multiple patients.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  auditParameter            meta data of audit parameters
     * @param  patientIDs                  Unique ID of patient (not null)
     * @param  classCodes                 List of Class Codes
     * @param  typeCodes                  List of Type Codes
     * @param  practiceSettingCodes       List of Practice Setting Codes
     * @param  creationDateTimeRange      Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange  Service Start Date and Time Range
     * @param  serviceStopDateTimeRange   Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes List of Healthcare Facility Type Codes
     * @param  eventCodes                 List of Event Codes
     * @param  confidentialityCodes       List of Confidentiality Codes
     * @param  authorPersons              List of Author Person Patterns
     * @param  formatCodes                List of Format Classes
     * @param  status                     List of Status
     * @param  availability                 perform checks for document availability, ignored if null
     * @param  metadataLevel                Metadata level value
     * @param  type                         metadata elements to return, ignored if null
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDocumentsForMultiplePatients(
            XdsAuditParameter auditParameter, 
            String[] patientIDs, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadataLevel, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        // Same builder as the single-patient queries, but it is called with an array of patient
        // ids.
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        Document query = deq.findDocumentsForMultiplePatients(patientIDs, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, availability, metadataLevel, type);
        // No single patient id is written to the audit parameter here, because the request covers
        // several patients.
        auditParameter.setParticipantObject(createParticipatObject("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f", query, null));
        // This query goes through multiplePatientQuery, not storedQuery like the other document
        // queries.
        SOAPMessage docs = multiplePatientQuery(auditParameter, query, endpoint);
        return parser.parseDocument(docs);
    }


    /**
     * Retrieves a list of DICOM Manifest document data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  eventCodes                 List of Values for eventCodeList
     * @param  studyInstanceUID          $XDSDocumentEntryReferenceIdList[1]
     * @param  accessionNumber           $XDSDocumentEntryReferenceIdList[2]
     * @param  referringPhysician        $XDSDocumentEntryReferenceIdList[3]
     * @param  studyId                   $XDSDocumentEntryReferenceIdList[4]
     * @param  status                     Status
     * @param  availability               perform checks for document availability, ignored if null
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDicomDocumentsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter eventCodes, 
            String studyInstanceUID, 
            String accessionNumber, 
            String referringPhysician, 
            String studyId, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // The four DICOM reference values are passed to the builder as separate strings. Null
        // values go through unchanged, and this method checks none of them.
        Document query = deq.findDicomDocuments(patientID, eventCodes, studyInstanceUID, accessionNumber, referringPhysician, studyId, status, availability, metadata_level, type);
        // The participant object id here is the same one used by the plain document query in
        // getDocumentsForPatientUnparsed.
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        return parser.parseDocument(docs);
    }


    /**
     * Retrieves a list of document data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  classCodes                 List of Class Codes
     * @param  typeCodes                  List of Type Codes
     * @param  practiceSettingCodes       List of Practice Setting Codes
     * @param  creationDateTimeRange      Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange  Service Start Date and Time Range
     * @param  serviceStopDateTimeRange   Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes List of Healthcare Facility Type Codes
     * @param  eventCodes                 List of Event Codes
     * @param  confidentialityCodes       List of Confidentiality Codes
     * @param  authorPersons              List of Author Person Patterns
     * @param  formatCodes                List of Format Classes
     * @param  status                     List of Status
     * @param  home_community_id          Value for homeCommunityId
     *
     * @return patient document data object
     */
    public PatientContent fetchDocumentsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // The home community id goes both into the query Document and into the participant object
        // built on the next line.
        Document query = deq.fetchDocument(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:f2072993-9478-41df-a603-8f016706efe8", query, home_community_id));
        audit_parameter.setPatientID(patientID);
        // The fetch request is sent through fetchRequest, not storedQuery. The response is parsed
        // into documents together with their relations.
        SOAPMessage docs = fetchRequest(audit_parameter, query, endpoint);
        return parser.parseDocumentsAndRelation(docs);
    }
    
    
    /**
     * Retrieves a list of documents and document relations for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     *
     * @return patient document data object
     */
    public PatientContent getDocumentsAndRelationForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        // This passes null for availability, metadata_level and type and forwards the rest
        // unchanged.
        return getDocumentsAndRelationForPatient(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange,
                healthcareFacilityTypeCodes, eventCodes, confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
    }
    
    
    /**
     * Retrieves a list of documents and document relations for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     * @param  availability                 perform checks for document availability, ignored if null
     * @param  metadata_level               Metadata level value
     * @param  type                         metadata elements to return, ignored if null
     *
     * @return patient document data object
     */
    public PatientContent getDocumentsAndRelationForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // The builder call matches getDocumentsForPatientUnparsed. Only the parsing step below
        // differs.
        Document query = deq.findDocuments(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, availability, metadata_level, type);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        // parseDocumentsAndRelation yields a PatientContent with relations instead of the flat
        // item list that getDocumentsForPatient returns.
        return parser.parseDocumentsAndRelation(docs);
    }
    
    
    /**
     * Retrieves a list of document data for a given patient and a Reference ID list.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  referenceIdList              Array of referenceIdLists
     * @param  status                       Status
     *
     * @return patient document data object
     */
    public PatientContent getDocumentsByReferenceId(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] referenceIdList, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        // After referenceIdList, eleven nulls fill classCodes through formatCodes. Status is
        // forwarded, and the last three nulls are availability, metadata_level and type.
        return getDocumentsByReferenceId(audit_parameter, patientID, referenceIdList, null, null, null, null, null, null, null, null, null, null, null, status, null, null, null);
    }
    
    
    /**
     * Retrieves a list of document data for a given patient and a Reference ID list.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  referenceIdList              Array of referenceIdLists
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     * @param  availability                 perform checks for document availability, ignored if null
     * @param  metadata_level               Metadata level value
     * @param  type                         metadata elements to return, ignored if null
     *
     * @return patient document data object
     */
    public PatientContent getDocumentsByReferenceId(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] referenceIdList, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // This is the same builder call that getDocumentsForReferenceID makes. Here the response
        // is parsed with relations into a PatientContent.
        Document query = deq.findDocumentsByReferenceId(patientID, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, availability, metadata_level, type);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        return parser.parseDocumentsAndRelation(docs);
    }
    
    
    /**
     * Retrieves a list of document data for a given patient and a Reference ID list.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  referenceIdList              Array of referenceIdLists
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDocumentsForReferenceID(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] referenceIdList, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // Availability, metadata_level and type are always sent as null. Callers that need them
        // use the longer getDocumentsByReferenceId overload.
        Document query = deq.findDocumentsByReferenceId(patientID, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, null, null, null);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        return parser.parseDocument(docs);
    }
    
    
    /**
     * Retrieves a list of document uuids for a given patient and a Reference ID list.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  referenceIdList              Array of referenceIdLists
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     *
     * @return the list of document entries
     */
    public List<DocumentItem> getDocumentUUIDsForReferenceID(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] referenceIdList, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // The UUID variant of the reference id builder is used here. As above, the last three
        // builder arguments are fixed to null.
        Document query = deq.findDocumentsUUIDsByReferenceId(patientID, referenceIdList, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, null, null, null);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        return documentUUIDs(docs);
    }
    
    
    
    /**
     * Retrieves a list of document uuids for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     *
     * @return list of document items holding only uuid and home community id
     */
    public List<DocumentItem> getDocumentUUIDsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
            
        // This passes null for availability, metadata_level and type and forwards the rest
        // unchanged.
        return getDocumentUUIDsForPatient(audit_parameter, patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes,
                confidentialityCodes, authorPersons, formatCodes, status, null, null, null);
    }
    
    
    /**
     * Retrieves a list of document uuids for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter              meta data of audit parameters
     * @param  patientID                    Unique ID of patient (not null)
     * @param  classCodes                   List of Class Codes
     * @param  typeCodes                    List of Type Codes
     * @param  practiceSettingCodes         List of Practice Setting Codes
     * @param  creationDateTimeRange        Document Creation Date and Time Range
     * @param  serviceStartDateTimeRange    Service Start Date and Time Range
     * @param  serviceStopDateTimeRange     Service Stop Date and Time Range
     * @param  healthcareFacilityTypeCodes  List of Healthcare Facility Type Codes
     * @param  eventCodes                   List of Event Codes
     * @param  confidentialityCodes         List of Confidentiality Codes
     * @param  authorPersons                List of Author Person Patterns
     * @param  formatCodes                  List of Format Classes
     * @param  status                       List of Status
     * @param  availability                 perform checks for document availability, ignored if null
     * @param  metadata_level               Metadata level value
     * @param  type                         metadata elements to return, ignored if null
     *
     * @return list of document items holding only uuid and home community id
     */
    public List<DocumentItem> getDocumentUUIDsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            CodeQueryParameter classCodes, 
            CodeQueryParameter typeCodes, 
            CodeQueryParameter practiceSettingCodes, 
            DateTimeRange creationDateTimeRange, 
            DateTimeRange serviceStartDateTimeRange, 
            DateTimeRange serviceStopDateTimeRange, 
            CodeQueryParameter healthcareFacilityTypeCodes, 
            CodeQueryParameter eventCodes, 
            CodeQueryParameter confidentialityCodes, 
            String[] authorPersons, 
            CodeQueryParameter formatCodes, 
            String[] status,
            String[] availability, 
            String metadata_level, 
            String[] type
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // This builder asks for object references. The response is then read with parseUUIDs
        // instead of parseDocument.
        Document query = deq.findDocumentUUIDs(patientID, classCodes, typeCodes, practiceSettingCodes, creationDateTimeRange, serviceStartDateTimeRange, serviceStopDateTimeRange, healthcareFacilityTypeCodes, eventCodes, confidentialityCodes,  authorPersons, formatCodes, status, availability, metadata_level, type);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        return documentUUIDs(docs);
    }
    
    
    /**
     * Reads the object references of a response. Each reference becomes a new DocumentItem that
     * carries only the uuid and the home community id; every other field stays as the
     * one-argument constructor leaves it. Order follows the reference list, and an empty
     * reference list gives an empty, non-null list.
     */
    private List<DocumentItem> documentUUIDs(SOAPMessage docs) throws ResultParserException {
        List<DocumentItem> documentItems = new ArrayList<>();
        for (ObjectRef ref : parser.parseUUIDs(docs)) {
            DocumentItem di = new DocumentItem(ref.getUUID());
            di.setHomeCommunityID(ref.getHome());
            documentItems.add(di);
        }
        return documentItems;
    }
    
    
    /**
     * Retrieves a range of objects referring to the given patient.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  documentStatus             List of document status (ignored if null)
     * @param  submissionStatus           List of submission set status (ignored if null)
     * @param  folderStatus               List of folder status (ignored if null)
     * @param  formatCode                 format code query parameter for documents (ignored if null)
     * @param  confidentialityCode        confidentialiy code for documents (ignored if null)
     * @param  includeHistory             if <code>true</code> import old metadata elements
     * @return patient document data object
     */
    public PatientContent getAllForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] documentStatus, 
            String[] submissionStatus, 
            String[] folderStatus, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            boolean includeHistory
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        // The nulls fill associationStatus, metadata_level and type. The remaining arguments,
        // includeHistory among them, are forwarded unchanged.
        return getAllForPatient(audit_parameter, patientID, documentStatus, submissionStatus, folderStatus, null, formatCode, confidentialityCode, null, null, includeHistory);
    }
    
    
    /**
     * Retrieves a range of objects referring to the given patient.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  documentStatus             List of document status (ignored if null)
     * @param  submissionStatus           List of submission set status (ignored if null)
     * @param  folderStatus               List of folder status (ignored if null)
     * @param  associationStatus          List of association status (ignored if null)
     * @param  formatCode                 format code query parameter for documents (ignored if null)
     * @param  confidentialityCode        confidentialiy code for documents (ignored if null)
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     * @param  includeHistory             if <code>true</code> import old metadata elements
     *
     * @return patient document data object or <code>null</code> if the response could not be parsed
     */
    public PatientContent getAllForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] documentStatus, 
            String[] submissionStatus, 
            String[] folderStatus, 
            String[] associationStatus, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            String metadata_level, 
            String[] type, 
            boolean includeHistory
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        SOAPMessage all = getAllForPatientSoap(audit_parameter, patientID, documentStatus, submissionStatus, folderStatus, associationStatus, formatCode, confidentialityCode, metadata_level, type);
        
        // includeHistory is handed only to the parser. The request itself is the same either way.
        PatientContent pd = parser.parseAll(all, includeHistory);
        // A null parse result is returned as null, and no patient id is set on anything in that
        // case.
        if (pd == null) {
            return null;
        }
        
        // parseAll is not given the patient id, so the requested id is copied onto the result
        // here.
        pd.setPatientID(patientID);
        return pd;
    }

    /**
     * Retrieves a range of objects referring to the given patient.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  documentStatus             List of document status (ignored if null)
     * @param  submissionStatus           List of submission set status (ignored if null)
     * @param  folderStatus               List of folder status (ignored if null)
     * @param  associationStatus          List of association status (ignored if null)
     * @param  formatCode                 format code query parameter for documents (ignored if null)
     * @param  confidentialityCode        confidentialiy code for documents (ignored if null)
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     *
     * @return unparsed query response
     */
    public SOAPMessage getAllForPatientSoap(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] documentStatus, 
            String[] submissionStatus, 
            String[] folderStatus, 
            String[] associationStatus, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            String metadata_level, 
            String[] type
    ) throws MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // The builder takes four separate status lists, for documents, submission sets, folders
        // and associations, plus the two code filters.
        Document query = deq.getAll(patientID, documentStatus, submissionStatus, folderStatus, associationStatus, formatCode, confidentialityCode, metadata_level, type);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3", query, null));
        audit_parameter.setPatientID(patientID);
        // The raw message is returned unparsed. getAllForPatient wraps this call and does the
        // parsing.
        return storedQuery(audit_parameter, query, endpoint);
    }
    
    
    /**
     * Retrieves document and associate meta data for the supplied UUIDs and UniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @return list of document items
     */
    public List<DocumentItem> getDocuments(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This passes null for logicalID and metadata_level and forwards home_community_id
        // unchanged.
        return getDocuments(audit_parameter, uuid, uniqueID, null, null, home_community_id);
    }
    
    
    /**
     * Retrieves document and associate meta data for the supplied UUIDs and UniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @param  logicalID                  List of logicalIDs
     * @param  metadata_level             Metadata level value
     *
     * @return list of document items
     */
    public List<DocumentItem> getDocuments(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID,
            String[] logicalID,
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This sends the same request as getDocumentsUnparsed and adds parsing into document
        // items.
        SOAPMessage docs = getDocumentsUnparsed(audit_parameter, uuid, uniqueID, logicalID, metadata_level, home_community_id);
        return parser.parseDocument(docs);
    }
    
    /**
     * Retrieves document and associate meta data for the supplied UUIDs and UniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @return unparsed query response
     */
    public SOAPMessage getDocumentsUnparsed(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This passes null for logicalID and metadata_level and forwards home_community_id
        // unchanged.
        return getDocumentsUnparsed(audit_parameter, uuid, uniqueID, null, null, home_community_id);
    }
    
    
    /**
     * Retrieves document and associate meta data for the supplied UUIDs and UniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @param  logicalID                  List of logicalIDs
     * @param  metadata_level             Metadata level value
     * @return unparsed query response
     */
    public SOAPMessage getDocumentsUnparsed(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID,
            String[] logicalID,
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // Both uuid and uniqueID may be null at this level. Any check on how they combine happens
        // in the builder, which declares DoubleQueryArgumentException and
        // MissingQueryArgumentException.
        Document query = deq.getDocuments(uuid, uniqueID, logicalID, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4", query, home_community_id));
        // No patient id is set on the audit parameter, because this query selects by object ids
        // and not by patient.
        return storedQuery(audit_parameter, query, endpoint);
    }
    
    
    
    /**
     * Retrieves all document associations for the given submission set items.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  submissionset_item         Single entry or few entries
     * @return list of associations
     */
    public List<AssociationItem> getAssociations(
            XdsAuditParameter   audit_parameter, 
            SubmissionSetItem[] submissionset_item
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException,
             QueryFailedException, ResultParserException {
        
        // A null array throws NullPointerException at length. An empty array passes the loop but
        // throws ArrayIndexOutOfBoundsException when the first item is read for its home community
        // id, so at least one entry is required.
        String[] uuid = new String[submissionset_item.length];
        for (int i = 0; i < submissionset_item.length; i++)  {
            uuid[i] = submissionset_item[i].getUUID();
        }
        
        // The home community id of the first item is used for the whole request. Items from other
        // communities are sent under that single id, and uuid order follows the input array.
        return getAssociations(audit_parameter, uuid, null, null, submissionset_item[0].getHomeCommunityID());
    }
    
    
    /**
     * Retrieves all document associations for the given documents.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  document_item              Single entry or few entries
     * @return list of associations
     */
    public List<AssociationItem> getAssociations(
            XdsAuditParameter audit_parameter, 
            DocumentItem[] document_item
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException,
             QueryFailedException, ResultParserException {
        
        String[] uuid = new String[document_item.length];
        
        for (int i = 0; i < document_item.length; i++)  {
            uuid[i] = document_item[i].getUUID();
        }
        
        // As with submission sets, the first document's home community id covers every uuid in the
        // request, and the array must hold at least one entry.
        return getAssociations(audit_parameter, uuid, null, null, document_item[0].getHomeCommunityID());
    }
    
    
    /**
     * Retrieves all document associations for the given folders.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  folder_item                Single entry or few entries
     * @return list of associations
     */
    public List<AssociationItem> getAssociations(
            XdsAuditParameter audit_parameter, 
            FolderItem[]  folder_item
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException,
             QueryFailedException, ResultParserException {
        
        String[] uuid = new String[folder_item.length];
        
        for (int i = 0; i < folder_item.length; i++)  {
            uuid[i] = folder_item[i].getUUID();
        }
        
        // As with submission sets, the first folder's home community id covers every uuid in the
        // request, and the array must hold at least one entry.
        return getAssociations(audit_parameter, uuid, null, null, folder_item[0].getHomeCommunityID());
    }
    
    
    /**
     * Retrieves all document associations for the given UUIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of Objects UUID, <code>null</code> not allowed
     * @return list of associations
     */
    public List<AssociationItem> getAssociations(
            XdsAuditParameter audit_parameter, 
            String[] uuid,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This passes null for associationStatus and metadata_level.
        return getAssociations(audit_parameter, uuid, null, null, home_community_id);
    }
    
    
    /**
     * Retrieves all document associations for the given UUIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of Objects UUID, <code>null</code> not allowed
     * @param  associationStatus          List of association status, ignored if null
     * @param  metadata_level             Metadata level value
     * @return list of associations
     */
    public List<AssociationItem> getAssociations(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] associationStatus,
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsDocumentEntryQuery      deq = XdsDocumentEntryQuery.getInstance();
        
        Document query = deq.getAssociations(uuid, associationStatus, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155", query, home_community_id));
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        // The response is read as association items through parseDocumentRelationShip, not as
        // documents.
        return parser.parseDocumentRelationShip(docs);
    }
    
    
    /**
     * Retrieve document items and document associations for specific document and
     * unique IDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @return list of document items
     */
    public List<DocumentItem> getDocumentsAndAssociations(
            XdsAuditParameter audit_parameter,
            String[] uuid, 
            String[] uniqueID,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException,  QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This passes null for associationStatus and metadata_level.
        return getDocumentsAndAssociations(audit_parameter, uuid, uniqueID, null, null, home_community_id);
    }
    
    
    /**
     * Retrieve document items and document associations for specific document and
     * unique IDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of UUIDs, <code>null</code> allowed
     * @param  uniqueID                   List of UniqueIDs, <code>null</code> allowed
     * @param  associationStatus          List of association status, ignored if null
     * @param  metadata_level             Metadata level value
     *
     * @return list of document items
     */
    public List<DocumentItem> getDocumentsAndAssociations(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID, 
            String[] associationStatus, 
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsDocumentEntryQuery      deq = XdsDocumentEntryQuery.getInstance();
        
        Document query = deq.getDocumentsAndAssociations(uuid, uniqueID, associationStatus, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a", query, home_community_id));
        SOAPMessage docs = storedQuery(audit_parameter, query, endpoint);
        // The response is parsed with parseDocument, so the method returns document items only, as
        // its return type shows.
        return parser.parseDocument(docs);
    }
    
    
    /**
     * Retrieve all folders for a specific document.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Document UUID, <code>null</code> allowed
     * @param  uniqueID                   Document UniqueID, <code>null</code> allowed
     * @return list of folders
     */
    public List<FolderItem> getFoldersForDocument(
            XdsAuditParameter audit_parameter,
            String uuid, 
            String uniqueID,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // This passes null for associationStatus and metadata_level.
        return getFoldersForDocument(audit_parameter, uuid, uniqueID, null, null, home_community_id);
    }
    
    
    /**
     * Retrieve all folders for a specific document.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Document UUID, <code>null</code> allowed
     * @param  uniqueID                   Document UniqueID, <code>null</code> allowed
     * @param  associationStatus          List of association status, ignored if null
     * @param  metadata_level             Metadata level value
     *
     * @return list of folders
     */
    public List<FolderItem> getFoldersForDocument(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            String[] associationStatus, 
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        Document query = deq.getFoldersForDocument(uuid, uniqueID, associationStatus, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578", query, home_community_id));        
        SOAPMessage folder = storedQuery(audit_parameter, query, endpoint);
        // The response is read as folder items.
        return parser.parseFolder(folder);
    }
    
    
    
    /**
     * Retrieve a document with all associated objects.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Document UUID, <code>null</code> allowed
     * @param  uniqueID                   Document UniqueID, <code>null</code> allowed
     * @param  associations               List of Association types
     * @return list of documents
     */
    public List<DocumentItem> getRelatedDocuments(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            String[] associations,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // The three nulls fill associationStatus, metadata_level and type, in that order.
        return getRelatedDocuments(audit_parameter, uuid, uniqueID, associations, null, null, null, home_community_id);
    }
    
    
    /**
     * Retrieve a document with all associated objects.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Document UUID, <code>null</code> allowed
     * @param  uniqueID                   Document UniqueID, <code>null</code> allowed
     * @param  associations               List of Association types
     * @param  associationStatus          List of association status, ignored if null
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     * @param  home_community_id          Value for homeCommunityId
     *
     * @return list of documents
     */
    public List<DocumentItem> getRelatedDocuments(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            String[] associations, 
            String[] associationStatus, 
            String metadata_level, 
            String[] type, 
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException  {
        
        XdsDocumentEntryQuery   deq = XdsDocumentEntryQuery.getInstance();
        
        // uuid and uniqueID are single strings here, not arrays, and either may be null at this
        // level.
        Document query = deq.getRelatedDocuments(uuid, uniqueID, associations, associationStatus, metadata_level, type, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6", query, home_community_id));
        SOAPMessage document = storedQuery(audit_parameter, query, endpoint);
        return parser.parseDocument(document);
    }
    
    
    
    // ========================================================
    // SubmissionSet
    
    /**
     * Retrieves a list of SubmissionSets for a patient.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  sourceIDs                  list of SubmissionSet object source ID (ignored if null)
     * @param  submissionDateTimeRange    Submission Date and Time Range
     * @param  authorPerson               Author Person Patterns
     * @param  contentTypeCodes           List of Content Type code entries (value list)
     * @param  status                     List of Status
     *
     * @return list of SubmissionSets
     */
    public List<SubmissionSetItem> getSubmissionSetsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] sourceIDs, 
            DateTimeRange submissionDateTimeRange, 
            String authorPerson, 
            CodeQueryParameter contentTypeCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        XdsSubmissionSetQuery   ssq = XdsSubmissionSetQuery.getInstance();
        
        Document query = ssq.findSubmissionSets(patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", query, null));
        // This is a single-patient query, so the patient id is recorded for the audit.
        audit_parameter.setPatientID(patientID);
        SOAPMessage subs = storedQuery(audit_parameter, query, endpoint);
        return parser.parseSubmissionSet(subs);
    }
    
    
    /**
     * Retrieves a list of SubmissionSet uuids for a patient.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  sourceIDs                  list of SubmissionSet object source ID (ignored if null)
     * @param  submissionDateTimeRange    Submission Date and Time Range
     * @param  authorPerson               Author Person Patterns
     * @param  contentTypeCodes           List of Content Type code entries (value list)
     * @param  status                     List of Status
     *
     * @return list of SubmissionSets holding only uuid and home community id
     */
    public List<SubmissionSetItem> getSubmissionSetUUIDsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            String[] sourceIDs, 
            DateTimeRange submissionDateTimeRange, 
            String authorPerson, 
            CodeQueryParameter contentTypeCodes, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException {
        
        XdsSubmissionSetQuery   ssq = XdsSubmissionSetQuery.getInstance();
        
        // This uses the UUID variant of the submission set builder. Its filter arguments are the
        // same as in getSubmissionSetsForPatient.
        Document query = ssq.findSubmissionSetUUIDs(patientID, sourceIDs, submissionDateTimeRange, authorPerson, contentTypeCodes, status);
        // The participant object id is the same as in getSubmissionSetsForPatient.
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage subs = storedQuery(audit_parameter, query, endpoint);
        // Each reference becomes a SubmissionSetItem with only the uuid and the home community id.
        // An empty reference list gives an empty, non-null list.
        List<ObjectRef> refList = parser.parseUUIDs(subs);
        List<SubmissionSetItem> submissionSetItems = new ArrayList<>();
        for (ObjectRef ref : refList) {
            SubmissionSetItem ssi = new SubmissionSetItem(ref.getUUID());
            ssi.setHomeCommunityID(ref.getHome());
            submissionSetItems.add(ssi);
        }
        return submissionSetItems;
    }
    
    
    /**
     * Retrieves submission set data.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of submissionSet UUIDs
     * @param  home_community_id          Value for homeCommunityId
     *
     * @return list of SubmissionSetItems
     */
    public List<SubmissionSetItem> getSubmissionSets(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException,
             ResultParserException {
        // This passes null for metadata_level.
        return getSubmissionSets(audit_parameter, uuid, null, home_community_id);
    }
    
    /**
     * Retrieves submission set data.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of submissionSet UUIDs
     * @param  metadata_level             Metadata level value
     *
     * @return list of SubmissionSetItems
     */
    public List<SubmissionSetItem> getSubmissionSets(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsSubmissionSetQuery   ssq = XdsSubmissionSetQuery.getInstance();
        
        Document query = ssq.getSubmissionSets(uuid, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:51224314-5390-4169-9b91-b1980040715a", query, home_community_id));
        // No patient id is set on the audit parameter, because the submission sets are selected by
        // uuid.
        SOAPMessage subs = storedQuery(audit_parameter, query, endpoint);
        return parser.parseSubmissionSet(subs);
    }
    
    
    /**
     * Retrieves a submission set and its contents.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       UUID of the submission Set
     * @param  uniqueID                   UniqueID of the submission Set
     * @param  formatCode                 format code query parameter for documents (ignored if null)
     * @param  confidentialityCode        confidentialiy code for documents (ignored if null)
     *
     * @return submission set content
     */
    public SubmissionSetContent getSubmissionSetContents(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        // The two nulls fill metadata_level and type.
        return getSubmissionSetContents(audit_parameter, uuid, uniqueID, formatCode, confidentialityCode, null, null, home_community_id);
    }
    
    
    /**
     * Retrieves a submission set and its contents.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       UUID of the submission Set
     * @param  uniqueID                   UniqueID of the submission Set
     * @param  formatCode                 format code query parameter for documents (ignored if null)
     * @param  confidentialityCode        confidentialiy code for documents (ignored if null)
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     *
     * @return submission set content
     */
    public SubmissionSetContent getSubmissionSetContents(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            String metadata_level, 
            String[] type,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, QueryFailedException, ResultParserException {
        
        XdsSubmissionSetQuery   ssq = XdsSubmissionSetQuery.getInstance();
        
        Document query = ssq.getSubmissionSetAndContents(uuid, uniqueID, formatCode,  confidentialityCode, metadata_level, type, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83", query, home_community_id));
        SOAPMessage content = storedQuery(audit_parameter, query, endpoint);
        // The response is parsed into one SubmissionSetContent, not a list.
        return parser.parseSubmissionSetContent(content);
    }
    
    
    // ========================================================
    // Folders
    
    /**
     * Retrieves a list of folder data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  lastUpdateTime             Folder Creation Date and Time Range
     * @param  codeList                   List of Class Codes
     * @param  status                     List of Status
     *
     * @return list of folders
     */
    public List<FolderItem> getFoldersForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            DateTimeRange lastUpdateTime, 
            CodeQueryParameter codeList, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        // This passes null for metadata_level.
        return getFoldersForPatient(audit_parameter, patientID, lastUpdateTime, codeList, status, null);
    }
    
    
    /**
     * Retrieves a list of folder data for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  patientID                  Unique ID of patient (not null)
     * @param  lastUpdateTime             Folder Creation Date and Time Range
     * @param  codeList                   List of Class Codes
     * @param  status                     List of Status
     * @param  metadata_level             Metadata level value
     *
     * @return list of folders
     */
    public List<FolderItem> getFoldersForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            DateTimeRange lastUpdateTime, 
            CodeQueryParameter codeList, 
            String[] status, 
            String metadata_level
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsFolderQuery   fq = XdsFolderQuery.getInstance();
        
        Document query = fq.findFolders(patientID, lastUpdateTime, codeList, status, metadata_level);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", query, null));
        // This is a single-patient query, so the patient id is recorded for the audit.
        audit_parameter.setPatientID(patientID);
        SOAPMessage folders = storedQuery(audit_parameter, query, endpoint);
        return parser.parseFolder(folders);
    }
    
    /**
     * Retrieves a list of folder data for multiple patients.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values
     * will be returned.
     *
     * @param  auditParameter            meta data of audit parameters
     * @param  patientIDs                Unique ID of patient (not null)
     * @param  lastUpdateTime            Folder Creation Date and Time Range
     * @param  codeList                  List of Class Codes
     * @param  status                    List of Status
     * @param  metadata_level            Metadata level value
     *
     * @return list of folders
     */
    public List<FolderItem> getFoldersForMultiplePatients(
            XdsAuditParameter auditParameter, 
            String[] patientIDs, 
            DateTimeRange lastUpdateTime, 
            CodeQueryParameter codeList, 
            String[] status, 
            String metadata_level
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsFolderQuery   fq = XdsFolderQuery.getInstance();
        
        // This takes an array of patient ids. No single patient id is set on the audit parameter.
        Document query = fq.findFoldersForMultiplePatients(patientIDs, lastUpdateTime, codeList, status, metadata_level);
        auditParameter.setParticipantObject(createParticipatObject("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df", query, null));
        SOAPMessage folders = multiplePatientQuery(auditParameter, query, endpoint);
        return parser.parseFolder(folders);
    }
    
    
    
    /**
     * Retrieves a list of folder uuids for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values will be returned.
     *
     * @param audit_parameter meta data of audit parameters
     * @param patientID Unique ID of patient (not null)
     * @param lastUpdateTime Folder Creation Date and Time Range
     * @param codeList List of Class Codes
     * @param status List of Status
     * @return list of folders holding only uuid and home community id
     */
    public List<FolderItem> getFolderUUIDsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            DateTimeRange lastUpdateTime, 
            CodeQueryParameter codeList, 
            String[] status
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        // This passes null for metadata_level.
        return getFolderUUIDsForPatient(audit_parameter, patientID, lastUpdateTime, codeList, status, null);
    }
    
    
    /**
     * Retrieves a list of folder uuids for a given patient.
     * For any query parameter name that is a list, if one
     * or more entries is made, then only those objects having the listed values will be returned.
     *
     * @param audit_parameter meta data of audit parameters
     * @param patientID Unique ID of patient (not null)
     * @param lastUpdateTime Folder Creation Date and Time Range
     * @param codeList List of Class Codes
     * @param status List of Status
     * @param metadata_level Metadata level value
     * @return list of folders holding only uuid and home community id
     */
    public List<FolderItem> getFolderUUIDsForPatient(
            XdsAuditParameter audit_parameter, 
            String patientID, 
            DateTimeRange lastUpdateTime, 
            CodeQueryParameter codeList, 
            String[] status, 
            String metadata_level
    ) throws DOMException, MissingQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsFolderQuery   fq = XdsFolderQuery.getInstance();
        
        Document query = fq.findFolderUUIDs(patientID, lastUpdateTime, codeList, status, metadata_level);
        // The participant object id is the same as in getFoldersForPatient.
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:958f3006-baad-4929-a4de-ff1114824431", query, null));
        audit_parameter.setPatientID(patientID);
        SOAPMessage folders = storedQuery(audit_parameter, query, endpoint);
        // Each reference becomes a FolderItem with only the uuid and the home community id. An
        // empty reference list gives an empty, non-null list.
        List<ObjectRef> refList = parser.parseUUIDs(folders);
        List<FolderItem> folderItems = new ArrayList<>();
        for (ObjectRef ref : refList) {
            FolderItem fi = new FolderItem(ref.getUUID());
            fi.setHomeCommunityID(ref.getHome());
            folderItems.add(fi);
        }
        return folderItems;
    }
    
    
    
    /**
     * Retrieves folder data for the given UUIDs and uniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of folder UUIDs
     * @param  uniqueID                   List of folder uniqueIDs
     * @return list of FolderItem
     */
    public List<FolderItem> getFolders(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException,
             QueryFailedException, ResultParserException {
        // This passes null for logicalID and metadata_level.
        return getFolders(audit_parameter, uuid, uniqueID, null, null, home_community_id);
    }
    
    
    /**
     * Retrieves folder data for the given UUIDs and uniqueIDs.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       List of folder UUIDs
     * @param  uniqueID                   List of folder uniqueIDs
     * @param  logicalID                  List of logicalIDs
     * @param  metadata_level             Metadata level value
     *
     * @return list of FolderItem
     */
    public List<FolderItem> getFolders(
            XdsAuditParameter audit_parameter, 
            String[] uuid, 
            String[] uniqueID, 
            String[] logicalID, 
            String metadata_level,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException,
             QueryFailedException, ResultParserException {
        
        XdsFolderQuery   fq = XdsFolderQuery.getInstance();
        
        Document query = fq.getFolders(uuid, uniqueID, logicalID, metadata_level, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4", query, home_community_id));
        // No patient id is set on the audit parameter, because the folders are selected by uuid,
        // unique id or logical id.
        SOAPMessage folders = storedQuery(audit_parameter, query, endpoint);
        return parser.parseFolder(folders);
    }
    
    
    /**
     * Retrieve a folder with all associated objects.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Folder UUID, <code>null</code> allowed
     * @param  uniqueID                   Folder UniqueID, <code>null</code> allowed
     * @param  formatCode                 format code query parameter (ignored if null)
     * @param  confidentialityCode        confidentialiy code (ignored if null)
     * @param  home_community_id          Value for homeCommunityId
     *
     * @return folder content
     */
    public FolderContent getFolderContents(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        // The three nulls fill associationStatus, metadata_level and type.
        return getFolderContents(audit_parameter, uuid, uniqueID, formatCode, confidentialityCode, null, null, null, home_community_id);
    }
    
    
    /**
     * Retrieve a folder with all associated objects.
     *
     * @param  audit_parameter            meta data of audit parameters
     * @param  uuid                       Folder UUID, <code>null</code> allowed
     * @param  uniqueID                   Folder UniqueID, <code>null</code> allowed
     * @param  formatCode                 format code query parameter (ignored if null)
     * @param  confidentialityCode        confidentialiy code (ignored if null)
     * @param  associationStatus          List of association status, ignored if null
     * @param  metadata_level             Metadata level value
     * @param  type                       metadata elements to return, ignored if null
     * @param  home_community_id          Value for homeCommunityId
     *
     * @return folder content
     */
    public FolderContent getFolderContents(
            XdsAuditParameter audit_parameter, 
            String uuid, 
            String uniqueID, 
            CodeQueryParameter formatCode, 
            CodeQueryParameter confidentialityCode, 
            String[] associationStatus, 
            String metadata_level, 
            String[] type,
            String home_community_id
    ) throws DOMException, MissingQueryArgumentException, DoubleQueryArgumentException, ParserConfigurationException, QueryCreationException, SoapRequestException, 
             QueryFailedException, ResultParserException  {
        
        XdsFolderQuery   fq = XdsFolderQuery.getInstance();
        
        Document query = fq.getFolderAndContents(uuid, uniqueID, formatCode, confidentialityCode, associationStatus, metadata_level, type, home_community_id);
        audit_parameter.setParticipantObject(createParticipatObject("urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7", query, home_community_id));
        SOAPMessage content = storedQuery(audit_parameter, query, endpoint);
        // The response is parsed into one FolderContent, not a list.
        return parser.parseFolderContent(content);
    }
    
    
    /**
     * Creates the audit participant object for a stored query, holding the
     * serialized query and the optional home community id.
     */
    public static ParticipantObject createParticipatObject(String id, Document query, String homeCommunityID) {
        // The serialized query text is the third constructor argument. That is why every caller
        // builds the query Document before calling this method and only then sends the request.
        ParticipantObject po = new ParticipantObject(id, null, getMetadata(query), null, null);
        // The encoding detail value is the bytes of the literal "UTF-8". They are ASCII, so the
        // default charset does not change them.
        po.setDetailType("QueryEncoding");
        po.setDetailValue("UTF-8".getBytes());
        // The home community detail is added only for a non-empty id, so null and "" give the same
        // participant object.
        if (homeCommunityID != null && homeCommunityID.length() != 0) {
            po.setDetailType2("urn:ihe:iti:xca:2010:homeCommunityId");
            po.setDetailValue2(homeCommunityID.getBytes());
        }
        return po;
    }

    private static String getMetadata(Document metadata) {
        // The query is serialized into memory only. Nothing is written to a file or stream outside
        // this method.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            new XmlSerializer().serialize(metadata, baos);
            // The bytes are decoded with the platform default charset, so the text matches the
            // serializer output only when both use the same encoding.
            return new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an IOException the stack trace goes to standard error and an empty string is
        // returned. The caller then builds the participant object with no query text, and the
        // request itself still goes ahead.
        return "";
    }
}
