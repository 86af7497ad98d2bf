package com.lanbelor.dicom.service.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sockets for DICOM associations: plain, or TLS (the JVM's key and trust stores) when cipher suites
 * are given; an empty array keeps the default suites.
 */
public class DcmSrvSocketFac
{
	public Socket createSocket(String host, int port, String[] cipherSuites, int timeout) throws IOException
	{
		Socket socket = cipherSuites == null ? new Socket() : SSLSocketFactory.getDefault().createSocket();
		if (cipherSuites != null && cipherSuites.length > 0)
			((SSLSocket) socket).setEnabledCipherSuites(cipherSuites);
		socket.connect(new InetSocketAddress(host, port), timeout);
		socket.setSoTimeout(timeout);
		return socket;
	}

	public ServerSocket createServerSocket(int port, String[] cipherSuites) throws IOException
	{
		if (cipherSuites == null)
			return new ServerSocket(port);
		ServerSocket socket = SSLServerSocketFactory.getDefault().createServerSocket(port);
		if (cipherSuites.length > 0)
			((SSLServerSocket) socket).setEnabledCipherSuites(cipherSuites);
		return socket;
	}
}
