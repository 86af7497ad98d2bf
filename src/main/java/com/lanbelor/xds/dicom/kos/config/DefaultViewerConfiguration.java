/*
 * Registers a default DICOM device for the viewing station in the device configuration, unless a
 * device of that name is already there. config asks the shared device manager and, only on a miss,
 * builds the device through createDefault. That device gets one network connection on the local
 * host name at port 1234, a unique AE title, and a network AE on that connection. The AE's
 * preferred called AE titles are gathered by getCalledAE from every device of type "ARCHIVE".
 * Errors while building are printed and skipped, so the stored device can lack its connection or
 * its AE.
 */
package com.lanbelor.xds.dicom.kos.config;

import com.lanbelor.configuration.dicom.dataobjects.DicomAETitle;
import com.lanbelor.configuration.dicom.dataobjects.DicomDevice;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkAE;
import com.lanbelor.configuration.dicom.dataobjects.DicomNetworkConnection;
import com.lanbelor.configuration.dicom.manager.DicomAETitleManager;
import com.lanbelor.configuration.dicom.manager.DicomDeviceManager;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class DefaultViewerConfiguration
{
	/**
	 * Shared by config, which checks for and adds the device, and by getCalledAE, which reads the
	 * archive devices.
	 */
	private DicomDeviceManager device_manager = new DicomDeviceManager();
	
	public static final String MODUL_NAME ="Spirit Viewing Station";
	
	public void config() throws NamingException, IOException, ConcurrentModificationException
	{
		//only create config if it is not existing 
		if(!device_manager.isDeviceExisting(MODUL_NAME))
		{
			device_manager.addDevice(createDefault(),false);
		}
	}

	
	private DicomDevice createDefault()
	{
		// The device is named MODUL_NAME so that the existence check in config finds it on the
		// next run.
		DicomDevice my_device = new DicomDevice(MODUL_NAME,true,"WSD");

		//
		// new dicom network connection
		//
		DicomNetworkConnection connection = null;
		try
		{
			// If the local host cannot be resolved, connection stays null; the device then gets no
			// connection, and the AE below is built with a null connection array.
			connection = new DicomNetworkConnection("Spirit Viewing Connection", InetAddress.getLocalHost().getHostName());
			connection.setDicomPort(1234);
			connection.setDicomInstalled(true);
			my_device.addNetworkConnection(connection);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		DicomNetworkConnection[] all_connections = null;
		if(connection!=null)
		{
			all_connections = new DicomNetworkConnection[1];
			all_connections[0]=connection;
		}
		
		//
		//new dicom ae title
		//
		try
		{
			DicomAETitleManager ae_manager = new DicomAETitleManager();
			// The AE title is registered first; if that throws, the catch below also skips adding
			// the network AE.
			ae_manager.addUniqueAETitle(new DicomAETitle("SpiritViewingAE"));
			
			//add scu ae
			DicomNetworkAE calling = new DicomNetworkAE("SpiritViewingAE", true, true, all_connections);
			String[] called = getCalledAE();
			// If no archives are found, or the archives have no AEs, no preferred called titles
			// are set.
			if(called!=null && called.length!=0)
			{
				calling.setDicomPreferredCalledAETitle(called);	
			}
			
			my_device.addNetworkAE(calling);
		}
		catch (Exception e1) 
		{
			e1.printStackTrace();
		}
		return my_device;
	}

	
	private String[] getCalledAE()
	{
		List<String> ae = new ArrayList<String>();
		DicomDevice[] devices = null;
		try
		{
			// A failed lookup leaves devices null, and the method then returns null rather than an
			// empty array.
			devices = device_manager.getDeviceListForType("ARCHIVE");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if(devices==null)
		{
			return null;
		}
		
		//get all ae title from archive to use as preferred called ae title
		for (int i=0; i<devices.length; i++)
		{
			try
			{
				// Each archive is fetched again by name to get its full AE list; a device that
				// fails is printed and skipped while the others still contribute. Example:
				// archives with AEs {A1} and {A2, A3} give ["A1", "A2", "A3"].
				DicomDevice d = device_manager.getDeviceForName(devices[i].getDicomDeviceName());
				DicomNetworkAE[] called = d.getNetworkAEList();
				for (int x=0; x<called.length; x++)
				{
					ae.add(called[x].getDicomAETitle());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}	
		}
		return ae.toArray(new String[]{});
	}
	
}
