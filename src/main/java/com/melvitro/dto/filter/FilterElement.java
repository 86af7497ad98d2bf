/*
 * Holds one table's condition groups and ORDER BY terms for a Filter. Each create method adds a
 * group holding its first value, and Filter reads groups and terms through the package-private
 * getters.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.base.DtoHandle;

import java.util.ArrayList;

/**
 * The part of a filter on one table: its condition groups, all of which must hold, and its
 * order.
 */
public class FilterElement {

	private final DtoHandle handle;
	private final ArrayList<FilterGroup> groups = new ArrayList<>();
	private final ArrayList<String> orderBy = new ArrayList<>();

	FilterElement(DtoHandle handle) {
		this.handle = handle;
	}

	public FilterGroup createORFilterGroup(FilterValue v) {
		FilterGroup g = new FilterGroup(true, v);
		groups.add(g);
		return g;
	}

	public FilterGroup createANDFilterGroup(FilterValue v) {
		FilterGroup g = new FilterGroup(false, v);
		groups.add(g);
		return g;
	}

	public void createOrderBy(int fieldIdx, boolean ascending) {
		// Stores the finished term. For example, field 2 of the study handle, ascending, gives
		// "study.study_iuid ASC". Terms keep insertion order, and across elements they follow the
		// join order.
		orderBy.add(handle.getTable() + "." + handle.getColumn(fieldIdx) + (ascending ? " ASC" : " DESC"));
	}

	public DtoHandle getHandle() {
		return handle;
	}

	ArrayList<FilterGroup> getGroups() {
		return groups;
	}

	ArrayList<String> getOrderBy() {
		return orderBy;
	}
}
