package com.melvitro.hl7.applications.xds;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.Application;
import ca.uhn.hl7v2.app.ApplicationException;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An HL7 application that keeps the registry's patient identity list: the table xds_patient_identity
 * (schema patient_identity.sql, created on first use) in the database of the setting xds.registry.db.url
 * (default jdbc:mariadb://127.0.0.1:3306/test?user=root). An id is a pair (CX-1, assigning authority:
 * the universal id of CX-4, else its namespace); status A (active) or M (merged), link_id the id of the
 * same authority that it was merged into or linked to. Answers AA, or throws ApplicationException.
 */
abstract class XdsApplication implements Application<Message>
{
	private static boolean schemaCreated;

	private final String deviceName;

	XdsApplication(String deviceName)
	{
		this.deviceName = deviceName;
	}

	abstract void update(Connection db, Terser terser) throws HL7Exception, SQLException;

	@Override
	public Message processMessage(Message in) throws ApplicationException, HL7Exception
	{
		try (Connection db = connect()) {
			update(db, new Terser(in));
			return in.generateACK();
		}
		catch (SQLException | IOException | HL7Exception e) {
			throw new ApplicationException(deviceName + ": " + e.getMessage());
		}
	}

	@Override
	public boolean canProcess(Message in)
	{
		return true;
	}

	private static synchronized Connection connect() throws SQLException, IOException
	{
		Connection db = DriverManager.getConnection(System.getProperty("xds.registry.db.url", "jdbc:mariadb://127.0.0.1:3306/test?user=root"));
		if (!schemaCreated) {
			try (InputStream in = XdsApplication.class.getResourceAsStream("patient_identity.sql")) {
				db.createStatement().execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			schemaCreated = true;
		}
		return db;
	}

	/**
	 * @return the id in the first repetition of the field of the segment, e.g. "/.PID" and 3
	 */
	static String[] id(Terser terser, String segment, int field) throws HL7Exception
	{
		Segment s = terser.getSegment(segment);
		String id = Terser.get(s, field, 0, 1, 1);
		if (id == null) {
			throw new HL7Exception("No patient id in " + s.getName() + "-" + field);
		}
		String authority = Terser.get(s, field, 0, 4, 2);
		if (authority == null) {
			authority = Terser.get(s, field, 0, 4, 1);
		}
		return new String[] {id, authority == null ? "" : authority};
	}

	/**
	 * @return the patient's name from PID-5 ("family^given"), or null
	 */
	static String name(Terser terser) throws HL7Exception
	{
		String family = terser.get("/.PID-5-1");
		String given = terser.get("/.PID-5-2");
		return family == null ? null : given == null ? family : family + "^" + given;
	}

	/**
	 * Adds the id to the list or updates it; a null name, birth date or link keeps the stored one.
	 */
	static void put(Connection db, String[] id, String name, String birthDate, String status, String linkId) throws SQLException
	{
		try (PreparedStatement ps = db.prepareStatement("INSERT INTO xds_patient_identity (patient_id, authority, name, birth_date, status, link_id)"
				+ " VALUES (?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = COALESCE(VALUES(name), name),"
				+ " birth_date = COALESCE(VALUES(birth_date), birth_date), status = VALUES(status), link_id = COALESCE(VALUES(link_id), link_id)")) {
			ps.setString(1, id[0]);
			ps.setString(2, id[1]);
			ps.setString(3, name);
			ps.setString(4, birthDate);
			ps.setString(5, status);
			ps.setString(6, linkId);
			ps.executeUpdate();
		}
	}
}
