package com.lanbelor.xds.codes.mapping;

import java.util.HashMap;

/**
 * Named code maps of the archive. A map's entries are the settings "&lt;map&gt;.&lt;key&gt;".
 */
public class ArchiveCodeMapper {

	private static final ArchiveCodeMapper instance = new ArchiveCodeMapper();

	private final HashMap<String, CodeMap> maps = new HashMap<>();

	public static ArchiveCodeMapper getCodeMapper() {
		return instance;
	}

	public synchronized CodeMap getCodeMap(String name) {
		return maps.computeIfAbsent(name, CodeMap::new);
	}
}
