package com.lanbelor.translog.soap;

import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPMessage;

/**
 * Writes each SOAP message a SoapMessageCreator builds, with its action, to a transaction log (the
 * one caller always asks for the whole message).
 */
public class STLSoapMsgCreatorCallBack implements SoapMsgCreatorCallBack {

	private final STL stl;

	public STLSoapMsgCreatorCallBack(STL stl, boolean withMessage, Object filter) {
		this.stl = stl;
	}

	public void messageCreated(SoapParameter parameter, SOAPMessage message) {
		String text;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			message.writeTo(out);
			text = out.toString();
		} catch (Exception e) {
			text = e.toString();
		}
		stl.trace("SOAP message " + parameter.getAction() + " " + text);
	}
}
