/*
 * Starts the back end and drives its HL7 server with ADT messages sent through HAPI, then checks
 * the resulting rows in xds_patient_identity. Name order matters: test1 starts the container that
 * test2 and test3 use, and the AfterClass method closes it. test3 re-adds the device with a new
 * port and reloads the server by command before sending to that port. ID is built from the current
 * millis, so patient rows left by earlier runs do not collide.
 */
package com.melvitro.hl7.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.Connection;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.cfg.reload.define.ReloadStatus;
import com.lanbelor.configuration.hl7.dataobjects.HL7Device;
import com.lanbelor.configuration.hl7.dataobjects.HL7NetworkConnection;
import com.lanbelor.configuration.hl7.manager.HL7DeviceManager;
import com.melvitro.BackEnd;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.DirectoryStandIn;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XdsHL7ServerServiceTest {
	private static final String ID = "T" + System.currentTimeMillis();
	private static EJBContainer container;

	@BeforeClass
	public static void directory() throws Exception {
		DirectoryStandIn.start();
	}

	@AfterClass
	public static void stop() {
		if (container != null) {
			container.close();
		}
	}

	private static Message send(int port, String type, String segments) throws Exception {
		HapiContext context = new DefaultHapiContext();
		Connection c = context.newClient("127.0.0.1", port, false);
		try {
			// The EVN event code is the first three characters of type, e.g. "A01^ADT_A01" gives
			// "A01". nanoTime makes each control id differ, and segments are separated by \r.
			return c.getInitiator().sendAndReceive(context.getPipeParser().parse("MSH|^~\\&|HIS|H|XDS|H|20260101120000||ADT^" + type + "|"
					+ System.nanoTime() + "|P|2.5\rEVN|" + type.substring(0, 3) + "|20260101120000\r" + segments));
		}
		finally {
			// Closes the connection even when sending or parsing fails.
			c.close();
		}
	}

	private static String listed(String id) throws Exception {
		// Returns "status link_id", or null when there is no row. A NULL link_id reads as null and
		// concatenates to "null", giving for example "A null".
		try (java.sql.Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test?user=root")) {
			PreparedStatement ps = db.prepareStatement("SELECT status, link_id FROM xds_patient_identity WHERE patient_id = ?");
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
		}
	}

	@Test
	public void test1Start() throws Exception {
		// A reload before the back end has started is expected to fail.
		assertEquals(ReloadStatus.FAILED, new XdsHL7ServerReloader().cfgReload());
		container = BackEnd.start();
		assertTrue(((XdsHL7ServerService) XdsHL7ServerService.getInstance()).isRunning());
		assertEquals(2398, new HL7DeviceManager().getDeviceForName("SpiritXDSRegistry").getNetworkConnections()[0].getPort());
	}

	@Test
	public void test2Routing() throws Exception {
		// A01 registers ID as active. The A40 merge then marks ID as "M", linked to ID + "N", and
		// leaves ID + "N" active. A02 is rejected with AR and an error text naming its structure.
		Message ack = send(2398, "A01^ADT_A01", "PID|1||" + ID + "^^^&1.2.3&ISO||Doe^John||19700101|M\r");
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertEquals("A null", listed(ID));
		ack = send(2398, "A40^ADT_A39", "PID|1||" + ID + "N^^^&1.2.3&ISO||Doe^John\rMRG|" + ID + "^^^&1.2.3&ISO\r");
		assertEquals("AA", new Terser(ack).get("/MSA-1"));
		assertEquals("M " + ID + "N", listed(ID));
		assertEquals("A null", listed(ID + "N"));
		ack = send(2398, "A02^ADT_A02", "PID|1||" + ID + "^^^&1.2.3&ISO\r");
		assertEquals("AR", new Terser(ack).get("/MSA-1"));
		assertTrue(new Terser(ack).get("/MSA-3").contains("ADT_A02"));
	}

	@Test
	public void test3Reload() throws Exception {
		HL7Device device = new HL7Device("SpiritXDSRegistry", "Document Registry");
		device.addNetworkConnection(new HL7NetworkConnection("SpiritXDSRegistryConnection", "localhost", 23980));
		// After the device is re-added with port 23980, the full command name reloads the server.
		// A partial name only lists the known names. A message on the new port must then be
		// accepted.
		new HL7DeviceManager().addDevice(device, true);
		assertEquals("SUCCESS", BackEnd.command("XdsHL7Server"));
		assertEquals("Known names: XdsHL7Server", BackEnd.command("XdsHL7"));
		assertEquals("AA", new Terser(send(23980, "A08^ADT_A01", "PID|1||" + ID + "R^^^&1.2.3&ISO\r")).get("/MSA-1"));
	}
}
