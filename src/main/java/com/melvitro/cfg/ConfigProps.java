package com.melvitro.cfg;

import com.melvitro.cfg.db.MySqlSpecializer;

/**
 * Settings of the back end, read from the system properties (-Dname=value), each with its default.
 */
public class ConfigProps {

	public static String get(String name, String def) {
		return System.getProperty(name, def);
	}

	public static int getInt(String name, int def) {
		String v = System.getProperty(name);
		return v == null || v.isBlank() ? def : Integer.parseInt(v.trim());
	}

	public static boolean getBoolean(String name, boolean def) {
		String v = System.getProperty(name);
		return v == null || v.isBlank() ? def : Boolean.parseBoolean(v.trim());
	}

	/**
	 * The SQL dialect of a data source, given as its JDBC URL: a MySqlSpecializer for MariaDB, null
	 * for the others.
	 */
	public static Object specialize(String dataSourceUrl) {
		if (dataSourceUrl != null && dataSourceUrl.startsWith("jdbc:mariadb:"))
			return new MySqlSpecializer();
		return null;
	}
}
