package com.lanbelor.adapter.forward.proxy;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.forward.XmlUtil;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Judges the reply to a request forwarded as it was (FQ_DIRECT): no reply, a SOAP fault, or a
 * registry response whose status is not Success is an error.
 */
public class ProxyRspHandler {

	public static ProxyRspEvaluation evaluateRsp(String fqHandler, SOAPMessage rsp, ArchiveLogMessage log) throws Exception {
		if (rsp == null)
			return new ProxyRspEvaluation(true, "no response (" + fqHandler + ")");
		SOAPBody body = rsp.getSOAPBody();
		if (body.hasFault())
			return new ProxyRspEvaluation(true, "fault " + body.getFault().getFaultString());
		NodeList nl = body.getElementsByTagNameNS("*", "RegistryResponse");
		if (nl.getLength() > 0) {
			String status = ((Element) nl.item(0)).getAttribute("status");
			if (!status.endsWith(":Success"))
				return new ProxyRspEvaluation(true, "status " + status + " " + XmlUtil.elemToString(nl.item(0)));
		}
		log.addFine("ProxyRspHandler " + fqHandler + " response " + XmlUtil.elemToString(body));
		return new ProxyRspEvaluation(false, "response of " + fqHandler);
	}
}
