// Stand-in for dcm4che 1.x's org.dcm4che.net.DcmServiceException: a DIMSE service failure, with the status to answer.
package org.dcm4che.net;

public class DcmServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int status;

	public DcmServiceException(int status, String message)
	{
		super(message);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
