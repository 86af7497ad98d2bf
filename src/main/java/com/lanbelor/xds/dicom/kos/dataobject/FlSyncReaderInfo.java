/*
 * Bundles a FlSyncReader with the holder id, series directory and SOP instance id it needs.
 * SelectedDataset hands this whole object back to the reader's getDs, so the reader decides how
 * the other three values are used.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import java.io.File;

public class FlSyncReaderInfo
{
	private String flHolderId = null;
	private FlSyncReader flSyncReader = null;
	private File serDir = null;
	private String sopInst = null;
	
	
	public String getFlHolderId() {
		return flHolderId;
	}
	public void setFlHolderId(String flHolderId) {
		this.flHolderId = flHolderId;
	}

	
	public FlSyncReader getFlSyncReader() {
		return flSyncReader;
	}
	public void setFlSyncReader(FlSyncReader flSyncReader) {
		this.flSyncReader = flSyncReader;
	}

	
	public File getSerDir() {
		return serDir;
	}
	public void setSerDir(File serDir) {
		this.serDir = serDir;
	}

	
	public String getSopInst() {
		return sopInst;
	}
	public void setSopInst(String sopInst) {
		this.sopInst = sopInst;
	}


	/**
	 * The constructor checks none of the four values, and each can be replaced later through its
	 * setter.
	 */
	public FlSyncReaderInfo(String flHolderId, FlSyncReader flSyncReader,
			File serDir, String sopInst) {
		super();
		this.flHolderId = flHolderId;
		this.flSyncReader = flSyncReader;
		this.serDir = serDir;
		this.sopInst = sopInst;
	}

}
