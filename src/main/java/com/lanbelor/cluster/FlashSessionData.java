package com.lanbelor.cluster;

import com.lanbelor.user.dataobject.SpiritUser;

/**
 * A Flash session as it is created and shared in the cluster: its ids, its user and the base DNs of its LDAP
 * connections.
 */
public class FlashSessionData
{

	public String jsessionId;

	public String sessionId;

	public SpiritUser user;

	public String baseConnection;

	public String homeConnection;

	public String loginConnection;

}
