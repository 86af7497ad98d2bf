package com.lanbelor.configuration.dicom.manager;

import com.lanbelor.configuration.dicom.dataobjects.DicomAETitle;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.ldap.exception.ConcurrentModificationException;

import javax.naming.NamingException;

/**
 * The registry of unique AE titles in the configuration directory, below "ou=Unique AE Titles Registry".
 */
public class DicomAETitleManager
{
	/**
	 * @throws ConcurrentModificationException if the AE title is registered already
	 */
	public void addUniqueAETitle(DicomAETitle aeTitle) throws NamingException, ConcurrentModificationException
	{
		String entry = "dicomAETitle=" + aeTitle.getDicomAETitle() + ",ou=Unique AE Titles Registry";
		if (LdapConfigStore.exists(entry)) {
			throw new ConcurrentModificationException("AE title " + aeTitle.getDicomAETitle() + " is registered already");
		}
		LdapConfigStore.write(entry, LdapConfigStore.attributes("dicomUniqueAETitle", "dicomAETitle", aeTitle.getDicomAETitle()));
	}
}
