package com.lanbelor.xds.ssl;

import com.lanbelor.configuration.xds.dataobjects.XdsConsumer;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Installs the key and trust stores of an XDS consumer (JKS or PKCS#12) for the HTTPS connections
 * of this JVM, so that TLS endpoints are reached with client authentication.
 */
public class XdsSSLSocketSetup
{
	private static final XdsSSLSocketSetup instance = new XdsSSLSocketSetup();

	public static XdsSSLSocketSetup getInstance()
	{
		return instance;
	}

	/**
	 * @return true if the consumer has a key or trust store and it was installed
	 */
	public synchronized boolean setupSSL(XdsConsumer consumer) throws Exception
	{
		if (consumer.getXdsPrivateKeystore() == null && consumer.getXdsTrustedKeystore() == null) {
			return false;
		}
		KeyManagerFactory keys = null;
		if (consumer.getXdsPrivateKeystore() != null) {
			char[] password = consumer.getXdsPrivateKeystorePassword().toCharArray();
			keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(load(consumer.getXdsPrivateKeystore(), password), password);
		}
		TrustManagerFactory trust = null;
		if (consumer.getXdsTrustedKeystore() != null) {
			trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(load(consumer.getXdsTrustedKeystore(), consumer.getXdsTrustedKeystorePassword().toCharArray()));
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys == null ? null : keys.getKeyManagers(), trust == null ? null : trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return true;
	}

	private static KeyStore load(byte[] store, char[] password) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new ByteArrayInputStream(store), password);
		return keyStore;
	}
}
