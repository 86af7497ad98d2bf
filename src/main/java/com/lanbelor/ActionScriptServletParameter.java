package com.lanbelor;

import flashgateway.io.ASObject;

import javax.servlet.http.Cookie;

/**
 * Reads the servlet parameters that the remoting gateway hands on in the ASObject of a Flash request.
 */
public class ActionScriptServletParameter
{

	public static final String SESSION_ID = "sessionID";

	public static final String COOKIES = "cookies";

	public static String getSessionID(ASObject aso)
	{
		return (String) aso.get(SESSION_ID);
	}

	public static Cookie[] getCookies(ASObject aso)
	{
		return (Cookie[]) aso.get(COOKIES);
	}

}
