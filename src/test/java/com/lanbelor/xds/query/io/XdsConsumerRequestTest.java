package com.lanbelor.xds.query.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.configuration.xds.actor.XdsConsumerCreator;
import com.lanbelor.configuration.xds.manager.XdsRepositoryManager;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.exception.ResultParserException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.stored.XdsFolderQuery;
import com.lanbelor.xds.query.stored.XdsStoredQuery;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.naming.directory.Attributes;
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
	/**
	 * One audit socket is shared by all tests, and datagrams are read from it in the order they
	 * were sent.
	 */
	private static DatagramSocket audit;

	@BeforeClass
	public static void startStandIns() throws Exception
	{
		DirectoryStandIn.start();
		XdsStandIn.start();
		// xdsWriteAudit TRUE makes the default consumer audit successes. noDefaultConsumer deletes
		// this entry and writes it back.
		LdapConfigStore.write("cn=default," + XdsConsumerCreator.CONSUMERS,
				LdapConfigStore.attributes("device", "cn", "default", "xdsWriteAudit", "TRUE"));
		// Maps the repository unique id to its retrieve URL. retrieveDocument in storedQueryCalls
		// uses this id.
		LdapConfigStore.write("cn=repository," + XdsRepositoryManager.REPOSITORIES, LdapConfigStore.attributes("device", "cn", "repository",
				"xdsRepositoryUniqueId", "1.3.6.1.4.1.21367.2008.1.2.701", "xdsRetrieveDocumentSetUrl", "http://127.0.0.1:9080/XDS/repository"));
		// Port 0 lets the system pick a free port, and the socket is bound to the loopback address
		// only.
		audit = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// With this timeout, receive throws after five seconds instead of blocking forever when no
		// record comes.
		audit.setSoTimeout(5000);
	}

	@Before
	public void auditHere()
	{
		// XdsAudit's host and port are static, so they are set again before every test in case
		// other code changed them.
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
		// The log captures both the request sent and the reply received, so the assertions below
		// can search one string.
		request.setLogOutputStream(log);
		request.storedQuery(new XdsAuditParameter("u1", "User", "org", PATIENT),
				XdsFolderQuery.getInstance().findFolders(PATIENT, null, null, Identifier.Status_All),
				new XdsB12Endpoint(REGISTRY, new org.w3c.dom.Element[] {token.getDocumentElement()}));
		String sent = log.toString(StandardCharsets.UTF_8);
		assertTrue(sent, sent.contains(">urn:ihe:iti:2007:RegistryStoredQuery<") && sent.contains("saml:Assertion")
				&& sent.contains("tx:Patient id=\"" + PATIENT.replace("&", "&amp;")) && sent.contains("RegistryStoredQueryResponse"));
		String record = nextAuditRecord();
		// EventOutcomeIndicator 0 is success in a DICOM audit message, and ITI-18 is the stored
		// query transaction.
		assertTrue(record, record.contains("EventOutcomeIndicator=\"0\"") && record.contains("ITI-18"));
	}

	/**
	 * Without the default consumer in the directory the default request object is not built.
	 */
	@Test
	public void noDefaultConsumer() throws Exception
	{
		// The entry is read before it is deleted, so that finally can restore it for the tests
		// that follow.
		Attributes stored = LdapConfigStore.read("cn=default," + XdsConsumerCreator.CONSUMERS);
		LdapConfigStore.delete("cn=default," + XdsConsumerCreator.CONSUMERS);
		try {
			new XdsConsumerRequest();
			fail();
		}
		catch (IllegalStateException e) {
		}
		finally {
			LdapConfigStore.write("cn=default," + XdsConsumerCreator.CONSUMERS, stored);
		}
	}

	/**
	 * A SOAP fault in the reply is a ResultParserException, and the failure is audited.
	 */
	@Test
	public void soapFault() throws Exception
	{
		Document wrong = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The root element is not a stored query, and the test expects the registry to answer with
		// a SOAP fault.
		wrong.appendChild(wrong.createElementNS("urn:example", "NoQuery"));
		try {
			new XdsConsumerRequest().storedQuery(new XdsAuditParameter("u1", "User", "org", PATIENT), wrong,
					new XdsB12Endpoint(REGISTRY, null));
			fail();
		}
		catch (ResultParserException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("SoapFault"));
		}
		// Indicator 4 marks a minor failure, so a failed call is audited too.
		assertTrue(nextAuditRecord().contains("EventOutcomeIndicator=\"4\""));
	}

	/**
	 * The reference id and multi-patient queries send their own query ids and actions, GetFolders finds
	 * a folder by its logical id; retrieves give the stored document byte for byte and null for one
	 * the repository does not hold.
	 */
	@Test
	public void storedQueryCalls() throws Exception
	{
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		XdsStoredQuery query = new XdsStoredQuery();
		query.setLogOutputStream(log);
		query.setSoapEndpoint(new XdsB12Endpoint(REGISTRY, null));
		// Reference id in CXi form, with the accession type code after the last ^.
		String[] reference = { "11969^^^&1.3.6.1.4.1.21367.2005.3.7&ISO^urn:ihe:iti:xds:2013:accession" };
		List<DocumentItem> uuids = query.getDocumentUUIDsForReferenceID(new XdsAuditParameter("u1", "User", "org", PATIENT), PATIENT, reference,
				null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		assertEquals(2, uuids.size());
		assertEquals("urn:uuid:d0c00000-0000-4000-8000-000000000001", uuids.get(0).getUUID());
		assertEquals("urn:uuid:d0c00000-0000-4000-8000-000000000002", uuids.get(1).getUUID());
		// Each audited call leaves one datagram. Reading it here keeps the next read matched to
		// the next call.
		nextAuditRecord();
		query.getDocumentsByReferenceId(new XdsAuditParameter("u1", "User", "org", PATIENT), PATIENT, reference,
				null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All, null, null, null);
		String record = nextAuditRecord();
		assertTrue(record, record.contains("ParticipantObjectID=\"urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492\""));

		// The log is cleared so the check below sees only the multi-patient request.
		log.reset();
		List<FolderItem> folders = query.getFoldersForMultiplePatients(new XdsAuditParameter("u1", "User", "org", PATIENT), new String[] { PATIENT },
				null, null, Identifier.Status_All, null);
		assertEquals(2, folders.size());
		assertTrue(log.toString(StandardCharsets.UTF_8).contains(">urn:ihe:iti:2009:MultiPatientStoredQuery<"));
		nextAuditRecord();
		folders = query.getFolders(new XdsAuditParameter("u1", "User", "org", PATIENT), null, null,
				new String[] { "urn:uuid:f0000000-0000-4000-8000-000000000001" }, null, null);
		assertEquals("Folder 1", folders.get(0).getName());
		nextAuditRecord();

		DocumentItem item = new DocumentItem("urn:uuid:d0c00000-0000-4000-8000-000000000006");
		item.setRepositoryUniqueID("1.3.6.1.4.1.21367.2008.1.2.701");
		item.setUniqueID("1.3.6.1.4.1.21367.2005.3.99.1.6");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/src/main/resources/standin/documents/1.3.6.1.4.1.21367.2005.3.99.1.6")),
				query.retrieveDocument(new XdsAuditParameter("u1", "User", "org", PATIENT), item).getDocumentStream().readAllBytes());
		nextAuditRecord();
		item.setUniqueID("1.2.3.4.404");
		// A unique id the repository does not hold gives null, yet the call is still audited.
		assertNull(query.retrieveDocument(new XdsAuditParameter("u1", "User", "org", PATIENT), item));
		nextAuditRecord();
	}

	private static String nextAuditRecord() throws Exception
	{
		// 65536 bytes is more than any UDP datagram can carry, so no record is cut short. receive
		// blocks until one arrives or the timeout passes.
		DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
		audit.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}
}
