package com.melvitro;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import com.lanbelor.cfg.reload.CfgReloader;
import com.melvitro.hl7.server.XdsHL7ServerReloader;

/**
 * The back end's start: an embedded EJB container deploys the project's classes (target/classes), which
 * starts every @Startup bean, and runs until the process is stopped. A line typed on standard input
 * holding a reloader's name runs its cfgReload().
 */
public class BackEnd
{
	private static final CfgReloader RELOADER = new XdsHL7ServerReloader();

	public static EJBContainer start() throws Exception
	{
		Properties properties = new Properties();
		properties.put(EJBContainer.MODULES, new File(BackEnd.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		return EJBContainer.createEJBContainer(properties);
	}

	public static void main(String[] args) throws Exception
	{
		EJBContainer container = start();
		Runtime.getRuntime().addShutdownHook(new Thread(container::close));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println(command(line));
		}
		Thread.currentThread().join();
	}

	/** The ReloadStatus of the reloader the line names, or the names known. */
	public static String command(String line)
	{
		return line.trim().equals(RELOADER.getName()) ? RELOADER.cfgReload().name() : "Known names: " + RELOADER.getName();
	}
}
