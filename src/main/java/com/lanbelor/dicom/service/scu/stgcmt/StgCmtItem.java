/*
 * Holds one SOP instance of a storage commitment request and its outcome. setCommitted and
 * setFailed record the report, and toString renders the state as pending, committed or failed with
 * its reason.
 */
package com.lanbelor.dicom.service.scu.stgcmt;

/**
 * A SOP instance whose storage commitment is asked for: pending until a report commits or fails it.
 */
public class StgCmtItem
{
	private final String sopInstanceUID;
	private final String sopClassUID;
	/**
	 * null means pending, TRUE means committed and FALSE means failed; a later call to either
	 * setter overwrites the earlier outcome.
	 */
	private Boolean committed;
	private int failureReason;

	public StgCmtItem(String sopInstanceUID, String sopClassUID)
	{
		this.sopInstanceUID = sopInstanceUID;
		this.sopClassUID = sopClassUID;
	}

	public String getSopInstanceUID()
	{
		return sopInstanceUID;
	}

	public String getSopClassUID()
	{
		return sopClassUID;
	}

	public void setCommitted()
	{
		committed = Boolean.TRUE;
	}

	public void setFailed(int failureReason)
	{
		committed = Boolean.FALSE;
		this.failureReason = failureReason;
	}

	@Override
	public String toString()
	{
		// The failure reason prints as four hex digits: for example, 272 gives "failed, reason
		// 0110".
		return sopInstanceUID + " (" + sopClassUID + ") "
				+ (committed == null ? "pending" : committed ? "committed" : String.format("failed, reason %04X", failureReason));
	}
}
