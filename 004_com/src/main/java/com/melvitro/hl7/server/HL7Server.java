package com.melvitro.hl7.server;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.Parser;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.util.LogFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * An MLLP listener on the port of one network connection. Each message goes to the application that the
 * service maps to its key "&lt;MSH-9.1&gt;_&lt;MSH-9.2&gt;"; the answer is that application's reply, or a
 * negative ACK (AR for a type without application, AE when the application fails) holding the error text.
 */
public class HL7Server extends SimpleServer implements ReceivingApplication<Message>
{
	private final HL7Service service;
	private final HL7NetworkConnection connection;
	private final AuditSourceType auditSource;
	private final CountDownLatch listening = new CountDownLatch(1);

	/**
	 * @param auditSource the audit source type of the received messages, or null to audit none
	 */
	public HL7Server(HL7Service service, HL7NetworkConnection connection, Parser parser, AuditSourceType auditSource)
	{
		super(connection.getPort(), new MinLowerLayerProtocol(), parser);
		this.service = service;
		this.connection = connection;
		this.auditSource = auditSource;
		registerApplication(this);
	}

	/**
	 * Starts listening and returns when the port is open (or opening it failed).
	 */
	@Override
	public void start()
	{
		super.start();
		try {
			listening.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	protected void afterStartup()
	{
		try {
			super.afterStartup();
		}
		finally {
			listening.countDown();
		}
	}

	/**
	 * Stops listening and waits until the port is closed.
	 */
	@Override
	public void stop()
	{
		super.stop();
		waitForTermination();
	}

	@Override
	public Message processMessage(Message message, Map<String, Object> metadata) throws HL7Exception
	{
		Terser terser = new Terser(message);
		String key = terser.get("/MSH-9-1") + "_" + terser.get("/MSH-9-2");
		if (auditSource != null) {
			LogFactory.getAuditLogger(service.getDeviceName()).info(auditSource + ": " + key + " " + terser.get("/MSH-10") + " on port " + connection.getPort());
		}
		Application application;
		try {
			application = service.mappedApplication(key, connection);
		}
		catch (ApplicationException e) {
			return negativeAck(message, AcknowledgmentCode.AR, e);
		}
		try {
			return application.processMessage(message);
		}
		catch (ApplicationException e) {
			return negativeAck(message, AcknowledgmentCode.AE, e);
		}
	}

	private static Message negativeAck(Message message, AcknowledgmentCode code, Exception e) throws HL7Exception
	{
		try {
			Message ack = message.generateACK(code, new HL7Exception(e.getMessage()));
			new Terser(ack).set("/MSA-3", e.getMessage());
			return ack;
		}
		catch (IOException io) {
			throw new HL7Exception(io);
		}
	}

	@Override
	public boolean canProcess(Message message)
	{
		return true;
	}
}
