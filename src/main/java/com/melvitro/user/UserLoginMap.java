/*
 * Maps session IDs to logged-in users in one process-wide map, held by a lazily created singleton.
 * Callers store users by a session ID, given directly or read from a request object, and look them
 * up the same two ways. The request-object lookup has a recovery path for a miss: it finds a
 * jsessionid cookie and packs the user and LDAP base DNs stored under that cookie's ID into
 * session data. It then creates that session in the Flash application, broadcasts it to the
 * cluster and takes the user from the cookie's entry.
 */
package com.melvitro.user;

import com.lanbelor.ActionScriptServletParameter;
import com.lanbelor.cluster.FlashApplication;
import com.lanbelor.cluster.FlashGroupHandler_Session;
import com.lanbelor.cluster.FlashSessionData;
import com.lanbelor.user.dataobject.SpiritUser;
import com.melvitro.ldap.LDAPConnectionMap;

import flashgateway.io.ASObject;

import java.util.HashMap;

import javax.servlet.http.Cookie;

/**
 * Dient der Zuordnung von SessionID zu User
 *
 */
public class UserLoginMap
{

	/**
	 * Plain HashMap, not thread-safe on its own; every read and write goes through a synchronized
	 * method of this instance.
	 */
	private HashMap<String, SpiritUser> loginMap = null;

	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile UserLoginMap instance = null;

	public static UserLoginMap getInstance()
	{
		if (instance == null)
		{
			synchronized (UserLoginMap.class)
			{
				if (instance == null)
				{
					// If construction throws, the trace is printed, instance stays null and this
					// call returns null; the next call tries again.
					try
					{
						instance = new UserLoginMap();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return instance;
	}

	private UserLoginMap()
	{
		loginMap = new HashMap<String, SpiritUser>();
	}

	public void putLoginUser(ASObject aso, SpiritUser user)
	{
		String id = ActionScriptServletParameter.getSessionID(aso);
		putLoginUser(id, user);
	}

	public synchronized void putLoginUser(String id, SpiritUser user)
	{
		System.out.println("putLoginUser sessionID: " + id);
		System.out.println("user: " + user);

		loginMap.put(id, user);
	}

	public SpiritUser getLoginUser(ASObject aso) throws Exception
	{
		String id = ActionScriptServletParameter.getSessionID(aso);
		System.out.println("getLoginUser sessionID: " + id);
		SpiritUser user = null;
		try
		{
			// Throws on a miss, which is what starts the cookie-based recovery below.
			user = getLoginUser(id);
		}
		catch (Exception e)
		{
			/* Session über das jsessionid-Cookie wiederherstellen und im Cluster verteilen */
			Cookie[] cookies = ActionScriptServletParameter.getCookies(aso);
			if (cookies != null)
			{
				for (Cookie cookie : cookies)
				{
					// The name is matched ignoring case, and each matching cookie repeats the
					// whole recovery.
					if (cookie.getName().equalsIgnoreCase("jsessionid"))
					{
						String jsessionId = cookie.getValue();
						FlashSessionData fsd = new FlashSessionData();
						fsd.jsessionId = jsessionId;
						fsd.sessionId = id;
						// Throws if the cookie's ID is unknown too; that exception leaves this
						// method instead of reaching the null check below.
						fsd.user = getLoginUser(jsessionId);
						fsd.baseConnection = LDAPConnectionMap.getInstance().getBaseConnection(jsessionId)
								.getActualBaseDN();
						fsd.homeConnection = LDAPConnectionMap.getInstance().getHomeOrganisationConnection(jsessionId)
								.getActualBaseDN();
						fsd.loginConnection = LDAPConnectionMap.getInstance().getLoginOrganisationConnection(jsessionId)
								.getActualBaseDN();

						FlashApplication.getInstance().createSession(fsd);

						((FlashGroupHandler_Session) FlashApplication.getInstance().getGroupMember()
								.getHandler(FlashGroupHandler_Session.NAME)).broadcastSession(fsd);
						user = getLoginUser(jsessionId); // sollte jetzt funktionieren;
					}
				}
			}

		}
		// Still null when there are no cookies or none named jsessionid.
		if (user == null)
		{
			throw new Exception("No User found for session " + id + "!");
		}
		return user;
	}

	public synchronized SpiritUser getLoginUser(String id) throws Exception
	{
		SpiritUser user = loginMap.get(id);
		if (user == null)
		{
			throw new Exception("No User found for session " + id + "!");
		}
		return user;
	}

	public synchronized void remove(String id)
	{
		// Removing an unknown ID leaves the map unchanged.
		loginMap.remove(id);
	}

}
