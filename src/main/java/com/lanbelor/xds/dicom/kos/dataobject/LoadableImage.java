/*
 * Bundles one image's DICOM header dataset with an optional frame number, a called AE title and a
 * modality, as one entry of the image array that KeyObjectLoadData indexes by the study, series
 * and SOP instance UIDs read through getDataset. The constructor goes through the setters, so its
 * string frame number is parsed as setFrameNumber(String) does.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class LoadableImage
{
	private Dataset image_to_load = null;
	/**
	 * -1 means no frame number was given.
	 */
	private int frame_number = -1;
	private String called = null;
	private String modality = null;
	
	/**
	 * A null dataset is accepted here, but KeyObjectLoadData and toString later read UIDs from it.
	 */
	public LoadableImage(	Dataset		image_to_load, 
									String 		frame_number, 
									String 		called,
									String modality)
	{
		setDataset(image_to_load);
		setFrameNumber(frame_number);
		setCalledAE(called);
		setModality(modality);
	}
	
	
	public void setDataset(Dataset image_to_load)
	{
		this.image_to_load = image_to_load;
	}
	
	public Dataset getDataset()
	{
		return image_to_load;
	}
	
	
	/**
	 * null gives -1, and "3" gives 3. A non-numeric string throws NumberFormatException.
	 */
	public void setFrameNumber(String frame_number)
	{
		if(frame_number==null)
		{
			this.frame_number = -1;
		}
		else 
		{
			this.frame_number = Integer.parseInt(frame_number);
		}
	}
	
	
	/**
	 * Stores the value unchecked, so -1, zero or a negative number all pass through.
	 */
	public void setFrameNumber(int frame_number)
	{
		this.frame_number = frame_number;
	}
	
	
	public int getFrameNumber()
	{
		return frame_number;
	}

	
	public void setCalledAE(String called)
	{
		this.called = called;
	}
	
	
	public String getCalledAE()
	{
		return called;
	}
	
	public void setModality(String modality)
	{
		this.modality = modality;
	}
	
	
	public String getModality()
	{
		return modality;
	}
	
	/**
	 * Requires a dataset; with none set this throws NullPointerException.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\nLoadableImage");
		buffer.append( "\nPatientID: " + getDataset().getString(Tags.PatientID));
		buffer.append( "\nStudy: " + getDataset().getString(Tags.StudyInstanceUID));
		buffer.append( "\nSeries: " + getDataset().getString(Tags.SeriesInstanceUID));
		buffer.append( "\nInstance: " + getDataset().getString(Tags.SOPInstanceUID));
		// Prints -1 when no frame number was given.
		buffer.append( "\nFrame: " + getFrameNumber());
		buffer.append( "\nAET: " + getCalledAE());
		return buffer.toString();
	}
}
