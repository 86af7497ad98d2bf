/*
 * Describes one image selected for a key object: its retrieve AE title and location UID, an
 * optional frame number that defaults to -1, and the source of its full dataset. The dataset is
 * either given directly or loaded lazily from a sync reader, a file or a stream, in that order of
 * preference. Every constructor ends in the five-argument dataset constructor, and the
 * source-specific constructors store their file, stream or reader info after that.
 * getObjectDataset loads and caches the dataset, then rebuilds image_dataset from it as a small
 * dataset of reference attributes.
 */
package com.lanbelor.xds.dicom.kos.dataobject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.dcm4che.dict.Tags;

/**
 * Helperclass to hold Data of an selected image
 * for external World 
 * 
 * 
 */

public class SelectedDataset 
{	private InputStream dataset_stream = null;
	
	/**
	 * Set only by the file constructors; its presence is what lets clearObjectDataset drop the
	 * cached dataset.
	 */
	private File		dataset_file = null;
	
	private Dataset		patient_dataset = null;
	
	private Dataset		object_dataset = null;
	
	private Dataset 	image_dataset = null;
	
	/**
	 * Each constructor without a frame argument passes -1.
	 */
	private int     	frame_number = -1;
	
	private String		ae_title = null;
	
	// just as an uuid  !!!
	private String 		retrieve_location_uid = null;
	
	/**
	 * When set, getObjectDataset loads through this reader instead of a file or stream.
	 */
	private FlSyncReaderInfo flSyncReaderInfo = null;
	
	
	public SelectedDataset(	File	dataset_file, 
							String 	retrieve_ae_title, 
							String 	retrieve_location_uid) throws FileNotFoundException
	{
		this(dataset_file,-1, retrieve_ae_title, retrieve_location_uid);
	}
	
	
	/**
	 * A missing file fails here. The file is opened and parsed only when getObjectDataset loads
	 * the dataset, again after clearObjectDataset.
	 */
	public SelectedDataset(	File	dataset_file,
							int 	frame_number, 
							String 	retrieve_ae_title, 
							String 	retrieve_location_uid) throws FileNotFoundException
	{
		// The null dataset marks the object for lazy loading; the readability check runs after
		// chaining, so a bad path still throws before the object is returned.
		this((Dataset)null,frame_number, retrieve_ae_title, retrieve_location_uid);
		if(!dataset_file.isFile() || !dataset_file.canRead())
			throw new FileNotFoundException(dataset_file.getPath());
		this.dataset_file = dataset_file;
	}
	
	
	public SelectedDataset(	String 	dataset_filepath, 
							String 	retrieve_ae_title, 
							String 	retrieve_location_uid) throws FileNotFoundException
	{
		this(dataset_filepath,-1, retrieve_ae_title, retrieve_location_uid);
	}
	
	
	public SelectedDataset(	String 	dataset_filepath,
							int 	frame_number, 
							String 	retrieve_ae_title, 
							String 	retrieve_location_uid) throws FileNotFoundException
	{
		// The path is wrapped in a File, so the same readability check applies.
		this(new File(dataset_filepath),frame_number, retrieve_ae_title, retrieve_location_uid);
	}
	
	
	public SelectedDataset(	InputStream dataset_stream, 
			String 	retrieve_ae_title, 
			String 	retrieve_location_uid) throws FileNotFoundException
	{
		this(dataset_stream,-1, retrieve_ae_title, retrieve_location_uid);
	}


	public SelectedDataset(	InputStream dataset_stream,
									int 	frame_number, 
									String 	retrieve_ae_title, 
									String 	retrieve_location_uid) throws FileNotFoundException
	{
		// read closes this stream after the first load, and clearObjectDataset never drops a
		// stream-backed dataset.
		this((Dataset)null,frame_number, retrieve_ae_title, retrieve_location_uid);
		this.dataset_stream = dataset_stream;
	}
	
	public SelectedDataset(	int 	frame_number, 
			String 	retrieve_ae_title, 
			String 	retrieve_location_uid,
			FlSyncReaderInfo flSyncReaderInfo) throws FileNotFoundException
	{
		// No file or stream is stored, so loading depends entirely on the reader info.
		this( (Dataset)null, frame_number, retrieve_ae_title, retrieve_location_uid);
		this.flSyncReaderInfo = flSyncReaderInfo;
	}

	
		
	public SelectedDataset(	Dataset	object_dataset, 
									String 		retrieve_ae_title, 
									String 		retrieve_location_uid)
	{
		// The patient dataset is null here; only the four- and five-argument dataset constructors
		// take one.
		this(null,object_dataset,retrieve_ae_title, retrieve_location_uid);
	}
	
	
	public SelectedDataset(Dataset patient_dataset, 
									Dataset	 		object_dataset, 
									String 			retrieve_ae_title, 
									String 			retrieve_location_uid)
	{
		this(patient_dataset,object_dataset,-1,retrieve_ae_title, retrieve_location_uid);
	}
	
	
	public SelectedDataset(Dataset	object_dataset,
									int 			frame_number, 
									String 			retrieve_ae_title, 
									String 			retrieve_location_uid)
	{
		this(null,object_dataset,frame_number,retrieve_ae_title, retrieve_location_uid);
	}


	public SelectedDataset(Dataset patient_dataset, 
									Dataset	 		object_dataset,
									int 			frame_number, 
									String 			retrieve_ae_title, 
									String 			retrieve_location_uid)
	{
		// Every constructor ends here; the given dataset, or null for lazy loading, goes straight
		// into object_dataset.
		setPatientDataset(patient_dataset);
		setObjectDataset(object_dataset);
		setFrameNumber(frame_number);
		setAETitle(retrieve_ae_title);
		setRetrieveLocationUID(retrieve_location_uid);
	}
	
	
	public void setPatientDataset(Dataset patient_dataset)
	{
		this.patient_dataset = patient_dataset;
	}

	
	public Dataset getPatientDataset()
	{
		return patient_dataset;
	}

	
	public void setObjectDataset(Dataset object_dataset)
	{
		// Setting null makes the next getObjectDataset load again from whatever source the object
		// holds.
		this.object_dataset = object_dataset;
	}
	
	
	/**
	 * Only file-backed instances drop their dataset, as only they can read it again; a dataset
	 * passed in directly or read from a stream is kept.
	 */
	public void clearObjectDataset()
	{
		if(dataset_file!=null)
		{
			this.object_dataset = null;
		}
	}
	
	
	/**
	 * Loads the dataset once and caches it. Reader info is tried before the file or stream; a
	 * reader that fails or a file that is gone throws. Every call rebuilds the image dataset from
	 * the cached object, so getImageDataset is null until this has run once.
	 */
	public Dataset getObjectDataset()
	{
		// A non-null dataset, whether given or already loaded, is returned without touching any
		// source.
		if(this.object_dataset==null)
		{
			if(flSyncReaderInfo!=null)
			{
				try
				{
					this.object_dataset = (flSyncReaderInfo.getFlSyncReader().getDs(flSyncReaderInfo));
				} 
				catch (Exception e)
				{
					throw new IllegalStateException("The sync reader could not load the dataset", e);
				}
			}
			else
			{
				try
				{
					// The file is reopened on each load, which is why file-backed instances can
					// drop their dataset; a parse error inside read is only printed, so a partial
					// dataset can be cached.
					this.object_dataset = read(dataset_file!=null ? new FileInputStream(dataset_file) : this.dataset_stream);
				}
				catch (FileNotFoundException e)
				{
					throw new UncheckedIOException(e);
				}
			}
		}
		// This runs on every call, not only after loading, so image_dataset is replaced each time;
		// a caller holding an earlier image dataset keeps the old copy.
		setImageDataset(this.object_dataset);
		return this.object_dataset;
	}
	
	private void setImageDataset(Dataset object_dataset)
	{
		// Only reference attributes are copied: the UIDs, frame count, storage media file-set ID
		// and UID, retrieve AE title and location UID, and referenced frame number. The AE title
		// and location UID come from the object dataset, not from the ae_title and
		// retrieve_location_uid fields.
		image_dataset =DcmObjectFactory.getInstance().newDataset();
		image_dataset.putXX(Tags.StudyInstanceUID, object_dataset.getString(Tags.StudyInstanceUID));
		image_dataset.putXX(Tags.SeriesInstanceUID, object_dataset.getString(Tags.SeriesInstanceUID));
		image_dataset.putXX(Tags.SOPClassUID, object_dataset.getString(Tags.SOPClassUID));
		image_dataset.putXX(Tags.SOPInstanceUID, object_dataset.getString(Tags.SOPInstanceUID));
		image_dataset.putXX(Tags.NumberOfFrames, object_dataset.getString(Tags.NumberOfFrames));
		// Storage Media File-Set ID
		image_dataset.putXX(0x00880130, object_dataset.getString(0x00880130));
		// Storage Media File-Set UID
		image_dataset.putXX(0x00880140, object_dataset.getString(0x00880140));
		image_dataset.putXX(Tags.RetrieveAETitle, object_dataset.getString(Tags.RetrieveAETitle));
		image_dataset.putXX(Tags.RetrieveLocationUID, object_dataset.getString(Tags.RetrieveLocationUID));
		image_dataset.putXX(Tags.ReferencedFrameNumber, object_dataset.getString(Tags.ReferencedFrameNumber));
	}
	
	
	public void clearImageDataset()
	{
		// getImageDataset returns null after this until getObjectDataset runs again.
		if(image_dataset!=null)
		{
			this.image_dataset = null;
		}
	}
	
	
	public Dataset getImageDataset()
	{
		return this.image_dataset;
	}
	

	public void setFrameNumber(int frame_number)
	{
		this.frame_number = frame_number;
	}
	
	
	public int getFrameNumber()
	{
		return frame_number;
	}
	
	
	public void setAETitle(String ae_title)
	{
		this.ae_title = ae_title;
	}
	
	
	public void setRetrieveLocationUID(String retrieve_location_uid)
	{
		this.retrieve_location_uid = retrieve_location_uid;
	}
	
	
	public String getAETitle()
	{
		return ae_title;
	}
	
	
	public String getRetrieveLocationUID()
	{
		return retrieve_location_uid;
	}

	
	private Dataset read(InputStream in) 
	{
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		try
		{
		   	// Parsing stops at the PixelData tag, leaving pixel data unread; a parse error is
		   	// printed, and the dataset read so far is returned.
		   	ds.readFile(in, FileFormat.DICOM_FILE, Tags.PixelData);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
	    	// The stream is closed in every case, so a stream source can be read only once.
	    	if(in!=null)
	    	{
	    		try
	    		{
	    			in.close();
	    		} 
	    		catch (IOException e) 
	    		{
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    return ds; 
	}
}
