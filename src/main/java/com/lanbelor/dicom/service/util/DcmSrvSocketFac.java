package com.lanbelor.dicom.service.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Sockets for DICOM associations: plain, or TLS with the JVM's key and trust stores and default
 * cipher suites.
 */
public class DcmSrvSocketFac
{
	public Socket createSocket(String host, int port, boolean tls, int timeout) throws IOException
	{
		Socket socket = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		socket.connect(new InetSocketAddress(host, port), timeout);
		socket.setSoTimeout(timeout);
		return socket;
	}
}
