/*
 * Wraps one JDBC connection, opened lazily by create() with settings from ConfigProps, and builds
 * SQL from a DtoHandle's table and column names. Inserts, updates and deletes run as single
 * prepared statements with values bound as parameters. Field 0 is the primary key throughout. Used
 * with try-with-resources, close() releases the connection.
 */
package com.melvitro.dto.base.connect;

import com.melvitro.cfg.ConfigProps;
import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A connection to the database (settings "db.url", "db.user", "db.password"); each statement
 * commits on its own. Closing it removes the connection.
 */
public class DtoConnect implements AutoCloseable {

	private Connection connection = null;

	public static String getDataSourceUrl() {
		return ConfigProps.get("db.url", "jdbc:mariadb://127.0.0.1:3306/test");
	}

	public void create() throws Exception {
		create(0);
	}

	/**
	 * @param readOnly 1 for a connection that only reads
	 */
	public void create(int readOnly) throws Exception {
		// A second create keeps the existing connection and its read-only flag.
		if (connection == null) {
			connection = DriverManager.getConnection(getDataSourceUrl(), ConfigProps.get("db.user", "root"),
					ConfigProps.get("db.password", ""));
			connection.setReadOnly(readOnly == 1);
		}
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Inserts the DTO into the table of the first handle; a generated primary key is set on the DTO.
	 */
	public void insert(DtoBase dto, Vector handles) throws Exception {
		DtoHandle h = (DtoHandle) handles.get(0);
		ArrayList<Integer> fields = new ArrayList<>();
		StringBuilder cols = new StringBuilder();
		for (int i = 0; i < h.getFieldCount(); i++) {
			// Only mapped fields with a non-null value are inserted, so null fields are left to
			// the table's defaults.
			if (h.hasField(i) && dto.get(i) != null) {
				fields.add(i);
				cols.append(cols.length() == 0 ? "" : ", ").append(h.getColumn(i));
			}
		}
		// Example: fields 0 and 3 set gives "INSERT INTO t (c0, c3) VALUES (?, ?)".
		String sql = "INSERT INTO " + h.getTable() + " (" + cols + ") VALUES (" + "?, ".repeat(fields.size() - 1) + "?)";
		try (PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < fields.size(); i++)
				ps.setObject(i + 1, dto.get(fields.get(i)));
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys()) {
				// The generated key is stored only when the DTO had no primary key yet.
				if (dto.get(0) == null && rs.next())
					dto.set(0, rs.getLong(1));
			}
		}
	}

	public void update(DtoBase dto, DtoHandle h, int... fields) throws Exception {
		StringBuilder set = new StringBuilder();
		for (int f : fields)
			set.append(set.length() == 0 ? "" : ", ").append(h.getColumn(f)).append(" = ?");
		// Example: fields 2 and 5 give "UPDATE t SET c2 = ?, c5 = ? WHERE c0 = ?", bound to values
		// 2, 5 and then the key.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE " + h.getTable() + " SET " + set + " WHERE "
				+ h.getColumn(0) + " = ?")) {
			for (int i = 0; i < fields.length; i++)
				ps.setObject(i + 1, dto.get(fields[i]));
			ps.setObject(fields.length + 1, dto.get(0));
			ps.executeUpdate();
		}
	}

	public void delete(DtoBase dto, DtoHandle h) throws Exception {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM " + h.getTable() + " WHERE " + h.getColumn(0) + " = ?")) {
			ps.setObject(1, dto.get(0));
			ps.executeUpdate();
		}
	}

	/**
	 * Closes the connection; calling it again does nothing.
	 */
	public void remove() throws Exception {
		if (connection != null) {
			Connection c = connection;
			// The field is cleared before close(), so even if close throws, the connection is
			// forgotten and a later call does nothing.
			connection = null;
			c.close();
		}
	}

	/**
	 * Satisfies AutoCloseable, so a try-with-resources block closes the connection.
	 */
	public void close() throws Exception {
		remove();
	}
}
