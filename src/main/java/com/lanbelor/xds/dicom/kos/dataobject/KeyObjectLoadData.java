/*
 * Carries a key object's header data and the images it references. It indexes those images by
 * study, series and SOP instance UID, so containsDataset can test a dataset with three hash
 * lookups instead of scanning the array. The index is rebuilt on every setLoadableImage call,
 * including the one made by the two-argument constructor. The no-argument constructor leaves the
 * index null, so containsDataset answers false until images are set.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import java.util.Hashtable;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

/**
 * Helperclass to return all Data used to append selected 
 * images to KOS-Dataset
 * 
 */


public class KeyObjectLoadData
{
	private KeyObjectInformation information;
	/**
	 * Index of study UID to series UID to SOP instance UID. It is null unless the image array last
	 * set is non-empty.
	 */
	private Hashtable<String, Hashtable<String, Hashtable<String, String>>> studies_map = null;
	private LoadableImage[] images;
	
	public KeyObjectLoadData()
	{
	}
	
	/**
	 * 
	 * @param 	information	Dicom-header for kos object
	 * @param 	images		images referenced by the KOS
	 */
	public KeyObjectLoadData(	KeyObjectInformation 	information, 
									LoadableImage[] 		images)
	{
		setKOSInformation(information);
		setLoadableImage(images);		
	}
	
	
	public KeyObjectInformation getKOSInformation()
	{
		return information;
	}
	
	
	public void setKOSInformation(KeyObjectInformation information)
	{
		this.information = information;
	}
	
	
	public LoadableImage[] getLoadableImage()
	{
		return images;
	}
	

	public void setLoadableImage(LoadableImage[] images)
	{
		this.images = images;
		// Rebuilding here keeps the index in step with the array; images must not be null, because
		// orderDatasets reads its length.
		orderDatasets(images);
	}
	
	
	private void orderDatasets(LoadableImage[] images)
	{
		if(images.length==0)
		{
			studies_map = null;
			return;
		}
		
		studies_map = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
		for (int i=0; i<images.length; i++)
		{
			// Each image must carry all three UIDs, because Hashtable rejects null keys and
			// values.
			String study_instance_uid 	= images[i].getDataset().getString(Tags.StudyInstanceUID);
			String series_instance_uid 	= images[i].getDataset().getString(Tags.SeriesInstanceUID);
			String sop_instance_uid 	= images[i].getDataset().getString(Tags.SOPInstanceUID);
			
			
			Hashtable<String, Hashtable<String, String>> series_map = studies_map.get(study_instance_uid);
			if(series_map==null)
			{
				series_map = new Hashtable<String, Hashtable<String, String>>();
				studies_map.put(study_instance_uid, series_map);
			}
			
			Hashtable<String, String> instance_map = series_map.get(series_instance_uid);
			if(instance_map==null)
			{
				instance_map = new Hashtable<String, String>();
				series_map.put(series_instance_uid, instance_map);
			}
			
			// The SOP UID maps to itself, so the innermost map works as a set and duplicate images
			// collapse into one entry. Example: images S1/A/1, S1/A/2 and S1/B/1 give {S1: {A: {1,
			// 2}, B: {1}}}.
			instance_map.put(sop_instance_uid, sop_instance_uid);
		}
	}

	
	
	public boolean containsDataset(Dataset ds)
	{
		String study_instance_uid 	= ds.getString(Tags.StudyInstanceUID);
		String series_instance_uid 	= ds.getString(Tags.SeriesInstanceUID);
		String sop_instance_uid 	= ds.getString(Tags.SOPInstanceUID);
		
		// no images set
		if(studies_map==null)
		{
			return false;
		}
		
		// The lookup goes study, then series, then instance, and a miss at any level returns
		// false; with the example index, S1/A/3 fails only at the instance level. Once images are
		// set, a queried dataset must carry all three UIDs, as Hashtable.get rejects null.
		Hashtable<String, Hashtable<String, String>> series_map = studies_map.get(study_instance_uid);
		if(series_map==null)
		{
			return false;
		}
		
		Hashtable<String, String> instance_map = series_map.get(series_instance_uid);
		if(instance_map==null)
		{
			return false;
		}
		
		if(instance_map.get(sop_instance_uid)==null)
		{
			return false;
		}
		return true;
	}
	
	
}
