package com.melvitro.log.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The audit loggers of a device; they are kept here so that their levels last.
 */
public class LogFactory
{
	private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	public static Logger getAuditLogger(String deviceName)
	{
		return loggers.computeIfAbsent("audit.log." + deviceName, Logger::getLogger);
	}

	public static Logger getAuditTrailer(String deviceName)
	{
		return loggers.computeIfAbsent("audit.trail." + deviceName, Logger::getLogger);
	}
}
