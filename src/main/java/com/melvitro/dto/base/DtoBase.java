/*
 * Stores one table row as an array indexed by field number, with joined rows from a child table
 * kept as children. toStringDto renders both for logs.
 */
package com.melvitro.dto.base;

import java.util.ArrayList;

/**
 * A row of a table, its values by field index, with the rows of the next table joined to it.
 */
public class DtoBase {

	private final Object[] values;
	private final ArrayList children = new ArrayList();

	protected DtoBase(int fieldCount) {
		// The field count is fixed here; an index at or above it throws
		// ArrayIndexOutOfBoundsException in get and set.
		values = new Object[fieldCount];
	}

	public Object get(int idx) {
		return values[idx];
	}

	public void set(int idx, Object value) {
		values[idx] = value;
	}

	protected ArrayList getChildren() {
		return children;
	}

	public void addChild(DtoBase child) {
		children.add(child);
	}

	public String toStringDto(boolean withNulls, boolean withChildren) {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[");
		for (int i = 0; i < values.length; i++)
			if (withNulls || values[i] != null)
				sb.append(i).append('=').append(values[i] instanceof byte[] ? ((byte[]) values[i]).length + " bytes" : values[i]).append(' ');
		if (withChildren)
			for (Object c : children)
				sb.append(((DtoBase) c).toStringDto(withNulls, true));
		return sb.append("]").toString();
	}

	public String toString() {
		return toStringDto(false, false);
	}
}
