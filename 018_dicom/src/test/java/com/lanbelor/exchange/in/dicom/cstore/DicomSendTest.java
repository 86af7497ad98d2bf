package com.lanbelor.exchange.in.dicom.cstore;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;

import org.junit.Test;

public class DicomSendTest
{
	private static final String IUID = "1.2.410.200010.20050118043444.13909.1.0";

	@Test
	public void dcmtkStorescpTakesCStore() throws Exception
	{
		File folder = Files.createTempDirectory("storescp").toFile();
		Process storescp = new ProcessBuilder("storescp", "-od", folder.getPath(), "11115").inheritIO().start();
		try {
			DicomSend send = new DicomSend("127.0.0.1", 11115, "STORESCP", "SpiritViewingAE", false);
			for (int i = 0;; i++) {
				try {
					send.send(new File[] { new File("test/testData/image/" + IUID) });
					break;
				}
				catch (ConnectException e) {
					if (i == 50) {
						throw e;
					}
					Thread.sleep(100);
				}
			}
			String log = new String(Files.readAllBytes(new File("cstore.log").toPath()));
			assertTrue(log, log.contains(IUID + " stored"));
			assertTrue(new File(folder, "SC." + IUID).exists());
		}
		finally {
			storescp.destroy();
		}
	}
}
