package com.lanbelor.user.dataobject;

/**
 * A logged-in user.
 */
public class SpiritUser
{

}
