package com.lanbelor.dicom.service.util;

import com.melvitro.log.base.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.dcm4che.data.Dataset;

/**
 * The log of one transaction: its lines are collected and written as one record by log(), to the
 * java.util.logging logger of this class (SEVERE after an error, else INFO).
 */
public class SpiritLog
{
	private static final Logger LOGGER = Logger.getLogger(SpiritLog.class.getName());

	private final StringBuilder text = new StringBuilder();
	private Throwable error;

	public SpiritLog(Action action, String transaction, String actor, String device)
	{
		text.append(device).append(" / ").append(actor).append(" / ").append(action).append(" / ").append(transaction);
	}

	public void addInfo(String message)
	{
		text.append('\n').append(message);
	}

	public void addInfo(String message, Dataset ds)
	{
		addInfo(message + '\n' + ds);
	}

	public void addError(String message, Throwable t)
	{
		addInfo("ERROR " + message);
		error = t;
	}

	public void log()
	{
		LOGGER.log(error == null ? Level.INFO : Level.SEVERE, text.toString(), error);
	}
}
