/*
 * Tests the UserLoginMap singleton, which maps session ids to logged-in users. A user is stored by
 * request object or by plain id and looked up the same ways, and a missing session throws with its
 * id in the message. A request whose session is unknown can still find its user through a
 * JSESSIONID cookie. That registers the request's id and sends one FlashSessionData to the session
 * group handler. Every test shares the one instance, so each uses its own keys: s1, j1/f1/f2, and
 * c<t>-<i>.
 */
package com.melvitro.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lanbelor.ActionScriptServletParameter;
import com.lanbelor.cluster.FlashApplication;
import com.lanbelor.cluster.FlashGroupHandler_Session;
import com.lanbelor.cluster.FlashSessionData;
import com.lanbelor.ldap.LdapConfigStore;
import com.lanbelor.user.dataobject.SpiritUser;

import flashgateway.io.ASObject;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Test;

public class UserLoginMapTest
{

	/**
	 * Empty cookies varargs still put an empty array under COOKIES.
	 */
	private static ASObject request(String sessionId, Cookie... cookies)
	{
		ASObject aso = new ASObject();
		aso.put(ActionScriptServletParameter.SESSION_ID, sessionId);
		aso.put(ActionScriptServletParameter.COOKIES, cookies);
		return aso;
	}

	@Test
	public void putGetRemove() throws Exception
	{
		UserLoginMap map = UserLoginMap.getInstance();
		SpiritUser user = new SpiritUser();
		map.putLoginUser(request("s1"), user);
		assertSame(user, map.getLoginUser("s1"));
		map.remove("s1");
		assertEquals("No User found for session s1!",
				assertThrows(Exception.class, () -> map.getLoginUser("s1")).getMessage());
	}

	@Test
	public void flashRequestRecoversSessionFromJsessionidCookie() throws Exception
	{
		List<FlashSessionData> seen = new ArrayList<FlashSessionData>();
		// The handler records each message and then calls super, so normal session handling still
		// runs.
		FlashApplication.getInstance().getGroupMember().addHandler(FlashGroupHandler_Session.NAME,
				new FlashGroupHandler_Session()
				{
					@Override
					public void receive(Object message)
					{
						seen.add((FlashSessionData) message);
						super.receive(message);
					}
				});
		UserLoginMap map = UserLoginMap.getInstance();
		SpiritUser user = new SpiritUser();
		map.putLoginUser("j1", user);

		// The "other" cookie is skipped and JSESSIONID j1 finds the user. From then on f1 maps to
		// the user directly, and exactly one session message was sent.
		assertSame(user, map.getLoginUser(request("f1", new Cookie("other", "x"), new Cookie("JSESSIONID", "j1"))));
		assertSame(user, map.getLoginUser("f1"));
		assertEquals(1, seen.size());
		FlashSessionData fsd = seen.get(0);
		assertEquals("j1", fsd.jsessionId);
		assertEquals("f1", fsd.sessionId);
		assertSame(user, fsd.user);
		assertEquals(LdapConfigStore.getBaseDN(), fsd.baseConnection);
		assertEquals("o=home," + LdapConfigStore.getBaseDN(), fsd.loginConnection);

		// f2 has no cookies at all, so the lookup fails.
		assertEquals("No User found for session f2!",
				assertThrows(Exception.class, () -> map.getLoginUser(request("f2"))).getMessage());
	}

	@Test
	public void concurrentLoginsKeepEveryUser() throws Exception
	{
		UserLoginMap map = UserLoginMap.getInstance();
		SpiritUser user = new SpiritUser();
		PrintStream out = System.out;
		// Output is silenced during the puts and restored in finally, even if starting a thread
		// fails.
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		Thread[] threads = new Thread[4];
		try
		{
			// Four threads each put 5000 distinct keys, 20000 in total. join() makes sure every
			// put has finished before the checks, and the checks fail if any concurrent put was
			// lost.
			for (int t = 0; t < threads.length; t++)
			{
				String prefix = "c" + t + "-";
				threads[t] = new Thread(() -> {
					for (int i = 0; i < 5000; i++)
						map.putLoginUser(prefix + i, user);
				});
				threads[t].start();
			}
			for (Thread thread : threads)
				thread.join();
		}
		finally
		{
			System.setOut(out);
		}
		for (int t = 0; t < threads.length; t++)
			for (int i = 0; i < 5000; i++)
				assertSame(user, map.getLoginUser("c" + t + "-" + i));
	}

}
