/*
 * Holds one forward order row as a field array indexed by the constants and sized by the table's
 * column list. The constructor stamps the creation time in milliseconds, zero retries and active
 * 1, and the getters cast the raw field values. setMappedExecHost fills the creation node and
 * executing host only while they are empty. The PROPS field holds text in java.util.Properties
 * format; it is parsed once on first use and written back only by saveProps.
 */
package com.melvitro.dto.forward;

import com.melvitro.archive.config.device.DcmDeviceCfg;
import com.melvitro.cfg.ConfigProps;
import com.melvitro.dto.base.DtoBase;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

/**
 * A forward order: one row of the forward order table. The creation time orders a group's orders,
 * EXEC_HOST is the host that runs the order, and ACTIVE is 1 while the order is to be run.
 */
public class ForwardDto extends DtoBase {

	/**
	 * The indices match positions in ForwardDtoHandle.COLUMNS. Slots 22 to 24 have no column
	 * there, so ACTIVE at 25 is the last of the 26 fields.
	 */
	public static final int PK = 0, FORWARD_TYPE = 1, PAT_UID = 2, STY_UID = 3, SER_UID = 4, CREATION_DATE_TIME = 5,
			DESTINATION = 6, CALLED = 7, CALLING = 8, FORWARD_GROUP = 9, SERVICE_CFG_NAME = 10, RETRY = 11,
			ORDER_STATUS = 12, ERROR_STATUS = 13, LAST_ERR = 14, TOUCHED_DATE_TIME = 15, DATA_FILE = 16, PROPS = 17,
			CREATION_NODE = 18, EXEC_HOST = 19, TRANSACTION_ID = 20, ORIG_TRANSACTION_UID = 21, ACTIVE = 25;

	private Properties props = null;

	public ForwardDto() {
		super(ForwardDtoHandle.COLUMNS.length);
		set(CREATION_DATE_TIME, System.currentTimeMillis());
		set(RETRY, 0);
		set(ACTIVE, 1);
	}

	public Object getPk() {
		return get(PK);
	}

	public Integer getRetry() {
		return (Integer) get(RETRY);
	}

	public void setRetry(Integer retry) {
		set(RETRY, retry);
	}

	public String getForwardType() {
		return (String) get(FORWARD_TYPE);
	}

	public void setForwardType(String type) {
		set(FORWARD_TYPE, type);
	}

	public String getForwardGroup() {
		return (String) get(FORWARD_GROUP);
	}

	public String getServiceCfgName() {
		return (String) get(SERVICE_CFG_NAME);
	}

	public String getDestination() {
		return (String) get(DESTINATION);
	}

	public String getCalled() {
		return (String) get(CALLED);
	}

	public String getCalling() {
		return (String) get(CALLING);
	}

	public String getPatUid() {
		return (String) get(PAT_UID);
	}

	public String getStyUid() {
		return (String) get(STY_UID);
	}

	public String getSerUid() {
		return (String) get(SER_UID);
	}

	public String getTransactionID() {
		return (String) get(TRANSACTION_ID);
	}

	public String getOrigTransactionUIDForStgCmtScp() {
		return (String) get(ORIG_TRANSACTION_UID);
	}

	public String getOrderStatus() {
		return (String) get(ORDER_STATUS);
	}

	public void setOrderStatus(String status) {
		set(ORDER_STATUS, status);
	}

	public String getErrorStatus() {
		return (String) get(ERROR_STATUS);
	}

	public void setErrorStatus(String status) {
		set(ERROR_STATUS, status);
	}

	public void setLastErr(String err) {
		set(LAST_ERR, err);
	}

	public Long getCreationDateTime() {
		return (Long) get(CREATION_DATE_TIME);
	}

	public Date getTouchedDateTime() {
		return (Date) get(TOUCHED_DATE_TIME);
	}

	public byte[] getDataFile() {
		return (byte[]) get(DATA_FILE);
	}

	public String getCreationNode() {
		return (String) get(CREATION_NODE);
	}

	/**
	 * The order is created on this host, and runs on the host that the setting
	 * "ForwardExecHost.&lt;creation node&gt;" maps it to, by default on the creation node.
	 */
	public void setMappedExecHost() {
		// Only empty values are filled, so values read from the table stay as they are. Example:
		// created on host a with ForwardExecHost.a=b, the order gets node a and exec host b;
		// without that setting, the exec host is a.
		if (getCreationNode() == null)
			set(CREATION_NODE, DcmDeviceCfg.getHostname());
		if (get(EXEC_HOST) == null)
			set(EXEC_HOST, ConfigProps.get("ForwardExecHost." + getCreationNode(), getCreationNode()));
	}

	/**
	 * Parses the PROPS text once and caches the result. A later change to the PROPS field is not
	 * re-read, and changes to the cache reach the field only through saveProps.
	 */
	private Properties props() {
		if (props == null) {
			props = new Properties();
			String s = (String) get(PROPS);
			if (s != null) {
				try {
					props.load(new StringReader(s));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return props;
	}

	/**
	 * Does the same lookup as getPropStr; a missing key gives null.
	 */
	public Object getProp(String key) {
		return props().getProperty(key);
	}

	public String getPropStr(String key) {
		return props().getProperty(key);
	}

	/**
	 * Writes the cached properties back as text; Properties.store also writes a timestamp comment
	 * line.
	 */
	public void saveProps() {
		StringWriter w = new StringWriter();
		try {
			props().store(w, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		set(PROPS, w.toString());
	}
}
