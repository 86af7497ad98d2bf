package com.lanbelor.translog.log.msg;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Transaction log of one message: its context ID, index IDs, creation date and the parts it went
 * through, written to the "STL" logger.
 */
public class STL {

	private static final Logger logger = Logger.getLogger("STL");

	private String contextID = null;
	private final ArrayList<String> indexIDs = new ArrayList<>();
	private final ArrayList<String> parts = new ArrayList<>();
	private final DateValue creaDate = new DateValue();

	/**
	 * A date held as milliseconds.
	 */
	public static class DateValue {
		private long value = System.currentTimeMillis();

		public void setValue(long value) {
			this.value = value;
		}
	}

	public void startPart(Class<?> cl, String part) {
		parts.add(cl.getSimpleName() + "." + part);
		trace("start " + cl.getSimpleName() + "." + part);
	}

	public void stopActPart() {
		if (!parts.isEmpty())
			trace("stop " + parts.remove(parts.size() - 1));
	}

	public void contextID(String id) {
		contextID = id;
	}

	public DateValue getCreaDate() {
		return creaDate;
	}

	public void trace(String s) {
		logger.finer("[" + contextID + "] " + s);
	}

	public void addIndexIDs(String id) {
		if (id != null && !indexIDs.contains(id))
			indexIDs.add(id);
	}

	public ArrayList<String> getIndexIDs() {
		return indexIDs;
	}
}
