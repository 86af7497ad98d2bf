package com.lanbelor.xds.query.io;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.xds.actor.XdsConsumerCreator;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.stored.XdsFolderQuery;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.DirectoryStandIn;
import standin.XdsStandIn;

public class XdsConsumerRequestTest
{
	private static final String PATIENT = "9e0068b0f77e432^^^&1.3.6.1.4.1.21367.2005.3.7&ISO";
	private static final String REGISTRY = "http://127.0.0.1:9080/tf5/services/xdsregistryb";
	private static DatagramSocket audit;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		DirectoryStandIn.start();
		XdsStandIn.start();
		LdapConfigStore.write("cn=default," + XdsConsumerCreator.CONSUMERS,
				LdapConfigStore.attributes("device", "cn", "default", "xdsWriteAudit", "TRUE"));
		audit = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		audit.setSoTimeout(5000);
	}

	@Before
	public void auditHere()
	{
		XdsAudit.setHost("127.0.0.1");
		XdsAudit.setPort(audit.getLocalPort());
	}

	/**
	 * A consumer configured in the directory to audit successes sends a SOAP 1.2 query with its
	 * action, the endpoint's token and the transaction header, gets the reply and audits it.
	 */
	@Test
	public void storedQuery() throws Exception
	{
		Document token = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		token.appendChild(token.createElementNS("urn:oasis:names:tc:SAML:2.0:assertion", "saml:Assertion"));
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		XdsConsumerRequest request = new XdsConsumerRequest();
		request.setLogOutputStream(log);
		request.storedQuery(new XdsAuditParameter("u1", "User", "org", PATIENT),
				XdsFolderQuery.getInstance().findFolders(PATIENT, null, null, Identifier.Status_All),
				new XdsB12Endpoint(REGISTRY, new org.w3c.dom.Element[] {token.getDocumentElement()}));
		String sent = log.toString(StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains(">urn:ihe:iti:2007:RegistryStoredQuery<") && sent.contains("saml:Assertion")
				&& sent.contains("tx:Patient id=\"" + PATIENT.replace("&", "&amp;")) && sent.contains("RegistryStoredQueryResponse"));
		String record = nextAuditRecord();
		assertTrue(record, record.contains("EventOutcomeIndicator=\"0\"") && record.contains("ITI-18"));
	}

	/**
	 * A SOAP fault in the reply is a ResultParserException, and the failure is audited.
	 */
	@Test
	public void soapFault() throws Exception
	{
		Document wrong = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		wrong.appendChild(wrong.createElementNS("urn:example", "NoQuery"));
		try {
			new XdsConsumerRequest().storedQuery(new XdsAuditParameter("u1", "User", "org", PATIENT), wrong,
					new XdsB12Endpoint(REGISTRY, null));
			fail();
		}
		catch (ResultParserException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SoapFault"));
		}
		assertTrue(nextAuditRecord().contains("EventOutcomeIndicator=\"4\""));
	}

	private static String nextAuditRecord() throws Exception
	{
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		audit.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}
}
