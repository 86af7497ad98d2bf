/*
 * Collects one archive transaction's log lines in a buffer and emits them through the "archive"
 * logger as one record. Each add* call appends a line at its level and raises the highest level
 * seen. log() joins the head, the STL index IDs, the buffer and the timer tree, writes them at the
 * highest level (at least INFO), then resets the buffer and level. The direct
 * info/warn/fine/finest/error methods bypass the buffer. Buffered writes, timer creation and log()
 * are synchronized on the instance, so they can be called from several threads.
 */
package com.melvitro.archive.log;

import com.lanbelor.translog.log.msg.STL;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.log.base.Action;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log of one archive transaction. The add* lines are buffered and written by log() as one
 * record; info, warn, fine, finest and error write at once.
 */
public class ArchiveLogMessage implements DtoOutputListner {

	private static final Logger logger = Logger.getLogger("archive");

	private final String head;
	private final StringBuilder buffer = new StringBuilder();
	/**
	 * FINEST is the lowest standard level, so the first buffered line always raises it.
	 */
	private Level maxLevel = Level.FINEST;
	private final LinkedHashMap<String, TransactionTimer> timers = new LinkedHashMap<>();
	private final STL stl = new STL();

	public ArchiveLogMessage(String type, String device, String actor, String group, Action action,
			String description) {
		// Fixed prefix of every line, for example "[XDS/dev1/forward/grp/ACTION] description".
		head = "[" + type + "/" + device + "/" + actor + "/" + group + "/" + action + "] " + description;
	}

	/**
	 * Whether SOAP messages are traced in the transaction log (setting "useSTL").
	 */
	public static boolean useSTL() {
		return ConfigProps.getBoolean("useSTL", false);
	}

	public STL stl() {
		return stl;
	}

	private synchronized void add(Level level, String s, Throwable e) {
		// Lines below the logger's current level are dropped before buffering, so they neither
		// appear in the record nor raise its level.
		if (!logger.isLoggable(level))
			return;
		if (level.intValue() > maxLevel.intValue())
			maxLevel = level;
		buffer.append(level).append(": ").append(s).append('\n');
		if (e != null) {
			StringWriter sw = new StringWriter();
			// The stack trace goes into the buffer right after its line, so it is emitted with the
			// record.
			e.printStackTrace(new PrintWriter(sw));
			buffer.append(sw);
		}
	}

	public void addInfo(String s) {
		add(Level.INFO, s, null);
	}

	public void addWarn(String s) {
		add(Level.WARNING, s, null);
	}

	public void addFine(String s) {
		add(Level.FINE, s, null);
	}

	public void addFinest(String s) {
		add(Level.FINEST, s, null);
	}

	public void addError(String s) {
		add(Level.SEVERE, s, null);
	}

	public void addError(String s, Throwable e) {
		add(Level.SEVERE, s, e);
	}

	public void info(String s) {
		logger.info(head + " " + s);
	}

	public void warn(String s) {
		logger.warning(head + " " + s);
	}

	public void fine(String s) {
		logger.fine(head + " " + s);
	}

	public void finest(String s) {
		logger.finest(head + " " + s);
	}

	public void error(String s, Throwable e) {
		logger.log(Level.SEVERE, head + " " + s, e);
	}

	public boolean shouldLog(Level level) {
		return logger.isLoggable(level);
	}

	public boolean shouldLogFine() {
		return shouldLog(Level.FINE);
	}

	public synchronized TransactionTimer addOrCreateTransactionTimer(String name) {
		// A timer is made once per name and reused afterwards; the map keeps insertion order,
		// which is the order log() prints them.
		return timers.computeIfAbsent(name, TransactionTimer::new);
	}

	public void addIndexID(String id) {
		stl.addIndexIDs(id);
	}

	/**
	 * Writes the buffered lines and the timers as one record and empties the buffer.
	 */
	public synchronized void log() {
		// The index IDs gathered by addIndexID are printed on the head line.
		StringBuilder sb = new StringBuilder(head).append(" ").append(stl.getIndexIDs()).append('\n').append(buffer);
		for (TransactionTimer t : timers.values())
			t.append(sb, "  ");
		// Example: buffered FINE and WARNING lines give a WARNING record, while a buffer holding
		// only FINE lines is still written at INFO.
		logger.log(maxLevel.intValue() < Level.INFO.intValue() ? Level.INFO : maxLevel, sb.toString());
		buffer.setLength(0);
		// Timers are not cleared, so a later log() prints them again with the new buffer.
		maxLevel = Level.FINEST;
	}
}
