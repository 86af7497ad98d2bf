/*
 * Loads a dataset from the details a FlSyncReaderInfo carries; SelectedDataset calls it lazily.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;

public  interface FlSyncReader 
{
	public Dataset getDs(FlSyncReaderInfo flSyncReaderInfo) throws Exception;
}
