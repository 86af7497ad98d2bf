/*
 * Pairs the header data for a new key object with the datasets it will reference. Both are stored
 * as given; the array is kept by reference, so later changes the caller makes to it are seen here.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

public class KeyObjectCreationData
{
	private KeyObjectInformation information;
	private SelectedDataset[] selected_datasets;
	
	
	public KeyObjectCreationData(KeyObjectInformation 	 information, 
									SelectedDataset[] selected_datasets)
	{
		setKOSInformation(information);
		setSelectedDatasets(selected_datasets);
	}
	
	
	public void setKOSInformation(KeyObjectInformation information)
	{
		this.information = information;
	}
	
	
	public KeyObjectInformation getKOSInformation()
	{
		return information;
	}
	
	
	public void setSelectedDatasets(SelectedDataset[] selected_datasets)
	{
		this.selected_datasets=selected_datasets;
	}
	
	
	public SelectedDataset[] getSelectedDatasets()
	{
		return selected_datasets;
	}
	
}
