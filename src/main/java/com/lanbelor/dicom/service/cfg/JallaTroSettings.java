package com.lanbelor.dicom.service.cfg;

/**
 * Association settings: the time in milliseconds to wait for a connection or an answer.
 */
public class JallaTroSettings
{
	private final int timeout = 10000;

	public int getTimeout()
	{
		return timeout;
	}
}
