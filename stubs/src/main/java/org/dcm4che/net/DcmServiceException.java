// Stand-in for dcm4che 1.x's org.dcm4che.net.DcmServiceException: a DIMSE service failure.
package org.dcm4che.net;

public class DcmServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
}
