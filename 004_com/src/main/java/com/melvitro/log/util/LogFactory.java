package com.melvitro.log.util;

import java.util.logging.Logger;

/**
 * The audit loggers of a device.
 */
public class LogFactory
{
	public static Logger getAuditLogger(String deviceName)
	{
		return Logger.getLogger("audit.log." + deviceName);
	}

	public static Logger getAuditTrailer(String deviceName)
	{
		return Logger.getLogger("audit.trail." + deviceName);
	}
}
