/*
 * Times a transaction step from construction in wall-clock milliseconds and holds nested child
 * steps. append renders the tree as indented lines.
 */
package com.melvitro.archive.log.transaction;

import java.util.ArrayList;

/**
 * Times one step of a transaction; its children time the steps within.
 */
public class TransactionTimer {

	private String id;
	private final long start = System.currentTimeMillis();
	/**
	 * -1 means not yet stopped or set; append prints it as is.
	 */
	private long milliTime = -1;
	private final ArrayList<TransactionTimer> children = new ArrayList<>();

	public TransactionTimer(String id) {
		this.id = id;
	}

	public synchronized TransactionTimer addChild(String childId) {
		TransactionTimer t = new TransactionTimer(childId);
		children.add(t);
		return t;
	}

	public void stopTimer() {
		// Only the first stop counts, so a repeated stop keeps the original duration; setMilliTime
		// overrides it regardless.
		if (milliTime < 0)
			milliTime = System.currentTimeMillis() - start;
	}

	public void setMilliTime(long milliTime) {
		this.milliTime = milliTime;
	}

	public void changeID(String id) {
		this.id = id;
	}

	public synchronized void append(StringBuilder sb, String indent) {
		sb.append(indent).append(id).append(" : ").append(milliTime).append(".ms\n");
		for (TransactionTimer t : children)
			t.append(sb, indent + "  ");
	}
}
