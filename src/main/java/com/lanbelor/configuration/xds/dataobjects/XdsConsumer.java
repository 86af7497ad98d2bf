package com.lanbelor.configuration.xds.dataobjects;

/**
 * The configuration of an XDS document consumer device: its name, whether successful transactions
 * are audited, and its key and trust stores for TLS.
 */
public class XdsConsumer
{
	private final String xdsDeviceName;
	private boolean writeAudit = false;
	private byte[] xdsPrivateKeystore = null;
	private String xdsPrivateKeystorePassword = null;
	private byte[] xdsTrustedKeystore = null;
	private String xdsTrustedKeystorePassword = null;

	public XdsConsumer(String deviceName)
	{
		this.xdsDeviceName = deviceName;
	}

	public String getXdsDeviceName()
	{
		return xdsDeviceName;
	}

	/**
	 * @return true if successful transactions are audited too, not only failed ones
	 */
	public boolean isWriteAudit()
	{
		return writeAudit;
	}

	public void setWriteAudit(boolean writeAudit)
	{
		this.writeAudit = writeAudit;
	}

	public byte[] getXdsPrivateKeystore()
	{
		return xdsPrivateKeystore;
	}

	public void setXdsPrivateKeystore(byte[] keystore)
	{
		this.xdsPrivateKeystore = keystore;
	}

	public String getXdsPrivateKeystorePassword()
	{
		return xdsPrivateKeystorePassword;
	}

	public void setXdsPrivateKeystorePassword(String password)
	{
		this.xdsPrivateKeystorePassword = password;
	}

	public byte[] getXdsTrustedKeystore()
	{
		return xdsTrustedKeystore;
	}

	public void setXdsTrustedKeystore(byte[] keystore)
	{
		this.xdsTrustedKeystore = keystore;
	}

	public String getXdsTrustedKeystorePassword()
	{
		return xdsTrustedKeystorePassword;
	}

	public void setXdsTrustedKeystorePassword(String password)
	{
		this.xdsTrustedKeystorePassword = password;
	}
}
