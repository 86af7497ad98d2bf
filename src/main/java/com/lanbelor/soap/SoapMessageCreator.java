/*
 * Assembles an outgoing SOAP message from a SoapParameter and an optional body document. The
 * endpoint's protocol picks the message factory. The header then gets the WS-Addressing elements,
 * any security tokens and the transaction element, and after that the body and attachments are
 * added. saveChanges runs only once every part and MIME header is in place, and only after that is
 * the optional callback handed the finished message.
 */
package com.lanbelor.soap;

import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.soap.parameter.SoapParameter;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds SOAP 1.1 or 1.2 messages (as the endpoint says): the given document as
 * the body, WS-Addressing headers (Action, MessageID, ReplyTo, To, RelatesTo), the endpoint's
 * security tokens in a WS-Security header, the transaction header, and attachments as MIME parts.
 */
public class SoapMessageCreator
{
	public static final String WSA = "http://www.w3.org/2005/08/addressing";
	public static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/**
	 * May be null, as with the no-argument constructor; then nobody is told of built messages.
	 */
	private final SoapMsgCreatorCallBack callBack;

	public SoapMessageCreator()
	{
		this(null);
	}

	public SoapMessageCreator(SoapMsgCreatorCallBack callBack)
	{
		this.callBack = callBack;
	}

	public SOAPMessage createSoap(SoapParameter parameter, Document body) throws SOAPException
	{
		return createSoapAttachment(parameter, body, null);
	}

	/**
	 * @param attachments the MIME parts to add, may be null
	 */
	public SOAPMessage createSoapAttachment(SoapParameter parameter, Document body, SoapAttachment[] attachments)
			throws SOAPException
	{
		SoapEndpoint endpoint = parameter.getEndpoint();
		String protocol = endpoint.getSoapProtocol();
		// The protocol string goes straight to MessageFactory.newInstance, so it must be a SAAJ
		// protocol name; the same value later decides whether a SOAPAction MIME header is set.
		SOAPMessage message = MessageFactory.newInstance(protocol).createMessage();
		SOAPHeader header = message.getSOAPHeader();
		SOAPHeaderElement action = header.addHeaderElement(new QName(WSA, "Action", "wsa"));
		// The receiver must process Action or fault; none of the other addressing headers is
		// marked mustUnderstand.
		action.setMustUnderstand(true);
		action.addTextNode(parameter.getAction());
		header.addChildElement("MessageID", "wsa", WSA).addTextNode(
				parameter.getMessageId() != null ? parameter.getMessageId() : "urn:uuid:" + UUID.randomUUID());
		header.addChildElement("ReplyTo", "wsa", WSA).addChildElement("Address", "wsa", WSA).addTextNode(
				parameter.getReplyTo() != null ? parameter.getReplyTo() : WSA + "/anonymous");
		if (endpoint.getEndpoint() != null) {
			header.addChildElement("To", "wsa", WSA).addTextNode(endpoint.getEndpoint());
		}
		if (parameter.getRelatesTo() != null) {
			header.addChildElement("RelatesTo", "wsa", WSA).addTextNode(parameter.getRelatesTo());
		}
		// A null or empty token array adds no Security element at all rather than an empty one.
		if (endpoint.getSecurityTokens() != null && endpoint.getSecurityTokens().length > 0) {
			SOAPElement security = header.addChildElement("Security", "wsse", WSSE);
			for (Element token : endpoint.getSecurityTokens()) {
				// Tokens belong to another DOM document, so each is deep-imported into the
				// message's document before it can be appended.
				security.appendChild(security.getOwnerDocument().importNode(token, true));
			}
		}
		if (parameter.getSoapTransactionParameter() != null) {
			parameter.getSoapTransactionParameter().addTo(header);
		}
		if (body != null) {
			message.getSOAPBody().appendChild(message.getSOAPPart().importNode(body.getDocumentElement(), true));
		}
		if (attachments != null) {
			for (SoapAttachment attachment : attachments) {
				AttachmentPart part = message.createAttachmentPart(attachment.getDataHandler());
				// Content-ID values are wrapped in angle brackets, e.g. the id img1 becomes
				// <img1>.
				part.setContentId("<" + attachment.getContentId() + ">");
				part.setMimeHeader("Content-Disposition", "attachment; name=\"" + attachment.getName() + "\"");
				message.addAttachmentPart(part);
			}
		}
		// Only for SOAP 1.1 is the action also sent as a quoted SOAPAction MIME header; for 1.2 it
		// is carried by wsa:Action alone here.
		if (SOAPConstants.SOAP_1_1_PROTOCOL.equals(protocol)) {
			message.getMimeHeaders().setHeader("SOAPAction", "\"" + parameter.getAction() + "\"");
		}
		message.saveChanges();
		if (callBack != null) {
			callBack.messageCreated(parameter, message);
		}
		return message;
	}
}
