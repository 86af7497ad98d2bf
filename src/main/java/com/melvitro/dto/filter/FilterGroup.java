/*
 * An ordered list of at least one condition, whose OR or AND joining is fixed when the group is
 * created.
 */
package com.melvitro.dto.filter;

import java.util.ArrayList;

/**
 * Conditions joined by AND or by OR.
 */
public class FilterGroup {

	private final boolean or;
	private final ArrayList<FilterValue> values = new ArrayList<>();

	FilterGroup(boolean or, FilterValue first) {
		this.or = or;
		values.add(first);
	}

	/**
	 * Both setters append in the same way; the flag set at creation decides the joining word.
	 */
	public void setORValue(FilterValue v) {
		values.add(v);
	}

	public void setANDValue(FilterValue v) {
		values.add(v);
	}

	boolean isOr() {
		return or;
	}

	ArrayList<FilterValue> getValues() {
		return values;
	}
}
