package com.melvitro;

import java.io.File;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

/**
 * The back end's start: an embedded EJB container deploys the project's classes (target/classes), which
 * starts every @Startup bean, and runs until the process is stopped.
 */
public class BackEnd
{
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
		Thread.currentThread().join();
	}
}
