package com.melvitro.hl7.server;

import ca.uhn.hl7v2.AcknowledgmentCode;
import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.ErrorCode;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.app.SimpleServer;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.CanonicalModelClassFactory;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.util.StandardSocketFactory;
import ca.uhn.hl7v2.util.idgenerator.InMemoryIDGenerator;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.util.LogFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * An MLLP listener on the port of one network connection. Each message goes to the application that the
 * service maps to its key "&lt;MSH-9.1&gt;_&lt;MSH-9.2&gt;"; the answer is that application's reply, or a
 * negative ACK (AR for a type without application, AE when the application fails) holding the error text.
 */
public class HL7Server extends SimpleServer implements ReceivingApplication<Message> {
	private final HL7Service service;
	private final HL7NetworkConnection connection;
	private final AuditSourceType auditSource;
	private final CountDownLatch listening;

	/**
	 * @param auditSource the audit source type of the received messages, or null to audit none
	 */
	public HL7Server(HL7Service service, HL7NetworkConnection connection, AuditSourceType auditSource) {
		this(service, connection, auditSource, new CountDownLatch(1));
	}

	private HL7Server(HL7Service service, HL7NetworkConnection connection, AuditSourceType auditSource, CountDownLatch listening) {
		super(context(listening), connection.getPort(), false);
		this.service = service;
		this.connection = connection;
		this.auditSource = auditSource;
		this.listening = listening;
		registerApplication(this);
	}

	/**
	 * @return a context that reads messages of every HL7 v2 version (ER7 or XML) into v2.5 structures, numbers
	 *         its ACKs in memory and counts the latch down once the listening socket is bound (or binding failed)
	 */
	private static HapiContext context(CountDownLatch listening) {
		HapiContext context = new DefaultHapiContext(new CanonicalModelClassFactory("2.5"));
		context.getParserConfiguration().setIdGenerator(new InMemoryIDGenerator());
		context.setSocketFactory(new StandardSocketFactory() {
			@Override
			public ServerSocket createServerSocket() throws IOException {
				return new ServerSocket() {
					@Override
					public void bind(SocketAddress endpoint, int backlog) throws IOException {
						try {
							super.bind(endpoint, backlog);
						}
						finally {
							listening.countDown();
						}
					}
				};
			}
		});
		return context;
	}

	/**
	 * Starts listening and returns when the port is open (or opening it failed).
	 */
	@Override
	public void start() {
		super.start();
		try {
			listening.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops listening and waits until the port is closed.
	 */
	@Override
	public void stop() {
		super.stop();
		waitForTermination();
	}

	@Override
	public Message processMessage(Message message, Map<String, Object> metadata) throws HL7Exception {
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

	private static Message negativeAck(Message message, AcknowledgmentCode code, Exception e) throws HL7Exception {
		try {
			Message ack = message.generateACK(code, new HL7Exception(e.getMessage(),
					code == AcknowledgmentCode.AR ? ErrorCode.UNSUPPORTED_MESSAGE_TYPE : ErrorCode.APPLICATION_INTERNAL_ERROR));
			new Terser(ack).set("/MSA-3", e.getMessage());
			return ack;
		}
		catch (IOException io) {
			throw new HL7Exception(io);
		}
	}

	@Override
	public boolean canProcess(Message message) {
		return true;
	}
}
