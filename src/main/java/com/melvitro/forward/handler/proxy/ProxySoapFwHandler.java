/*
 * Forwards a queued ForwardDto whose data file holds a SOAP request, by one of two routes. The
 * http route wraps the bytes as an attachment in a new SOAP 1.2 request to a processing service.
 * The FQ_DIRECT route deserializes them and sends them straight to the DTO's destination.
 * createqueueEntry returns the incoming DTO unchanged, so the base class addEntry either queues
 * that DTO or runs processEntry on it at once. Both routes send through FQSoapSender with the
 * DTO's "timeout" property and report failure only by throwing.
 */
package com.melvitro.forward.handler.proxy;

import com.lanbelor.adapter.forward.proxy.ProxyByteArrayDataHandler;
import com.lanbelor.adapter.forward.proxy.ProxyRspEvaluation;
import com.lanbelor.adapter.forward.proxy.ProxyRspHandler;
import com.lanbelor.adapter.util.FQTimeLine;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.SoapSerializer_12;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.forward.XmlUtil;
import com.melvitro.forward.handler.BaseFwEntry;
import com.melvitro.forward.handler.BaseFwHandle;
import com.melvitro.forward.send.FQSoapSender;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProxySoapFwHandler extends BaseFwHandle<ForwardDto, Object>   {
  
  /**
   * Returned by getName, so the base class stamps queued entries with the forward type
   * "HANDLER:ProxySoap", plus any type extension.
   */
  public static final String name = "ProxySoap";
  
  protected ForwardDto createqueueEntry(BaseFwEntry<ForwardDto> data) throws Exception {
    // No copy is made: the queued or processed entry is the caller's own DTO, including any
    // properties already set on it.
    return data.getData();
  }
  
  /**
  @param outLog the logging interface
  @param dto a queued entry to be handled
  @param timeLine the time line
  @return null entry is processed
  @throws Exception if fails
  */
  public Object processEntry(DtoOutputListner outLog, ForwardDto dto, FQTimeLine timeLine) throws Exception{
    // The cast requires the listener to be an ArchiveLogMessage; any other DtoOutputListner type
    // fails here with a ClassCastException.
    ArchiveLogMessage log = (ArchiveLogMessage) outLog;
    String processingService = dto.getServiceCfgName();
    // The study UID field carries the fqHandler name, which is later used to evaluate the local
    // response and is sent as the fqHandler attribute of the request body.
    String fqHandler = dto.getStyUid();
    // The data file must be non-null at this point, because its length is read for the log line.
    log.info( "ProxyForward - process start, processingService is :"+processingService+", fqHandler :"
            +fqHandler+", dataFile size :"+dto.getDataFile().length+".bytes");
    if ( processingService==null )
      throw new Exception("ProxyForward.processingService == null");
    if ( processingService.startsWith( "http" )) {
      log.info("ProxyForward - process, found http processing service :"+processingService
              +", start to build soapRequest");
      processSoapRq(log,dto);
    } else if ( processingService.equalsIgnoreCase( "FQ_DIRECT" )) {
      log.info("ProxyForward - process, found FQ_DIRECT processing service :"+processingService
              +", start to unmarshal soapRequest");
      processLocal(log,dto);      
    } else {
      throw new Exception( "ProxyForward.WrongProcessingService :"+processingService);
    }
    // the handler result is always null
    return null;
  }
    
  private void processSoapRq(ArchiveLogMessage log, ForwardDto dto) throws Exception {
    String processingService = dto.getServiceCfgName();
    String timeout = (String)dto.getProp("timeout");
    SoapParameter soapParams = new SoapParameter(new SoapEndpoint(processingService,"SOAP 1.2 Protocol"),
            "com:spirit:proxy:FQService:processFQEntryRQ");
    // The whole data file is attached unchanged, and each send gets a fresh UUID as the attachment
    // id.
    DataHandler dh = new DataHandler(new ProxyByteArrayDataHandler(dto.getDataFile(),"SoapMessageAsAttachment"));
    // A transaction log callback is passed to the message creator only when STL logging is
    // enabled; otherwise it gets null.
    SOAPMessage soap = new SoapMessageCreator(ArchiveLogMessage.useSTL() 
            ?new STLSoapMsgCreatorCallBack(log.stl(),true,null):null)
      .createSoapAttachment(soapParams, createBody(dto), new SoapAttachment[]{new SoapAttachment(dh,"SoapMessageAsAttachment",
         UUIDFactory.getInstance().newUUID().toString())});
    // A null response counts as a failure, so the entry is not treated as processed.
    SOAPMessage rsp = new FQSoapSender(processingService,soap,log,timeout).rq( "FqOrder:"+processingService);
    if ( rsp==null )
      throw new Exception( "ProxyForward received NO response from processingService :"+processingService);
    // Success needs a processFQEntryRSP element in the FQService namespace inside the response
    // body; only the first match is examined.
    NodeList nl = rsp.getSOAPBody().getElementsByTagNameNS( "com:spirit:proxy:FQService", "processFQEntryRSP" );
    if ( nl==null || nl.getLength()==0 )
      throw new Exception( "ProxyForward received NO 'processFQEntryRSP' from processingService :"
              +processingService+", RSP :"+XmlUtil.elemToString(rsp.getSOAPBody()));
    String status = ((Element)nl.item(0)).getAttribute( "status" );
    if ( status==null )
      throw new Exception( "ProxyForward received NO status in 'processFQEntryRSP' from processingService :"
        +processingService+", RSP :"+XmlUtil.elemToString(rsp.getSOAPBody()));
    // The comparison is case-sensitive, so a status of "success" is still rejected and the
    // exception carries the full response body.
    if ( !status.equals( "SUCCESS" ))
      throw new Exception( "ProxyForward received NO SUCCESS status in 'processFQEntryRSP' from processingService :"
        +processingService+", RSP :"+XmlUtil.elemToString(rsp.getSOAPBody()));        
    log.info("ProxyForward received SUCCESS status in 'processFQEntryRSP' from processingService :"+processingService);
  }
  
  private void processLocal(ArchiveLogMessage log, ForwardDto dto) throws Exception {
    String timeout = (String)dto.getProp("timeout");
    String fqHandler = dto.getStyUid();
    SOAPMessage soapRq = new SoapSerializer_12().deserialize(dto.getDataFile());
    // The WS-Addressing To header is rewritten to the DTO's destination, so the stored request
    // reaches that destination whatever address it held before.
    NodeList nl = soapRq.getSOAPHeader().getElementsByTagNameNS( "http://www.w3.org/2005/08/addressing", "To" );
    if ( nl!=null && nl.getLength()>0 ) {
      log.fine("ProxyForward SET NodeValue 'TO' for destination :"+dto.getDestination());
      ((Element)nl.item(0)).setTextContent(dto.getDestination());
    } else {
      log.fine("ProxyForward ADD NodeValue 'TO' for destination :"+dto.getDestination());
      soapRq.getSOAPHeader().addNamespaceDeclaration("addressing", "http://www.w3.org/2005/08/addressing");
      SOAPElement to = soapRq.getSOAPHeader().addChildElement("To","addressing");
      to.addTextNode(dto.getDestination());
      // A newly added To header is marked mustUnderstand="1" in the SOAP 1.2 envelope namespace,
      // so the receiver must process it.
      to.addAttribute(new QName("http://www.w3.org/2003/05/soap-envelope", "mustUnderstand", "env"), "1");
    }
    // Unlike the http route, the request goes to the destination itself rather than to the
    // processing service.
    SOAPMessage soapRsp = new FQSoapSender(dto.getDestination(),soapRq,log,timeout).rq( "FqOrder:"+dto.getDestination());
    ProxyRspEvaluation rspEval = ProxyRspHandler.evaluateRsp(fqHandler,soapRsp,log);
    if ( rspEval.isError() ) {
      throw new Exception( "failed to forward '"+dto.getForwardType()+"/"+dto.getProp("rqAction")
        +"' to '"+dto.getDestination()+"' "+rspEval.toString());
    }
    log.info("ProxyForward received SUCCESS status from rspHandler '"+rspEval+"'");
  }


  /**
   * Builds the processFQEntryRQ payload, copying the DTO's routing and queue metadata into
   * attributes of the root element so the remote service can rebuild the queue entry.
   */
  private Document createBody(ForwardDto dto)  throws Exception {
    DocumentBuilderFactory document_factory = DocumentBuilderFactory.newInstance();
    Document doc = document_factory.newDocumentBuilder().getDOMImplementation().createDocument(
      "com:spirit:proxy:FQService","processFQEntryRQ", null);
    Element rootElem = doc.getDocumentElement();
    rootElem.setAttribute("group", dto.getForwardGroup());
    rootElem.setAttribute("status", dto.getOrderStatus());
    rootElem.setAttribute("type", dto.getPropStr("rqAction"));
    rootElem.setAttribute("creationNode", dto.getCreationNode());
    // fqNode is the host name of this node, which is the one sending the request, while
    // creationNode keeps the node that created the entry.
    rootElem.setAttribute("fqNode", DcmDeviceCfg.getHostname());
    rootElem.setAttribute("creaTime", dto.getCreationDateTime()+"");
    rootElem.setAttribute("processingService", dto.getServiceCfgName());
    rootElem.setAttribute("destination", dto.getDestination());
    rootElem.setAttribute("called", dto.getCalled());
    rootElem.setAttribute("calling", dto.getCalling());
    rootElem.setAttribute("fqHandler", dto.getStyUid());
    return doc;
  }
  

  public String getName() {
    return name;
  }
  
}
