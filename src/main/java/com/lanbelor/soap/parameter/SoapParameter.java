package com.lanbelor.soap.parameter;

import com.lanbelor.soap.io.SoapEndpoint;

/**
 * What a SOAP message is built from: the endpoint (URL, protocol, security tokens), the
 * WS-Addressing action, reply address, message id and related message, and the transaction header.
 */
public class SoapParameter
{
	private final SoapEndpoint endpoint;
	private final String action;
	private final String replyTo;
	private final String messageId;
	private final String relatesTo;
	private SoapTransactionParameter transaction;

	public SoapParameter(SoapEndpoint endpoint, String action)
	{
		this(endpoint, action, null, null, null, null);
	}

	/**
	 * @param replyTo the WS-Addressing ReplyTo address, anonymous if null
	 * @param messageId the WS-Addressing MessageID, a new urn:uuid if null
	 * @param relatesTo the WS-Addressing RelatesTo, left out if null
	 * @param transaction the transaction header, left out if null
	 */
	public SoapParameter(SoapEndpoint endpoint, String action, String replyTo, String messageId, String relatesTo,
			SoapTransactionParameter transaction)
	{
		this.endpoint = endpoint;
		this.action = action;
		this.replyTo = replyTo;
		this.messageId = messageId;
		this.relatesTo = relatesTo;
		this.transaction = transaction;
	}

	public SoapEndpoint getEndpoint()
	{
		return endpoint;
	}

	public String getAction()
	{
		return action;
	}

	public String getReplyTo()
	{
		return replyTo;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public String getRelatesTo()
	{
		return relatesTo;
	}

	public SoapTransactionParameter getSoapTransactionParameter()
	{
		return transaction;
	}

	public void setSoapTransactionParameter(SoapTransactionParameter transaction)
	{
		this.transaction = transaction;
	}
}
