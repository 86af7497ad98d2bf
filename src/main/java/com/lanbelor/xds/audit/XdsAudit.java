/*
 * Each public log method passes a fixed event code, event name and transaction type to send. send
 * does nothing until a host is set, builds the audit XML in record and wraps it in a syslog line
 * sent as one UDP datagram. Host and port are static and shared, so setHost and setPort affect
 * every later record from any caller. record takes the user, organisation, destination, patient
 * and participant object from the parameter, and the text values it reads from the parameter pass
 * through esc before entering attributes.
 */
package com.lanbelor.xds.audit;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.ParticipantObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import org.w3c.dom.NodeList;

/**
 * Writes audit records (RFC 3881 / DICOM audit message XML) of XDS transactions as syslog messages
 * (RFC 5424) over UDP to the audit record repository at host:port. Sending never throws: a failure
 * is printed.
 */
public class XdsAudit
{
	private static String host = null;
	private static int port = 514;

	public static void setHost(String auditHost)
	{
		host = auditHost;
	}

	public static void setPort(int auditPort)
	{
		port = auditPort;
	}

	/**
	 * @param outcome "0" success, "4" minor failure
	 */
	public static void logStoredQuery(XdsAuditParameter parameter, String outcome)
	{
		send(parameter, outcome, "110112", "Query", "ITI-18", "Registry Stored Query");
	}

	public static void logRetrieveDocument(XdsAuditParameter parameter, String outcome)
	{
		send(parameter, outcome, "110107", "Import", "ITI-43", "Retrieve Document Set");
	}

	public static void logSSLFailure(XdsAuditParameter parameter)
	{
		send(parameter, "4", "110113", "Security Alert", "110126", "Node Authentication");
	}

	private static void send(XdsAuditParameter parameter, String outcome, String eventId, String eventName, String type,
			String typeName)
	{
		// With no host configured, auditing is off: nothing is built or sent.
		if (host == null) {
			return;
		}
		try (DatagramSocket socket = new DatagramSocket()) {
			// The syslog header carries the current time as ISO-8601 UTC from Instant.toString,
			// this machine's name and the app name XdsConsumer.
			byte[] message = ("<85>1 " + Instant.now() + " " + localHost() + " XdsConsumer - IHE+RFC-3881 - "
					+ record(parameter, outcome, eventId, eventName, type, typeName)).getBytes(StandardCharsets.UTF_8);
			// The host name is resolved on every send, so a failed lookup ends in the catch like
			// any socket error.
			socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(host), port));
		}
		catch (Exception e) {
			System.out.println("XdsAudit: cannot send to " + host + ":" + port + ": " + e);
		}
	}

	private static String localHost()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e) {
			// A dash is the syslog nil value, used when the local name cannot be found.
			return "-";
		}
	}

	private static String record(XdsAuditParameter p, String outcome, String eventId, String eventName, String type,
			String typeName)
	{
		// EventTypeCode's system is IHE Transactions for ITI-* types and DCM otherwise, e.g. for
		// logSSLFailure's 110126.
		StringBuilder s = new StringBuilder("<AuditMessage><EventIdentification EventActionCode=\"E\" EventDateTime=\"")
				.append(Instant.now()).append("\" EventOutcomeIndicator=\"").append(outcome).append("\">")
				.append(code("EventID", eventId, "DCM", eventName))
				.append(code("EventTypeCode", type, type.startsWith("ITI") ? "IHE Transactions" : "DCM", typeName))
				.append("</EventIdentification>");
		ActiveParticipant user = p.getUser();
		String userName = user.getName();
		// The NameID of the first assertion, matched in any namespace, replaces the constructor's
		// user name; if there are several, the first in document order wins.
		if (p.getAssertion() != null && p.getAssertion().length > 0) {
			NodeList nameId = p.getAssertion()[0].getElementsByTagNameNS("*", "NameID");
			if (nameId.getLength() > 0) {
				userName = nameId.item(0).getTextContent().trim();
			}
		}
		s.append("<ActiveParticipant UserID=\"").append(esc(user.getId())).append("\" UserName=\"").append(esc(userName))
				.append("\" UserIsRequestor=\"true\"/>");
		// The destination is the non-requesting participant; a null destination gives an empty
		// UserID.
		s.append("<ActiveParticipant UserID=\"").append(esc(p.getDestination())).append("\" UserIsRequestor=\"false\">")
				.append(code("RoleIDCode", "110152", "DCM", "Destination")).append("</ActiveParticipant>");
		s.append("<AuditSourceIdentification AuditSourceID=\"").append(esc(p.getOrganization().getId())).append("\"/>");
		if (p.getPatientID() != null) {
			s.append("<ParticipantObjectIdentification ParticipantObjectID=\"").append(esc(p.getPatientID()))
					.append("\" ParticipantObjectTypeCode=\"1\" ParticipantObjectTypeCodeRole=\"1\">")
					.append(code("ParticipantObjectIDTypeCode", "2", "RFC-3881", "Patient Number"))
					.append("</ParticipantObjectIdentification>");
		}
		ParticipantObject po = p.getParticipantObject();
		if (po != null) {
			s.append("<ParticipantObjectIdentification ParticipantObjectID=\"").append(esc(po.getId()))
					.append("\" ParticipantObjectTypeCode=\"").append(po.getTypeCode())
					.append("\" ParticipantObjectTypeCodeRole=\"").append(po.getTypeCodeRole()).append("\">")
					.append(code("ParticipantObjectIDTypeCode", type, "IHE Transactions", po.getName()));
			if (po.getQuery() != null) {
				s.append("<ParticipantObjectQuery>").append(base64(po.getQuery().getBytes(StandardCharsets.UTF_8)))
						.append("</ParticipantObjectQuery>");
			}
			// Each detail is written only when its type is non-null; Duration is always added as
			// its decimal text in base64, e.g. 250 becomes MjUw.
			s.append(detail(po.getDetailType(), po.getDetailValue())).append(detail(po.getDetailType2(), po.getDetailValue2()))
					.append(detail("Duration", String.valueOf(p.getDuration()).getBytes(StandardCharsets.UTF_8)))
					.append("</ParticipantObjectIdentification>");
		}
		return s.append("</AuditMessage>").toString();
	}

	/**
	 * Codes and texts are escaped but the system name is not, as every caller passes a fixed
	 * literal there.
	 */
	private static String code(String element, String code, String system, String text)
	{
		return "<" + element + " csd-code=\"" + esc(code) + "\" codeSystemName=\"" + system + "\" originalText=\"" + esc(text) + "\"/>";
	}

	private static String detail(String type, byte[] value)
	{
		return type == null ? "" : "<ParticipantObjectDetail type=\"" + esc(type) + "\" value=\"" + base64(value) + "\"/>";
	}

	private static String base64(byte[] value)
	{
		return value == null ? "" : Base64.getEncoder().encodeToString(value);
	}

	private static String esc(String value)
	{
		// & is replaced first so that the & of the later &lt; and &quot; is not escaped again;
		// null becomes an empty string.
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
