/*
 * Stores the image files of several IMG_FORWARD orders over one association. abstractSyntaxes
 * collects the distinct SOP class UIDs of every file in the package, using field 3 and reading the
 * file named by field 5 only when field 3 is null. sendCStoreOrder finds an order's files by study
 * UID followed by series UID, sends each one and records it in a new StoreInfoHandler.
 * getStoreInfoHandler therefore reflects only the last order sent.
 */
package com.melvitro.forward.send;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.dto.filelocation.FileLocationDto;
import com.melvitro.forward.main.ForwardGroupHandle;
import com.melvitro.forward.main.ForwardObj;
import com.melvitro.forward.main.ForwardOrderInfo;
import com.melvitro.util.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Sends the images of IMG_FORWARD orders, the files of their study and series, by C-STORE over
 * one association, which proposes the SOP classes of all files of the package.
 */
public class CStoreOrderSend extends ForwardAssoc {

	private final ForwardOrderInfo info;
	private final ForwardGroupHandle orderGroup;
	private StoreInfoHandler storeInfo;

	public CStoreOrderSend(ForwardOrderInfo info, ForwardGroupHandle orderGroup, ArchiveLogMessage log) throws Exception {
		super(log);
		this.info = info;
		this.orderGroup = orderGroup;
	}

	protected String[] abstractSyntaxes() throws Exception {
		// The LinkedHashSet drops duplicates and keeps first-seen order; for example, files of
		// classes A, B, A propose A, B.
		LinkedHashSet<String> cuids = new LinkedHashSet<>();
		for (ArrayList<FileLocationDto> files : info.getFileLocations().values())
			for (FileLocationDto fl : files)
				cuids.add(fl.get(3) != null ? (String) fl.get(3)
						: new Util().byteAToDataset(Files.readAllBytes(new File((String) fl.get(5)).toPath())).getString(Tags.SOPClassUID));
		return cuids.toArray(new String[0]);
	}

	public void sendCStoreOrder(ForwardObj obj) throws Exception {
		// The key is the plain concatenation with no separator, so the map must be keyed the same
		// way.
		ArrayList<FileLocationDto> files = info.getFileLocations().get(obj.getDto().getStyUid() + obj.getDto().getSerUid());
		if (files == null)
			throw new Exception("no files of study " + obj.getDto().getStyUid() + ", series " + obj.getDto().getSerUid());
		// Replaced for each order. When the lookup fails, the exception comes first and the
		// previous handler stays.
		storeInfo = new StoreInfoHandler(obj, orderGroup.getLog());
		for (FileLocationDto fl : files) {
			// Each file is read whole into memory and parsed. An unreadable file stops the loop,
			// and files already sent stay recorded.
			byte[] data = Files.readAllBytes(new File((String) fl.get(5)).toPath());
			Dataset ds = new Util().byteAToDataset(data);
			store(data, ds);
			storeInfo.stored(ds);
		}
	}

	/**
	 * The raw bytes are passed in, but only the parsed dataset is sent.
	 */
	protected void store(byte[] data, Dataset ds) throws Exception {
		invoke(Command.C_STORE_RQ, ds.getString(Tags.SOPClassUID), ds.getString(Tags.SOPInstanceUID), 0, ds);
	}

	public StoreInfoHandler getStoreInfoHandler() {
		return storeInfo;
	}
}
