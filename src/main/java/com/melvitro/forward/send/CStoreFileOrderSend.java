/*
 * Sends the single dataset held in an order's data file by C-STORE. The constructor parses that
 * file, abstractSyntaxes proposes only the dataset's SOP class, and sendCStoreOrder sends the
 * request and then records the dataset in the StoreInfoHandler.
 */
package com.melvitro.forward.send;

import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.util.Util;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Sends the file of an IMG_FILE_FORWARD order, its data file, by C-STORE.
 */
public class CStoreFileOrderSend extends ForwardAssoc {

	private final Dataset ds;
	private final StoreInfoHandler storeInfo;

	public CStoreFileOrderSend(ForwardObj obj, ForwardGroupHandle orderGroup) throws Exception {
		super(obj.getLog());
		// Parsing here means a missing or bad data file fails when the object is created, before
		// anything is sent.
		ds = new Util().byteAToDataset(obj.getDto().getDataFile());
		storeInfo = new StoreInfoHandler(obj, orderGroup.getLog());
	}

	protected String[] abstractSyntaxes() {
		return new String[] { ds.getString(Tags.SOPClassUID) };
	}

	public void sendCStoreOrder() throws Exception {
		invoke(Command.C_STORE_RQ, ds.getString(Tags.SOPClassUID), ds.getString(Tags.SOPInstanceUID), 0, ds);
		// Runs only when invoke returns without throwing, so a failed store is not recorded.
		storeInfo.stored(ds);
	}

	public StoreInfoHandler getStoreInfoHandler() {
		return storeInfo;
	}
}
