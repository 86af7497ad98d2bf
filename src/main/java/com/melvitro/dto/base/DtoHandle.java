package com.melvitro.dto.base;

import java.util.TreeSet;

/**
 * Maps a DTO to its table: the column of each field index (null where the table has none), and
 * the relation to the parent table, whose primary key (field 0) the foreign key field refers to.
 */
public abstract class DtoHandle {

	private final String table;
	private final String[] columns;
	private final Class<? extends DtoHandle> parent;
	private final int foreignKey;
	private final TreeSet<Integer> tmpReturnFields = new TreeSet<>();

	protected DtoHandle(String table, String[] columns, Class<? extends DtoHandle> parent, int foreignKey) {
		this.table = table;
		this.columns = columns;
		this.parent = parent;
		this.foreignKey = foreignKey;
	}

	public abstract DtoBase newDto();

	public String getTable() {
		return table;
	}

	public String getColumn(int idx) {
		return columns[idx];
	}

	public int getFieldCount() {
		return columns.length;
	}

	public boolean hasField(int idx) {
		return columns[idx] != null;
	}

	public Class<? extends DtoHandle> getParent() {
		return parent;
	}

	public int getForeignKey() {
		return foreignKey;
	}

	/**
	 * Restricts a select to the fields added here; without any, every field is read.
	 */
	public void addToTmpReturnFields(int idx) {
		tmpReturnFields.add(idx);
	}

	public TreeSet<Integer> getTmpReturnFields() {
		return tmpReturnFields;
	}

	/**
	 * The handle writes no log of its own: the listener is not kept.
	 */
	public void setOutPutListener(DtoOutputListner outPutListener) {
	}
}
