package com.lanbelor.xds.codes.mapping;

/**
 * One code map: its keys are found without regard to case among the settings "&lt;map&gt;.&lt;key&gt;".
 */
public class CodeMap {

	private final String name;

	public CodeMap(String name) {
		this.name = name;
	}

	public int getCIValueInt(String key, int def) {
		String prefix = (name + "." + key).toLowerCase();
		for (String p : System.getProperties().stringPropertyNames())
			if (p.toLowerCase().equals(prefix))
				return Integer.parseInt(System.getProperty(p).trim());
		return def;
	}
}
