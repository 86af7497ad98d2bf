package com.lanbelor.soap;

import com.lanbelor.soap.parameter.SoapParameter;

import javax.xml.soap.SOAPMessage;

/**
 * Told of each message a SoapMessageCreator has built, e.g. to write it to a transaction log.
 */
public interface SoapMsgCreatorCallBack
{
	void messageCreated(SoapParameter parameter, SOAPMessage message);
}
