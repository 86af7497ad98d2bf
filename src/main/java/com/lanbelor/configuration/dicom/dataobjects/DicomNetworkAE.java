/*
 * Describes one application entity: its title, whether it accepts or initiates associations, the
 * device connections it uses, and its preferred called AE titles. Title, roles and connections are
 * fixed at construction; only the preferred called titles can be replaced later.
 */
package com.lanbelor.configuration.dicom.dataobjects;

/**
 * An application entity of a DICOM device, reachable on some of the device's connections.
 */
public class DicomNetworkAE
{
	private final String dicomAETitle;
	private final boolean dicomAssociationAcceptor;
	private final boolean dicomAssociationInitiator;
	private final DicomNetworkConnection[] connections;
	/**
	 * Starts empty rather than null, so an AE with no preferred titles set still has an array to
	 * store.
	 */
	private String[] dicomPreferredCalledAETitle = new String[0];

	/**
	 * @param connections the connections of the AE; null for none
	 */
	public DicomNetworkAE(String dicomAETitle, boolean dicomAssociationAcceptor, boolean dicomAssociationInitiator,
			DicomNetworkConnection[] connections)
	{
		this.dicomAETitle = dicomAETitle;
		this.dicomAssociationAcceptor = dicomAssociationAcceptor;
		this.dicomAssociationInitiator = dicomAssociationInitiator;
		// Null becomes an empty array, so getNetworkConnectionList returns an array that callers
		// can loop over directly.
		this.connections = connections == null ? new DicomNetworkConnection[0] : connections;
	}

	public String getDicomAETitle()
	{
		return dicomAETitle;
	}

	public boolean isDicomAssociationAcceptor()
	{
		return dicomAssociationAcceptor;
	}

	public boolean isDicomAssociationInitiator()
	{
		return dicomAssociationInitiator;
	}

	public DicomNetworkConnection[] getNetworkConnectionList()
	{
		// Unlike DicomDevice, this returns the stored array itself, so changes to its elements
		// reach this AE.
		return connections;
	}

	public String[] getDicomPreferredCalledAETitle()
	{
		return dicomPreferredCalledAETitle;
	}

	public void setDicomPreferredCalledAETitle(String[] dicomPreferredCalledAETitle)
	{
		this.dicomPreferredCalledAETitle = dicomPreferredCalledAETitle;
	}
}
