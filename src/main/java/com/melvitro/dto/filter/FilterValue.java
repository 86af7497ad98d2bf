/*
 * An immutable condition: the handle's field index, the operator text put between the column and
 * ?, and the value bound to that ?.
 */
package com.melvitro.dto.filter;

/**
 * A condition on one field: field, operator, value.
 */
public class FilterValue {

	private final int fieldIdx;
	private final String op;
	private final Object value;

	public FilterValue(int fieldIdx, String op, Object value) {
		this.fieldIdx = fieldIdx;
		this.op = op;
		this.value = value;
	}

	public int getFieldIdx() {
		return fieldIdx;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
