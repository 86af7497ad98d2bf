/*
 * Builds a parameterized SELECT from the FilterElements created on it. getJoinOrder sorts the
 * elements so that each parent comes before its children. createSQLString walks that order to
 * collect the columns, JOIN clauses, WHERE groups and ORDER BY terms, and getParameters walks the
 * same order to list the values for the ? placeholders. getSql returns the replacement SQL when
 * one was set, else the generated one. The element list is the shared state, and SQL and
 * parameters are rebuilt on every call, so conditions added later show up in both.
 */
package com.melvitro.dto.filter;

import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.dto.base.connect.DtoConnect;

import java.util.ArrayList;

/**
 * A select over one table, or over tables joined by their relations (a child's foreign key to its
 * parent's primary key). The values go to the statement as parameters.
 */
public class Filter {

	private final ArrayList<FilterElement> elements = new ArrayList<>();
	private int fetchDTORows = 0;
	private int stopJdbcRow = 0;
	private String extSql = null;
	/**
	 * Used only to log the generated SQL, and only when the listener asks for fine logging.
	 */
	private DtoOutputListner outPutListener = null;

	public FilterElement createFetchResultAndRelation(DtoHandle handle) {
		FilterElement e = new FilterElement(handle);
		elements.add(e);
		return e;
	}

	public void setFetchDTORows(int fetchDTORows) {
		this.fetchDTORows = fetchDTORows;
	}

	public int getFetchDTORows() {
		return fetchDTORows;
	}

	public void setStopJdbcRow(int stopJdbcRow) {
		this.stopJdbcRow = stopJdbcRow;
	}

	public int getStopJdbcRow() {
		return stopJdbcRow;
	}

	public void setOutPutListener(DtoOutputListner outPutListener) {
		this.outPutListener = outPutListener;
	}

	public String getDataSourceCfg() {
		return DtoConnect.getDataSourceUrl();
	}

	/**
	 * SQL that replaces the generated one; it takes the same parameters.
	 */
	public void setExtSql(String extSql) {
		this.extSql = extSql;
	}

	/**
	 * The elements with each parent before its children; the first one is the root.
	 */
	public ArrayList<FilterElement> getJoinOrder() {
		// Picks one element per pass, the first in creation order whose parent is already placed.
		// The very first pick must have no parent. Example: elements created as file_location,
		// series, study come out as study, series, file_location.
		ArrayList<FilterElement> done = new ArrayList<>();
		ArrayList<FilterElement> left = new ArrayList<>(elements);
		while (!left.isEmpty()) {
			FilterElement next = null;
			for (FilterElement e : left)
				if (done.isEmpty() ? parentOf(e) == null : done.contains(parentOf(e)))
					next = next == null ? e : next;
			// Raised when no element fits, for example a second parentless element after the root
			// or an element whose parent table was never added.
			if (next == null)
				throw new IllegalStateException("no relation for " + left.get(0).getHandle().getTable());
			done.add(next);
			left.remove(next);
		}
		return done;
	}

	/**
	 * Matches by handle class against the child's declared parent class; with two elements of one
	 * class, the first created wins. A root handle (parent null) never matches, so it gets null.
	 */
	public FilterElement parentOf(FilterElement e) {
		for (FilterElement p : elements)
			if (p.getHandle().getClass() == e.getHandle().getParent())
				return p;
		return null;
	}

	/**
	 * The fields an element reads: those added as its return fields, else all it has.
	 */
	public ArrayList<Integer> getReturnFields(FilterElement e) {
		DtoHandle h = e.getHandle();
		// Starts from the handle's chosen return fields. When none were chosen, it takes every
		// index that has a column, skipping the null slots.
		ArrayList<Integer> fields = new ArrayList<>(h.getTmpReturnFields());
		if (fields.isEmpty())
			for (int i = 0; i < h.getFieldCount(); i++)
				if (h.hasField(i))
					fields.add(i);
		return fields;
	}

	public String createSQLString() {
		StringBuilder cols = new StringBuilder();
		StringBuilder from = new StringBuilder();
		ArrayList<String> where = new ArrayList<>();
		ArrayList<String> order = new ArrayList<>();
		for (FilterElement e : getJoinOrder()) {
			DtoHandle h = e.getHandle();
			for (int f : getReturnFields(e))
				cols.append(cols.length() == 0 ? "" : ", ").append(h.getTable()).append('.').append(h.getColumn(f));
			// The root starts the FROM list; each child joins on its foreign key column equal to
			// the parent's field 0. Example: "study JOIN series ON series.study_fk = study.pk".
			FilterElement p = parentOf(e);
			if (p == null)
				from.append(h.getTable());
			else
				from.append(" JOIN ").append(h.getTable()).append(" ON ").append(h.getTable()).append('.')
						.append(h.getColumn(h.getForeignKey())).append(" = ").append(p.getHandle().getTable()).append('.')
						.append(p.getHandle().getColumn(0));
			for (FilterGroup g : e.getGroups()) {
				// Each group becomes one parenthesized clause, and the groups of all elements are
				// ANDed. Example: "(study.study_iuid = ?)".
				StringBuilder sb = new StringBuilder("(");
				for (FilterValue v : g.getValues())
					sb.append(sb.length() == 1 ? "" : g.isOr() ? " OR " : " AND ").append(h.getTable()).append('.')
							.append(h.getColumn(v.getFieldIdx())).append(' ').append(v.getOp()).append(" ?");
				where.add(sb.append(')').toString());
			}
			order.addAll(e.getOrderBy());
		}
		String sql = "SELECT " + cols + " FROM " + from + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where))
				+ (order.isEmpty() ? "" : " ORDER BY " + String.join(", ", order));
		if (outPutListener != null && outPutListener.shouldLogFine())
			outPutListener.fine("Filter SQL :" + sql);
		return sql;
	}

	/**
	 * A replacement SQL still gets the values of getParameters, so its placeholders must follow
	 * the join order, group order and value order of the generated one.
	 */
	public String getSql() {
		return extSql != null ? extSql : createSQLString();
	}

	/**
	 * Must visit elements, groups and values in the same order as createSQLString, or values bind
	 * to the wrong placeholders.
	 */
	public ArrayList<Object> getParameters() {
		ArrayList<Object> params = new ArrayList<>();
		for (FilterElement e : getJoinOrder())
			for (FilterGroup g : e.getGroups())
				for (FilterValue v : g.getValues())
					params.add(v.getValue());
		return params;
	}
}
