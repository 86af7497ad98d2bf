/*
 * The result a configuration reload reports: success or failure.
 */
package com.lanbelor.cfg.reload.define;

public enum ReloadStatus
{
	SUCCESS, FAILED
}
