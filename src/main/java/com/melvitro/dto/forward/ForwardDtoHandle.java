/*
 * Maps ForwardDto to the forward_order table as a table without a parent: no parent class and
 * foreign key index -1.
 */
package com.melvitro.dto.forward;

import com.melvitro.dto.base.DtoBase;
import com.melvitro.dto.base.DtoHandle;

/**
 * The forward order table.
 */
public class ForwardDtoHandle extends DtoHandle {

	/**
	 * Position i names the column of ForwardDto field i. The null slots have no column, and the
	 * array length sets ForwardDto's field count.
	 */
	static final String[] COLUMNS = { "pk", "forward_type", "pat_uid", "sty_uid", "ser_uid", "creation_date_time",
			"destination", "called", "calling", "forward_group", "service_cfg_name", "retry", "order_status",
			"error_status", "last_err", "touched_date_time", "data_file", "props", "creation_node", "exec_host",
			"transaction_id", "orig_transaction_uid", null, null, null, "active" };

	public ForwardDtoHandle() {
		super("forward_order", COLUMNS, null, -1);
	}

	public DtoBase newDto() {
		return new ForwardDto();
	}
}
