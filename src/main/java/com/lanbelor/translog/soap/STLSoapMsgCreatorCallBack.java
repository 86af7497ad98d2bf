package com.lanbelor.translog.soap;

import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Writes each SOAP message a SoapMessageCreator builds to a transaction log: its action, and the
 * whole message when withMessage is set.
 */
public class STLSoapMsgCreatorCallBack implements SoapMsgCreatorCallBack {

	private final STL stl;
	private final boolean withMessage;

	public STLSoapMsgCreatorCallBack(STL stl, boolean withMessage, Object filter) {
		this.stl = stl;
		this.withMessage = withMessage;
	}

	public void messageCreated(SoapParameter parameter, SOAPMessage message) {
		String text = "";
		if (withMessage) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				message.writeTo(out);
				text = " " + out;
			} catch (Exception e) {
				text = " " + e;
			}
		}
		stl.trace("SOAP message " + parameter.getAction() + text);
	}
}
